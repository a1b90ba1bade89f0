package com.brimerex.lock.guesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern view. The cells split the centred square of the view evenly; cell n (row n / 3,
 * column n % 3) is traced as the digit n + 1 when the finger passes within its circle. On finger
 * up the traced digits, in order, go to the finish listener; a result other than the key set with
 * setKey is drawn in red until reset.
 */
public class GestureLockView extends View {
    public interface CycleTouchedListener {
        void onCycleTouched(MotionEvent evt);
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(String result);
    }

    private String mKey;
    private CycleTouchedListener mCycleListener;
    private OnGestureFinishListener mFinishListener;
    private List<Integer> mPath = new ArrayList<Integer>();
    private boolean mError = false;
    private float mX, mY;
    private boolean mTracing = false;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void reset() {
        mPath.clear();
        mError = false;
        mTracing = false;
        invalidate();
    }

    public void setCycleTouchedListener(CycleTouchedListener l) {
        mCycleListener = l;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener l) {
        mFinishListener = l;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int n) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (n % 3 + 0.5f);
    }

    private float centerY(int n) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (n / 3 + 0.5f);
    }

    private void hit(float x, float y) {
        float r = cellSize() * 0.3f;
        for (int n = 0; n < 9; n++) {
            float dx = x - centerX(n), dy = y - centerY(n);
            if (dx * dx + dy * dy <= r * r && !mPath.contains(n)) {
                mPath.add(n);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (mCycleListener != null) {
            mCycleListener.onCycleTouched(evt);
        }
        int act = evt.getAction();
        mX = evt.getX();
        mY = evt.getY();
        if (act == MotionEvent.ACTION_DOWN) {
            reset();
            mTracing = true;
            hit(mX, mY);
        } else if (act == MotionEvent.ACTION_MOVE && mTracing) {
            hit(mX, mY);
        } else if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && mTracing) {
            mTracing = false;
            if (!mPath.isEmpty()) {
                StringBuilder buf = new StringBuilder();
                for (int n : mPath) {
                    buf.append(n + 1);
                }
                String result = buf.toString();
                mError = !TextUtils.isEmpty(mKey) && !mKey.equals(result);
                if (mFinishListener != null) {
                    mFinishListener.OnGestureFinish(result);
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cellSize() * 0.3f;
        int on = mError ? 0xffff4444 : 0xff33b5e5;
        mPaint.setStrokeWidth(r / 4);
        for (int n = 0; n < 9; n++) {
            mPaint.setColor(mPath.contains(n) ? on : 0x88ffffff);
            canvas.drawCircle(centerX(n), centerY(n), r, mPaint);
        }
        mPaint.setColor(on);
        for (int i = 1; i < mPath.size(); i++) {
            int a = mPath.get(i - 1), b = mPath.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPaint);
        }
        if (mTracing && !mPath.isEmpty()) {
            int a = mPath.get(mPath.size() - 1);
            canvas.drawLine(centerX(a), centerY(a), mX, mY, mPaint);
        }
    }
}
