/*
 * Lets the user pick a wallpaper from a grid of bundled resource images or, when the layout has a
 * local grid, from MediaStore external images, and acts according to the integer "id" extra of the
 * launching intent. onCreate decodes thumbnails and gathers local paths on Global.sThreadPool,
 * then posts back to TheApp.sHandler to attach both adapters and close the progress dialog.
 * Tapping an item either returns the chosen resource id to the caller or opens PreviewDialog with
 * a downsampled bitmap. Confirming the preview calls applyWallpaper, which can set the system
 * wallpaper and/or copy the image into the private file "wall_paper", then finishes the activity.
 * The tab indicator follows the Workspace scroll.
 */
package com.brimerex.lock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brimerex.Global;
import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.UmengBaseActivity;
import com.brimerex.ui.Workspace;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.ImageUtils;
import com.brimerex.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperSelectActivity extends UmengBaseActivity implements
		View.OnClickListener, Workspace.OnViewChangedListener,
		AdapterView.OnItemClickListener {

	private GridView mGVLocal;
	private GridView mGVInner;
	private View mTitileContainer;
	private View mIndicator;
	private Workspace mWorkspace;
	private Bitmap[] mInnerBmps;
	/**
	 * Command from the "id" extra; applyWallpaper compares it with tv_set_desk_wallpaper and
	 * tv_set_both_wallpaper, and any other value only gets the file copy.
	 */
	private int mCmdId;
	// 本地壁纸
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One cell per path in imageUrls; getItem and getItemId carry nothing, so click handling works
	 * from the position alone.
	 */
	private BaseAdapter mLocalAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ImageView iv;
			// Reuses a recycled cell when the grid supplies one; the image view is looked up again
			// either way.
			if (v == null) {
				LayoutInflater li = LayoutInflater
						.from(WallpaperSelectActivity.this);
				v = li.inflate(R.layout.wallpaper_item, null);
			}
			iv = (ImageView) v.findViewById(R.id.iv_wallpaper);
			// imageUrls holds plain filesystem paths from the DATA column, so the scheme is
			// prefixed to form a URI the loader accepts; the fade-in runs only once loading
			// completes.
			imageLoader.displayImage(
					"file://" + imageUrls.get(position), iv, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							Animation anim = AnimationUtils.loadAnimation(
									WallpaperSelectActivity.this,
									R.anim.alpha_fade_in);
							iv.setAnimation(anim);
							anim.start();
						}
					});
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}
	};

	/**
	 * Serves the thumbnails in mInnerBmps; it is attached only after the background loop has
	 * filled every slot.
	 */
	private BaseAdapter mInnerAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = LayoutInflater
						.from(WallpaperSelectActivity.this);
				v = li.inflate(R.layout.wallpaper_item, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.iv_wallpaper);
			iv.setImageBitmap(mInnerBmps[position]);
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mInnerBmps[position];
		}

		@Override
		public int getCount() {
			return mInnerBmps.length;
		}
	};

	@Override
	public void onViewChanged(int viewIndex) {
	}

	/**
	 * Moves the indicator linearly between the centres of the two title halves. Example: tw=400,
	 * w=40 gives minoff=80 and maxoff=280; x=0 puts it at 80 and x equal to the workspace width
	 * puts it at 280, which centres it in the right half (300-20).
	 */
	@Override
	public void onScroll(int x, int y) {
		int w = mIndicator.getWidth();
		int tw = mTitileContainer.getWidth();
		int ww = mWorkspace.getWidth();
		float rate = (float) x / ww;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIndicator
				.getLayoutParams();
		int minoff = (tw / 2 - w) / 2;
		int maxoff = tw - minoff - w;
		int offx = (int) ((maxoff - minoff) * rate);
		lp.leftMargin = offx + minoff;
		mIndicator.setLayoutParams(lp);
	}

	/**
	 * Resource ids shared by index with mInnerBmps, the inner grid positions and the id returned
	 * in onItemClick.
	 */
	private int mInnerIds[] = BlurUtils.sBGIds;

	/**
	 * Same placement as onScroll at x=0; it is run through mIndicator.post so that the widths are
	 * measured before it reads them.
	 */
	private void initIndicator() {
		int w = mIndicator.getWidth();
		int tw = mTitileContainer.getWidth();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIndicator
				.getLayoutParams();
		int offx = (tw / 2 - w) / 2;
		lp.leftMargin = offx;
		mIndicator.setLayoutParams(lp);
	}

	/**
	 * Filled on the worker thread by prepareLocalImages and read by mLocalAdapter only after the
	 * post back to the main thread.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private DisplayImageOptions options;

	/**
	 * Queries image paths newest first by DATE_TAKEN and appends them in cursor order. The display
	 * options are built before the null check, so they exist even when the query returns no cursor
	 * and the list stays empty.
	 */
	private void prepareLocalImages() {
		Cursor imagecursor = null;
		String[] proj = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_media)
				.showImageForEmptyUri(R.drawable.no_media).cacheInMemory()
				.cacheOnDisc().build();
		if (imagecursor == null)
			return;
		int image_column_index = imagecursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		int cc = imagecursor.getCount();
		for (int i = 0; i < cc; i++) {
			imagecursor.moveToPosition(i);
			imageUrls.add(imagecursor.getString(image_column_index));
		}
		imagecursor.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCmdId = getIntent().getIntExtra("id", -1);
		// With no usable "id" the activity closes at once.
		if (mCmdId < 0) {
			finish();
			return;
		}
		couldAddLocal = mCmdId == R.id.tv_set_lock_wallpaper;
		// Only the presence of the extra matters, not its value.
		shouldReturn = getIntent().hasExtra("shouldReturn");
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.wallpaper_select);
		mGVInner = (GridView) findViewById(R.id.gv_inner);
		mGVLocal = (GridView) findViewById(R.id.gv_local);
		// The local grid exists only in some layouts; without it local images are never queried
		// and the title bar is hidden.
		useLocal = mGVLocal == null ? false : true;
		mTitileContainer = findViewById(R.id.title_container);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_inner_wallpaper).setOnClickListener(this);
		findViewById(R.id.tv_local_wallpaper).setOnClickListener(this);
		mIndicator = findViewById(R.id.indicator);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		// insert bmp in a seperate thread
		mInnerBmps = new Bitmap[mInnerIds.length];
		// Not cancellable, so the grids cannot be touched before the adapters are set; the posted
		// runnable dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Loading...");
		pd.show();
		Global.sThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// Each bundled image is decoded and passed to ImageUtils.resizeBitmap with 100
				// before being stored at the same index.
				for (int i = 0; i < mInnerIds.length; i++) {
					Bitmap bmp = ImageUtils.getResBmp(mInnerIds[i]);
					mInnerBmps[i] = ImageUtils.resizeBitmap(bmp, 100);
				}
				if (useLocal) {
					prepareLocalImages();
				}

				// Adapters must be attached on the main thread, hence the post after the
				// background work.
				TheApp.sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mGVLocal != null) {
							mGVLocal.setAdapter(mLocalAdapter);
						}
						mGVInner.setAdapter(mInnerAdapter);
						pd.dismiss();
					}
				});
			}
		});
		mGVInner.setOnItemClickListener(this);
		mWorkspace.setOnViewChangedListener(this);
		if (useLocal) {
			mGVLocal.setOnItemClickListener(this);
			mIndicator.post(new Runnable() {
				@Override
				public void run() {
					initIndicator();
				}
			});
		} else {
			mTitileContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (R.id.iv_back == viewId) {
			finish();
		} else if (R.id.tv_inner_wallpaper == viewId) {
			// Screen 0 holds the inner grid and screen 1 the local grid.
			mWorkspace.snapToScreen(0);
		} else if (R.id.tv_local_wallpaper == viewId) {
			mWorkspace.snapToScreen(1);
		}
	}

	/**
	 * Opens a new stream on every call because decoding consumes it; callers close and reopen to
	 * retry. A missing local file is logged and gives null.
	 */
	private InputStream getInput(AdapterView<?> parent, int position)
			throws FileNotFoundException {
		boolean isInner = parent == mGVInner;
		InputStream in = null;
		if (isInner) {
			int resId = mInnerIds[position];
			in = getResources().openRawResource(resId);
		} else {
			File file = new File(imageUrls.get(position));
			if (!file.exists()) {
				LogUtils.e("bad file: " + file.getAbsolutePath());
			} else {
				in = new FileInputStream(file);
			}
		}
		return in;
	}

	private boolean shouldReturn = false;
	private boolean useLocal = true;
	private boolean couldAddLocal = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In return mode only an inner pick yields RESULT_OK, carrying the resource id under
		// "data"; a local pick cancels.
		if (shouldReturn) {
			if (parent == mGVInner) {
				Intent data = new Intent();
				data.putExtra("data", mInnerIds[position]);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			return;
		}
		PreviewDialog pd = null;
		try {
			pd = new PreviewDialog(this, parent, view, position);
			pd.show();
			InputStream in = getInput(parent, position);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Starts at 1/8 of each dimension. On each failure the stream is reopened and the
			// factor grows by one; a failure at 21 throws, so at most 14 tries (8 through 21) are
			// made before the outer catch shows the toast and closes the preview.
			opt.inSampleSize = 8;
			Bitmap bmp = null;
			while (true) {
				try {
					bmp = BitmapFactory.decodeStream(in, null, opt);
					break;
				} catch (Throwable thr) {
					if (opt.inSampleSize > 20) {
						// 下面就只能主动抛出内存不足
						throw new OutOfMemoryError();
					}
					try {
						in.close();
					} catch (Exception e) {
					}
					opt.inSampleSize++;
					in = getInput(parent, position);
				}
			}
			try {
				in.close();
			} catch (Exception e) {
			}
			pd.setBack(bmp);
		} catch (Throwable e) {
			BaseUtils.toast("内存不足！");
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	private void applyWallpaper(AdapterView<?> parent, View view, int position) {
		InputStream in = null;
		int len = 0;
		FileOutputStream fout = null;
		try {
			in = getInput(parent, position);
			if (in == null) {
				return;
			}
			// Only the desk and both commands touch the system wallpaper; any other command skips
			// straight to the file copy.
			if (mCmdId == R.id.tv_set_both_wallpaper
					|| mCmdId == R.id.tv_set_desk_wallpaper) {
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);
				Bitmap bmp;
				// Computing the sample size reads the stream, so it is closed and reopened before
				// the real decode.
				int inSample = ImageUtils.getBmpInSampleSize(in);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = inSample;
				in.close();
				in = getInput(parent, position);
				while (true) {
					try {
						bmp = BitmapFactory.decodeStream(in, null, opt);
						break;
					} catch (Throwable thr) {
						opt.inSampleSize++;
						in.close();
						in = getInput(parent, position);
					}
				}
				// Returning here still runs the finally block, so the activity finishes without a
				// toast.
				if (bmp == null) {
					System.gc();
					return;
				}
				wallpaperManager.setBitmap(bmp);
				bmp.recycle();
				in.close();
				// A desk-only command stops after the system wallpaper; the both command reopens
				// the stream and falls through to the copy.
				if (mCmdId == R.id.tv_set_desk_wallpaper) {
					Utils.toast(R.string.setting_saved);
					return;
				}
				in = getInput(parent, position);
			}
			fout = openFileOutput("wall_paper", Context.MODE_MULTI_PROCESS);
			byte[] buf = new byte[8 * 1024];
			// Copies the raw image bytes in 8 KB chunks until read reports no more data.
			while ((len = in.read(buf)) > 0) {
				fout.write(buf, 0, len);
			}
			// Turns off the auto_wall_paper preference and asks TheApp.sInst.getBackgroundBmp with
			// true after the file is written.
			SPUtils.get().setBool(SPUtils.SPKey.auto_wall_paper.name(), false);
			TheApp.sInst.getBackgroundBmp(true);
			Utils.toast(R.string.setting_saved);
		} catch (Throwable e) {
			e.printStackTrace();
			Utils.toast("出现错误，无法设置！");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
			// Every path, including the early returns and errors, closes the activity.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the inner thumbnails and then empties both image loader caches.
		if (mInnerBmps != null) {
			for (Bitmap b : mInnerBmps) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Stops the image loader's pending display tasks when the activity stops.
	 */
	@Override
	protected void onStop() {
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * Full-screen preview that remembers which grid and position were tapped; the decoded bitmap
	 * arrives later through setBack.
	 */
	private class PreviewDialog extends Dialog implements View.OnClickListener,
			Workspace.OnViewChangedListener {

		Workspace wp;
		AdapterView<?> parentView;
		View itemView;
		int pos;
		ImageView left;
		ImageView right;
		Bitmap bmp;

		public PreviewDialog(Context context, AdapterView<?> parent, View view,
				int position) {
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			parentView = parent;
			itemView = view;
			pos = position;
			setContentView(R.layout.wallpaper_preview_dialog);
			wp = (Workspace) findViewById(R.id.workspace);
			wp.setOnViewChangedListener(this);
			findViewById(R.id.tv_back).setOnClickListener(this);
			findViewById(R.id.tv_ok).setOnClickListener(this);
			left = (ImageView) findViewById(R.id.iv_left);
			right = (ImageView) findViewById(R.id.iv_right);
		}

		public void setBack(Bitmap b) {
			bmp = b;
			wp.setBackgroundDrawable(new BitmapDrawable(b));
		}

		@Override
		public void dismiss() {
			// Drops the background drawable and the bitmap reference so the preview image is not
			// held after closing.
			wp.setBackgroundDrawable(null);
			bmp = null;
			super.dismiss();
		}

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (R.id.tv_ok == viewId) {
				// applyWallpaper also finishes the activity, and the dialog dismisses itself
				// afterwards either way.
				applyWallpaper(parentView, v, pos);
			}
			dismiss();
		}

		@Override
		public void onViewChanged(int viewIndex) {
			// Page 0 highlights the left dot; any other page highlights the right one.
			if (viewIndex == 0) {
				left.setImageResource(R.drawable.dot_selected);
				right.setImageResource(R.drawable.dot_not_selected);
			} else {
				right.setImageResource(R.drawable.dot_selected);
				left.setImageResource(R.drawable.dot_not_selected);
			}
		}

		@Override
		public void onScroll(int x, int y) {
		}

	}
}
