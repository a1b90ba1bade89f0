package com.dalralor.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brimerex.R;

/**
 * 自定义颜色选择视图，包含透明度、饱和度、色调/明暗度几项控件
 * 
 */
public class ColorPickerView extends View
{
	private Paint mAlphaPaint;
	private Paint mSatValPaint;
	private Paint mTmpPaint;
	private Paint mHuePaint;

	private int mAlpha = 0xFF;
	private float mHue = 360f;
	private float mSat = 0f;
	private float mVal = 0f;

	private Rect mSatRect;
	private Rect mHueValRect;

	private Rect mTouchRect = null;
	private Shader mAlphaShader;
	private Shader mSatShader;
	private Shader mHueShader;
	private Shader mValShader;

	private ViewGroup parent;

	private AlphaPatternDrawable mAlphaPattern;

	private OnColorChangedListener mListener;
	private Rect tmpRect = new Rect();
	private static int defHeight = -1;
	private Drawable trackDrawable;
	private boolean onlyHueVal = true;//只有色调/明暗度选项

	private Rect mAlphaRect;

	public void onlyHueVal(boolean onlyHue)
	{
		onlyHueVal = onlyHue;
		if(onlyHueVal)
		{
			mAlphaPaint = null;
			mSatValPaint = null;
			mTmpPaint = null;
		}
		else
		{
			mAlphaPaint = new Paint();
			mSatValPaint = new Paint();
			mTmpPaint = new Paint();
			// 强制重建透明度和饱和度的shader
			oldHue = oldVal = oldSat = Float.MIN_VALUE;
		}
		setupRect();
		invalidate();
	}

	public ColorPickerView(Context context)
	{
		this(context, null);
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Software layering applies to the whole view, so every panel, including the composed hue
		// shader, is drawn without hardware acceleration.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速
		// defHeight is static, so it is computed once from the first instance's density: 20dp,
		// e.g. 40px at density 2, and shared by every picker.
		if(defHeight<0)
		{
			float density = getContext().getResources().getDisplayMetrics().density;
			defHeight = Math.round(20 * density);
		}
		trackDrawable = getContext().getResources().getDrawable(R.drawable.track_point2);
		if(!onlyHueVal)
		{
			mAlphaPaint = new Paint();
			mSatValPaint = new Paint();
			mTmpPaint = new Paint();
		}
		mHuePaint = new Paint();

		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	/**
	 * Returns 361 entries with hue i stored at index (i+180)%361. Index 180 holds hue 0 and index
	 * 0 holds hue 181, so the strip is shifted like the inversion in getColor.
	 */
	public static int[] buildHueColorArray()
	{

		int[] hue = new int[360 + 1];
		
		for (int i = 0; i < hue.length; i++)
		{
		    hue[(i + 180) % hue.length] = Color.HSVToColor(new float[]{i,1,1});
		}

		return hue;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = this.getWidth(), h = this.getHeight();
		if (w > 0 && h > 0)
		{
			drawAlphaPanel(canvas, w, h);
			drawSatPanel(canvas, w, h);
			drawHueValPanel(canvas, w, h);
			// Snapshots are taken only after all three panels are drawn, because the alpha and
			// saturation panels both compare against them to decide on rebuilding shaders.
			oldHue=mHue;
			oldSat=mSat;
			oldVal=mVal;
		}
	}

	/**
	 * MIN_VALUE never equals a real hue, saturation or value, so the first draw always builds the
	 * shaders.
	 */
	private float oldHue=Float.MIN_VALUE;
	private float oldVal=Float.MIN_VALUE;
	private float oldSat=Float.MIN_VALUE;
	
	private void drawSatPanel(Canvas canvas, int w, int h)
	{
		if (mSatRect != null)
		{
			//构建饱和度shader
			Rect rect = mSatRect;
			// With a 40px slot, the inset is 16px top and bottom and 8px at the sides, leaving an
			// 8px-high bar.
			int heightIden=(int) (rect.height()/2.5f);
			int heightIdenHalf=heightIden>>1;
			tmpRect.set(rect.left+heightIdenHalf, rect.top+heightIden, rect.right-heightIdenHalf, rect.bottom-heightIden);

			if(oldHue!=mHue)
			{
				//得到mHue的互补
				int rgb = Color.HSVToColor(new float[]{(mHue + 180)%360, 1, 1});
				mSatShader = new LinearGradient(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.top, 0xFF000000, rgb, Shader.TileMode.CLAMP);
				
				mSatValPaint.setShader(mSatShader);
			}
			
			canvas.drawRect( tmpRect, mSatValPaint);
			
			int width=defHeight;
			int radis=width>>1;
			Point p = satToPoint(mSat);
			int x=p.x;
			// Keeps the whole thumb inside the view's width.
			if(x<radis)
				x=radis;
			else if(x>w-radis)
				x=w-radis;
			trackDrawable.setBounds(x-radis, rect.top, x + radis, rect.top+defHeight);
			int c = getColor() | 0xFF000000;
			
			mTmpPaint.setColor(c);
			canvas.drawCircle(x,rect.top+radis-1, radis-1, mTmpPaint);
			trackDrawable.draw(canvas);
		}
	}

	private void drawHueValPanel(Canvas canvas, int w, int h)
	{
		
		if (mHueValRect != null)
		{
			Rect rect = mHueValRect;
			
			if (mHueShader == null)
			{
				mHueShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top, buildHueColorArray(), null, Shader.TileMode.CLAMP);
			}

			if (mValShader == null)
			{
				mValShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
				// A vertical white ramp runs from transparent at the top to opaque at the bottom
				// and is overlaid on the hue strip. This pairs with val 0 at the top.
				ComposeShader shader = new ComposeShader(mValShader, mHueShader, PorterDuff.Mode.OVERLAY);
				mHuePaint.setShader(shader);
			}
			canvas.drawRect( rect, mHuePaint);
			
			int width=defHeight;
			int radis=width>>1;
			Point p = hueValToPoint(mHue, mVal);
			if(p.x<rect.left+radis)
				p.x=rect.left+radis;
			else if(p.x>rect.right-radis)
				p.x=rect.right-radis;
			if(p.y<rect.top+radis)
				p.y=rect.top+radis;
			else if(p.y>rect.bottom-radis)
				p.y=rect.bottom-radis;
			
			trackDrawable.setBounds(p.x-radis,p.y-radis,p.x+radis,p.y+radis);
			trackDrawable.draw(canvas);
		}
	}

	
	private void drawAlphaPanel(Canvas canvas, int w, int h)
	{
		// 透明度面板：不透明 -> 透明
		if (mAlphaRect != null && mAlphaPattern != null)
		{
			Rect rect = mAlphaRect;
			int height=rect.height();
			int heightIden=(int) (height/2.5f);
			int heightIdenHalf=heightIden>>1;
			tmpRect.set(rect.left+heightIdenHalf, rect.top+heightIden, rect.right-heightIdenHalf, rect.bottom-heightIden);
			mAlphaPattern.setBounds(tmpRect);
			mAlphaPattern.draw(canvas);

			if (mHue != oldHue || mSat != oldSat || mVal != oldVal)
			{
				int c = getColor();
				int color = c | 0xFF000000;
				int acolor = c & 0x00FFFFFF;
				// Runs from the fully opaque color on the left to the same RGB with alpha 0 on the
				// right.
				mAlphaShader = new LinearGradient(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.top, color, acolor, Shader.TileMode.CLAMP);
				mAlphaPaint.setShader(mAlphaShader);
			}

			canvas.drawRect(tmpRect, mAlphaPaint);
			
			int width=defHeight;
			int radis=width>>1;
			Point p = alphaToPoint(mAlpha);
			int x=p.x;
			if(x<radis)
				x=radis;
			else if(x>w-radis)
				x=w-radis;
			trackDrawable.setBounds(x-radis, rect.top, x + radis, rect.top+defHeight);
			int c = getColor() | 0xFF000000;
			mTmpPaint.setColor(c);
			canvas.drawCircle(x,rect.top+radis-1, radis-1, mTmpPaint);
			trackDrawable.draw(canvas);
		}
	}

	private Point hueValToPoint(float hue, float val)
	{
		Rect rect = mHueValRect;
		Point p = new Point();
		p.x = (int) (rect.width() * hue / 360f + rect.left);
		p.y = (int) (rect.height() * (val) + rect.top);
		return p;
	}

	private Point satToPoint(float sat)
	{
		Rect rect = mSatRect;
		float width = rect.width();
		Point p = new Point();
		p.x = (int) (sat * width + rect.left);
		return p;
	}

	private Point alphaToPoint(int alpha)
	{
		Rect rect = mAlphaRect;
		float width = rect.width();
		Point p = new Point();
		// Alpha 255 maps to the left edge. With width 200, alpha 0x80 gives x = 200 - 100.39,
		// truncated to 99.
		p.x = (int) (width - (alpha * width / 0xFF) + rect.left);
		return p;
	}

	private float pointToSat(float x)
	{
		Rect rect = mSatRect;
		float width = rect.width();
		
		if (x < rect.left)
			x = 0f;
		else if (x > rect.right)
			x = width;
		else 
			x = x - rect.left;
		// A zero-width rect gives Infinity or NaN here.
		return 1f / width * x;
	}

	private float[] pointToHueVal(float x, float y)
	{
		Rect rect = mHueValRect;
		float widht = rect.width();
		float height = rect.height();
		float[] result = new float[2];
		
		if (x < rect.left)
			x = 0f;
		else if (x > rect.right)
			x = widht;
		else 
			x = x - rect.left;

		if (y < rect.top)
			y = 0f;
		else if (y > rect.bottom)
			y = height;
		else 
			y = y - rect.top;
		result[0] = 1f / widht * x;
		result[1] = 1f / height * y;
		return result;
	}

	private int pointToAlpha(int x)
	{
		Rect rect = mAlphaRect;
		int width = rect.width();
		if (x < rect.left)
			x = 0;
		else if (x > rect.right)
			x = width;
		else 
			x = x - rect.left;
		// This is integer arithmetic and throws on a zero-width rect. The right edge gives 0 and
		// the left edge gives 255.
		return 0xFF - (x * 0xFF / width);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean update=false;
		if (parent != null)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from stealing the drag until up, cancel or any other
				// non-move action.
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				parent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		update = moveTrackersIfNeeded(event);
		if (update)
		{
			if (mListener != null)
			{
				int color = getColor();
				mListener.onColorChanged(color);
			}
			invalidate();
		}
		else
		{
			update=super.onTouchEvent(event);
		}
		return update;
	}

	private boolean moveTrackersIfNeeded(MotionEvent event)
	{
		boolean update = false;
		
		int action = event.getAction();
		boolean down = action == MotionEvent.ACTION_DOWN;
		
		int x = (int) event.getX();
		int y = (int) event.getY();

		// 按下时确定所触摸的区域
		if (down)
		{
			if (mHueValRect != null && mHueValRect.contains(x, y))
			{
				mTouchRect = mHueValRect;
			}
			else if (mSatRect != null && mSatRect.contains(x, y))
			{
				mTouchRect = mSatRect;
			}
			else if (mAlphaRect != null && mAlphaRect.contains(x, y))
			{
				mTouchRect = mAlphaRect;
			}
			else
			{
				mTouchRect = null;
			}
		}
		if (mTouchRect != null)
		{
			if (x < mTouchRect.left)
				x = mTouchRect.left;
			else if (x > mTouchRect.right)
				x = mTouchRect.right;

			if (y < mTouchRect.top)
				y = mTouchRect.top;
			else if (y > mTouchRect.bottom)
				y = mTouchRect.bottom;

			if (mHueValRect == mTouchRect)
			{
				float[] ret = pointToHueVal(x, y);
				mHue = ret[0] * 360f;
				mVal = ret[1];
				update = true;
			}
			else if (mSatRect == mTouchRect)
			{
				mSat = pointToSat(x);
				update = true;
			}
			else if (mAlphaRect == mTouchRect)
			{
				mAlpha = pointToAlpha(x);
				update = true;
			}
			// 1 is ACTION_UP and 3 is ACTION_CANCEL. Either one ends the gesture.
			if(MotionEvent.ACTION_CANCEL==action||MotionEvent.ACTION_UP==action)
			{
				mTouchRect=null;
			}
		}
		return update;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		setupRect();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void setupRect()
	{
		int w = this.getWidth(), h = this.getHeight();
		// The shaders are rebuilt for the new rects on the next draw.
		mHueShader = mValShader = null;
		oldHue = oldVal = oldSat = Float.MIN_VALUE;
		// Order matters: the saturation rect is placed below mAlphaRect, and the hue/value rect
		// below mSatRect.
		setUpAlphaRect(w, h);
		setUpSatRect(w, h);
		setUpHueValRect(w, h);
	}

	private void setUpSatRect(int w,int h)
	{

		if (!onlyHueVal)
		{
			// With defHeight 40, the gaps are 26px. Alpha spans 26–66, saturation 92–132, and
			// hue/value fills from 158 to the bottom.
			int top = mAlphaRect.bottom + (int) (defHeight / 1.5f);
			mSatRect = new Rect(0, top, w, top + defHeight);
		}
		else
		{
			mSatRect = null;
		}
	}

	private void setUpHueValRect(int w,int h)
	{
		if (mSatRect == null)
		{
			mHueValRect = new Rect(0, 0, w, h);
		}
		else
		{
			int top = mSatRect.bottom + (int) (defHeight / 1.5f);
			mHueValRect = new Rect(0, top, w, h);
		}
	}

	private void setUpAlphaRect(int w,int h)
	{
		if (!onlyHueVal)
		{
			int top = (int) (defHeight / 1.5f);
			mAlphaRect = new Rect(0, top, w, top + defHeight);
			mAlphaPattern = new AlphaPatternDrawable(defHeight>>2);
		}
		else
		{
			mAlphaRect = null;
			mAlphaPattern = null;
		}
	}

	public void setParent(ViewGroup vp)
	{
		parent = vp;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener)
	{
		mListener = listener;
	}

	public int getColor()
	{
		// In hue/value-only mode, stored alpha and saturation are ignored.
		float sat = onlyHueVal ? 1f : mSat;
		int c = Color.HSVToColor(onlyHueVal ? 0xFF : mAlpha, new float[] {mHue, sat, 1 - mVal });
		int alpha = Color.alpha(c);
        int red = Color.red(c);
		int blue = Color.blue(c);
		int green = Color.green(c);
		// Returns the RGB inverse of the stored HSV while keeping its alpha.
		return Color.argb(alpha, 0xFF-red, 0xFF-green, 0xFF-blue);
	}

	public void setColor(int color)
	{
		int alpha = Color.alpha(color);
		
		float[] hsv = new float[3];
		// The HSV of the RGB inverse is stored, which getColor inverts back.
		Color.colorToHSV(color ^ 0x00FFFFFF, hsv);

		mAlpha = alpha;
		// Value is stored inverted, matching the layout the panels and getColor read.
		mHue = hsv[0];
		mSat = hsv[1];
		mVal = 1 - hsv[2];
		invalidate();
	}

}
