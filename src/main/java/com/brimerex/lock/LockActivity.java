/*
 * Shows a lock screen over the system keyguard and unlocks by calling finish(). onCreate reads the
 * stored unlock type from SPUtils and builds a three-page LockViewPager. The middle page (index 1)
 * holds the notification page, with up to six notification rows. Pages 0 and 2 are pass_container
 * views that either stay as inflated or are refilled with a password or gesture view that finishes
 * the activity on success. The static sInst points at the shown instance; key handlers, page
 * listeners and lifecycle callbacks check it, and onDestroy clears it and broadcasts that the lock
 * is off. Touch handling follows the pager's scroll state, so the background fade and the
 * notification page's touch-up run only once scrolling settles.
 */
package com.brimerex.lock;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimerex.BaseNotificationService;
import com.brimerex.Global;
import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.UmengBaseActivity;
import com.brimerex.beans.NotificationInfo;
import com.brimerex.lock.guesture.GestureLockView;
import com.brimerex.utils.LogUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Lock screen activity; it is shown only when an unlock type other than "none" is stored, and
 * closing it is what unlocks the device.
 */
public class LockActivity extends UmengBaseActivity implements View.OnClickListener {
    /**
     * The instance currently shown. It is set in onCreate only after the unlock type is checked,
     * and cleared in onDestroy only by that same instance; a newer onCreate finishes any older one
     * first.
     */
    public static LockActivity sInst = null;
    /**
     * Not assigned in this class; onStart logs how many milliseconds have passed since it.
     */
    static long sLastScreenOffTime = 0;
    /**
     * Time the accessibility tip was last queued, used to show that tip at most once per hour
     * (60*60*1000 ms).
     */
    private static long mLastShowTipTime = 0;

    /**
     * Set to true when the shown instance is destroyed; nothing in this class resets it.
     */
    public static boolean sIsFromLock = false;

    public View mRootView;
    /**
     * Inverse of the show_statusbar preference, which defaults to false, so the lock runs full
     * screen unless the status bar is requested.
     */
    private boolean fullScreen;
    public LockViewPager mViewPager;
    private List<View> mViewPagerList;
    /**
     * Pages are the fixed views in mViewPagerList. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject can compare by identity.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewPagerList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViewPagerList.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewPagerList.size();
        }
    };
    private ScrollView mNotiScrollView;


    /**
     * Last state reported by onPageScrollStateChanged; 0 equals ViewPager.SCROLL_STATE_IDLE.
     */
    private int mViewPageScrollState = 0;

    private WindowManager mWindowManager = null;
    private BroadcastReceiver mReceiver = null;

    private TranslateAnimation mTransAnim;
    private AlphaAnimation mAlphaAnim;
    private AnimationSet mAnimSet;

    /**
     * Starts at 1 because the pager opens on the middle notification page.
     */
    private int mCurPage = 1;
    /**
     * True when a touch-up arrived while the pager was still scrolling; the idle scroll state then
     * finishes the deferred work.
     */
    private boolean mPendingTouchUp = false;
    /**
     * Records that onTouchDown faded the background, so the matching touch-up restores it exactly
     * once.
     */
    private boolean mFadeOnDown = false;
    /**
     * false blurs or fades on touch-down, and true clears it again on touch-up; the work is done
     * by BlurManager on the root view.
     */
    public void doFade(boolean toClear) {
        BlurUtils.BlurManager.get().doFade(toClear, mRootView);
    }

    /**
     * Picks the background from the app's background bitmap, or falls back to a 1x1 bitmap of a
     * fixed colour. With no screenOn extra the background is always set. With the extra, it is set
     * only when the root has none yet, so a reused instance keeps its current background; the
     * extra's value is only logged.
     */
    void doInitFade() {
        Bitmap baseBmp = TheApp.sInst.getBackgroundBmp(false);
        if (baseBmp == null) {
            baseBmp = Bitmap.createBitmap(new int[]{0x88ffffff}, 1, 1, Bitmap.Config.ARGB_8888);
        }
        boolean hasOn = getIntent().hasExtra("screenOn");
        if (!hasOn) {
            Utils.setBG(mRootView, baseBmp);
        } else {
            boolean isOn = getIntent().getBooleanExtra("screenOn", false);
            LogUtils.d("screen " + isOn);
            if (mRootView.getBackground() == null) {
                Utils.setBG(mRootView, baseBmp);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.LOGD("lock on new intent " + intent);
        myNewIntent(intent);
    }
    /**
     * Stores the new intent first, so that doInitFade reads the new extras. It acts only after
     * onCreate has built the pager, then refreshes the SIM views and returns to the middle page.
     */
    void myNewIntent(Intent intent) {
        setIntent(intent);
        if (mViewPager != null) {
            checkSim();
            mViewPager.setCurrentItem(1);
            doInitFade();
        }
    }

    /**
     * With pos -1 every row is refreshed, and with pos >= 0 only row pos is. Row i always shows
     * sNotificationList entry i. The scroll offset is height*(6-(pos+2)), or 0 for -1. Example:
     * pos 1 gives 6-3 = 3 rows, so 3*height; pos -1 gives 6-6 = 0.
     */
    void updateNotifications(int pos) {
    	int height=mNotificationViews[0].getMeasuredHeight();
        // An empty list hides the rows and returns before any scrolling.
        if (BaseNotificationService.sNotificationList.size() == 0) {
            mNotiScrollView.setVisibility(View.INVISIBLE);
            return;
        } else {
            mNotiScrollView.setVisibility(View.VISIBLE);
        }
        int i;
        for (i = 0; i < BaseNotificationService.sNotificationList.size(); i++) {
            // When a single position is requested, every other index is skipped.
            if (pos >= 0 && pos != i) {
                continue;
            }
            NotificationInfo info = BaseNotificationService.sNotificationList.get(i);
            View v = this.mNotificationViews[i];

            TextView tvtitle = (TextView) v.findViewById(R.id.tv_title);
            TextView tvtime = (TextView) v.findViewById(R.id.tv_time);
            TextView tvcontent = (TextView) v.findViewById(R.id.tv_content);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
            PackageManager pm = this.getPackageManager();
            // The icon and label come from the posting package; if that package is gone, the title
            // is cleared and the icon stays as it was.
            try {
                PackageInfo pi = pm.getPackageInfo(info.pkg, 0);
                Drawable d = TheApp.sInst.getAppIcon(pm, pi);
                iv.setImageDrawable(d);
                tvtitle.setText(pi.applicationInfo.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                tvtitle.setText("");
            }

            tvcontent.setText(info.text);

            // Shows the post time as 24-hour HH:mm, so 9:05 pm appears as "21:05".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(info.time);
            tvtime.setText(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));

            v.setBackgroundResource(R.drawable.sel_pressed_round);
            // The tag carries the NotificationInfo, and onClick later reads it to fire the
            // notification's PendingIntent.
            v.setOnClickListener(LockActivity.this);
            v.setTag(info);
            
            // The one shared AnimationSet is reset so it replays from the start for each row: an
            // 800 ms fade-in while the row slides down from half its own height above.
            mAnimSet.reset();
            v.startAnimation(mAnimSet);
        }
        int toy = height * (6-(pos >= 0? pos+2 : 6));
        mNotiScrollView.scrollTo(0,toy);
        LogUtils.d("stoy: " + toy + "  i: " + i + "  pos: " + pos);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("show lock cost: " + (System.currentTimeMillis() - sLastScreenOffTime));
    }

    /**
     * Returning true uses a normal content view. A subclass that returns false gets the overlay
     * path, where the root is added straight to the WindowManager.
     */
    protected boolean sUseContentView() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds the lock UI. It finishes early when the real launcher is started or the unlock type
     * is "none"; otherwise it registers this instance and sets up the window, pages,
     * notifications, animations and receivers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only one lock screen may exist, so an older instance is finished; any exception from
        // that is ignored.
        if (sInst != null) {
            try {
                LogUtils.LOGW("lock has old instance!");
                sInst.finish();
                sInst = null;
            } catch (Exception e) {

            }
        }

        // When startRealLauncher returns true, the activity closes without building any UI and
        // sInst stays untouched.
        if (TheApp.sInst.startRealLauncher(this)) {
            finish();
        } else if (!this.isFinishing()) {
            int passType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
            // No lock is wanted, so the activity finishes before sInst is set; the key handlers
            // therefore keep their default behaviour.
            if (SPUtils.sNoneUnlock == passType) {
                finish();
                return;
            }
            LogUtils.LOGD("lock onCreate!");
            sInst = this;
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // The extra window flag is added only below API 17.
            if (Build.VERSION.SDK_INT < 17) {
                int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
                w.addFlags(FLAG_HOMEKEY_DISPATCHED);
            }

            Intent intent = this.getIntent();
            // A screenOn extra of false clears the pending notification list; a missing extra or
            // true keeps it.
            if (intent.hasExtra("screenOn")) {
                if (!intent.getBooleanExtra("screenOn", true)) {
                    BaseNotificationService.sNotificationList.clear();
                }
            }

            fullScreen = !SPUtils.get().getBool(SPUtils.SPKey.show_statusbar.name(), false);

            LayoutInflater li;
            if (sUseContentView()) {
                // TYPE_KEYGUARD is set only when the system itself is not locked and the status
                // bar is shown.
                if (!Utils.isSysLocked() && !fullScreen) {
                    this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
                }
                if (fullScreen) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (Build.VERSION.SDK_INT > 14) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    // Layout-in-screen is skipped when Utils.isVendor matches the named vendor
                    // string.
                    if (!Utils.isVendor("meizu")) {
                        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    }
                }
                this.setContentView(R.layout.lock_activity);
                mRootView = this.findViewById(R.id.root);
            } else {
                li = LayoutInflater.from(this);
                mRootView = li.inflate(R.layout.lock_activity, null);
                mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                layoutParams.format = PixelFormat.RGBA_8888;
                if (!fullScreen) {
                    setTheme(android.R.style.Theme_Translucent_NoTitleBar);
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                } else {
                    setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                layoutParams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                if (Build.VERSION.SDK_INT > 14) {
                    layoutParams.flags |= (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    if (!Utils.isVendor("meizu")) {
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    }
                }
                mWindowManager.addView(mRootView, layoutParams);
            }



            // BlurManager is prepared once; doFade depends on that, and onDestroy later clears it.
            if (!BlurUtils.BlurManager.get().prepared()) {
                BlurUtils.BlurManager.get().prepare();
            }
            mRootView.findViewById(R.id.tv_camera).setOnClickListener(this);

            doInitFade();
            this.mViewPager = (LockViewPager) mRootView.findViewById(R.id.view_pager);
            mViewPagerList = new LinkedList<View>();
            li = LayoutInflater.from(this);
            // Builds two pass_container pages. The notification page is later inserted at index 1,
            // so these end up at 0 and 2. Padding is sWidth/14; for example, a width of 720 gives
            // 51 px on the sides and bottom and 153 px on top.
            for (int i = 0; i < 2; i++) {

                View v = li.inflate(R.layout.pass_container, null);
                int pad = Global.sWidth/14;
                v.setPadding(pad, pad*3, pad, pad);
                mViewPagerList.add(v);

                ViewGroup vp = (ViewGroup)v;
                // Password type: the page is replaced by a PassObject in check_pass mode, and a
                // correct password finishes the activity.
                if (SPUtils.sPassUnlock == passType) {
                    vp.removeAllViews();

                    PassObject passObj = new PassObject(this, PassObject.Steps.check_pass, new PassObject.PassListener() {
                        @Override
                        public void onPassOk(String pass) {
                            finish();
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    lp.topMargin = Utils.dip2px(50);
                    lp.leftMargin = Utils.dip2px(10);
                    lp.rightMargin = Utils.dip2px(10);
                    vp.addView(passObj.getMainView(), lp);
                } else if (SPUtils.sGestureUnlock == passType) {
                    String pass = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
                    vp.removeAllViews();
                    final GestureLockView gv = new GestureLockView(this);
                    gv.setKey(pass);
                    gv.setCycleTouchedListener(new GestureLockView.CycleTouchedListener(){
                        @Override
                        public void onCycleTouched(MotionEvent evt) {
                            int act = evt.getAction();
                            if (act == MotionEvent.ACTION_UP) {
                                mViewPager.setEnabled(true);
                            } else if (act == MotionEvent.ACTION_DOWN){
                                mViewPager.setEnabled(false);
                            }
                        }
                    });
                    gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
                        @Override
                        public void OnGestureFinish(String result) {
                            int passType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
                            String data = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
                            if (passType == SPUtils.sGestureUnlock && !TextUtils.isEmpty(data) && !data.equals(result)) {
                                gv.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        gv.reset();
                                        mViewPager.setEnabled(true);
                                    }
                                }, 250);
                            } else {
                                finish();
                            }
                        }
                    });

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    lp.topMargin = Utils.dip2px(60);
                    vp.addView(gv, lp);
                }
            }
            //添加通知栏
            View v = li.inflate(R.layout.noti_container, null);

            // Six fixed rows; row i displays notification i.
            mNotificationViews = new View[6];

            mNotificationViews[0] = v.findViewById(R.id.noti_container0);
            mNotificationViews[1] = v.findViewById(R.id.noti_container1);
            mNotificationViews[2] = v.findViewById(R.id.noti_container2);
            mNotificationViews[3] = v.findViewById(R.id.noti_container3);
            mNotificationViews[4] = v.findViewById(R.id.noti_container4);
            mNotificationViews[5] = v.findViewById(R.id.noti_container5);

            mNotiPage = new LockNotiPage(v);
            mNotiScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
            // The show_noti preference defaults to true.
            boolean recvNoti = SPUtils.get().getBool(SPUtils.SPKey.show_noti.name(), true);
            mNotiScrollView.setVisibility(recvNoti? View.VISIBLE : View.INVISIBLE);
            // Inserting at index 1 gives the order [pass page, notification page, pass page], and
            // the pager starts on the middle one.
            mViewPagerList.add(1, v);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(1);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int idx) {
                    // Selecting a side page with no children unlocks. The listener is removed
                    // first so that no further page callbacks reach a finishing activity. A side
                    // page that has content only tells the notification page a touch began;
                    // returning to the middle page ends it.
                    if (1 != idx) {
                        ViewGroup vg = (ViewGroup)mViewPagerList.get(idx);
                        if (vg.getChildCount() == 0) {
                            mViewPager.setOnPageChangeListener(null);
                            finish();
                            return;
                        } else {
                            mNotiPage.onTouchDown();
                        }
                    } else {
                        mNotiPage.onTouchUp();
                    }
                    mCurPage = idx;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Once scrolling goes idle, any deferred touch-up is completed: the fade is
                    // restored if the touch-down applied it, the notification page is told, and
                    // both flags are cleared.
                    mViewPageScrollState = state;
                    if (state == ViewPager.SCROLL_STATE_IDLE && mPendingTouchUp) {
                        if (mFadeOnDown) {
                            LockActivity.sInst.doFade(true);
                        }
                        LockActivity.sInst.mNotiPage.onTouchUp();
                        mPendingTouchUp = false;
                        mFadeOnDown = false;
                    }
                }
            });

            // Slides from half the view's height above its place down to its place, combined with
            // a fade from 0 to 1.
            mTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f);
            mAlphaAnim = new AlphaAnimation(0f, 1f);
            mAnimSet=new AnimationSet(true);
            mAnimSet.setDuration(800);
            mAnimSet.addAnimation(mAlphaAnim);
            mAnimSet.addAnimation(mTransAnim);

            // -1 fills every row from the current notification list.
            updateNotifications(-1);

            // After 2 s, if the lock is still shown, notifications are enabled, and at least an
            // hour has passed since the last tip, it checks the accessibility service. When the
            // service is not enabled, it queues a notification that opens accessibility settings.
            // The tip time is recorded before the duplicate check, so a tip already in the list
            // still starts a new hour.
            TheApp.sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sInst == null) {
                        return;
                    }
                    if (!SPUtils.get().getBool(SPUtils.SPKey.show_noti.name(), true)) {
                        return;
                    }
                    if (System.currentTimeMillis() - mLastShowTipTime <= 60*60*1000) {
                        return;
                    }
                    // The service id checked is "<package>/<class name>", and subclasses can
                    // change the class part.
                    if (!BaseNotificationService.isAccessbilityEnabled(getPackageName()+"/"+getLockServiceClassName())) {
                        mLastShowTipTime = System.currentTimeMillis();
                        String pkg = getPackageName();
                        String str = getString(R.string.tip_service_not_connected);
                        // If any queued entry already has the tip's text, nothing is added.
                        for (NotificationInfo ni : BaseNotificationService.sNotificationList) {
                            if (pkg.equals(pkg)) {
                                if (str.equals( ni.text)) {
                                    return;
                                }
                            }
                        }

                        Intent i=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // Request code 10 with no flags; tapping the entry sends this intent
                        // through onClick.
                        PendingIntent pi=PendingIntent.getActivity(LockActivity.this,10, i, 0);
                        final NotificationInfo ni = new NotificationInfo();
                        ni.pkg = pkg;
                        ni.text = str;
                        ni.pi = pi;
                        ni.time = System.currentTimeMillis();
                        BaseNotificationService.addNotification(ni);
                    }
                }
            }, 2000);
            checkSim();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String act = intent.getAction();
                    if ("com.brimerex.ACTION_WEATHER".equals(act)) {
                        updateTime();
                    }
                }
            };
            // Weather broadcasts restart the time display; the receiver is unregistered in
            // onDestroy.
            lbm.registerReceiver(mReceiver, new IntentFilter("com.brimerex.ACTION_WEATHER"));

            // Sent through sendBroadcast, not the local manager, and paired with "sKeyLockIsOff"
            // in onDestroy.
            Intent in = new Intent("sKeyLockIsOn");
            sendBroadcast(in);

        }
    }

    /**
     * Subclasses can override this to change which accessibility service the tip checks for.
     */
    protected String getLockServiceClassName() {
        return LockService.class.getName();
    }

    /**
     * If the pager is still scrolling, only the pending flag is set, and the idle scroll state
     * completes the work. Otherwise the fade from touch-down is undone and the notification page
     * is told right away.
     */
    void onTouchUp() {
        if (mViewPageScrollState != ViewPager.SCROLL_STATE_IDLE) {
            mPendingTouchUp = true;
        } else {
            mPendingTouchUp = false;
            if (mFadeOnDown) {
                doFade(true);
                mFadeOnDown = false;
            }
            sInst.mNotiPage.onTouchUp();
        }
    }
    /**
     * A new touch-down cancels any pending touch-up. The background fades only on the middle page,
     * and mFadeOnDown records that so the touch-up can undo it.
     */
    void onTouchDown(MotionEvent evt) {
        mPendingTouchUp = false;
        if (mCurPage == 1) {
            doFade(false);
            mFadeOnDown = true;
        }
        mNotiPage.onTouchDown();
    }
    /**
     * With no SIM card, shows the SIM notice and an emergency call view that onClick handles; with
     * any other SIM state, both views are hidden. It does nothing before mRootView exists.
     */
    private void checkSim() {

        if (mRootView != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            View simView = mRootView.findViewById(R.id.tv_sim);
            View telView = mRootView.findViewById(R.id.tv_tel);

            /* SIM Card Absent, just use emcall */
            int simState = manager.getSimState();
            if (TelephonyManager.SIM_STATE_ABSENT == simState) {
                telView.setVisibility(View.VISIBLE);
                simView.setVisibility(View.VISIBLE);
                telView.setOnClickListener(this);
            } else {
                telView.setVisibility(View.GONE);
                simView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An incoming ringing call closes the lock screen. The listener is registered in onResume and
     * removed in onStop.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    break;
            }
        }
    };
    /**
     * While a lock instance is registered, every key event is consumed; once sInst is null, keys
     * get default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (LockActivity.sInst == null)
            return super.dispatchKeyEvent(event);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (LockActivity.sInst == null)
            return super.onKeyDown(keyCode, event);

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (LockActivity.sInst == null)
            return super.onKeyUp(keyCode, event);
        return true;
    }

    /**
     * Unregisters the receiver, stops the clock, and drops the background. It then removes the
     * overlay window if one was added. Only the registered instance clears sInst, broadcasts
     * lock-off, sets sIsFromLock and calls the subclass hook.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mReceiver != null){
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mNotiPage != null) {
            mNotiPage.stopTime();
        }
        if (mRootView != null) {
            if (Build.VERSION.SDK_INT < 16) {
                mRootView.setBackgroundDrawable(null);
            } else {
                mRootView.setBackground(null);
            }
            if (mWindowManager != null) {
                mWindowManager.removeView(mRootView);
            }
        }
        BlurUtils.BlurManager.get().clear();
        LogUtils.LOGD("lock destory  " + (this == sInst));
        if (this == sInst) {
            sInst = null;
            Intent in = new Intent("sKeyLockIsOff");
            sendBroadcast(in);
            sIsFromLock = true;
            doDestory();
        }
    }
    /**
     * Empty hook that subclasses can fill; it runs only when the registered instance is destroyed.
     */
    protected void doDestory() {

    }
	/**
	 * Requires mNotiPage, which exists only after onCreate built the UI.
	 */
	public void updateCharge() {
		mNotiPage.updateCharge();
	}

	public void updateTime() {
		mNotiPage.startTime();
	}

    /**
     * Restarts the clock and charge display, ends any touch state on the notification page, and
     * starts listening for calls; all of this is skipped when no lock instance is registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sInst != null) {
            this.updateTime();
            this.updateCharge();
            mNotiPage.onTouchUp();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Reverses onResume: marks the notification page touched, stops the clock and stops call
     * listening.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.LOGD("lock pause");
        if (sInst != null) {
            mNotiPage.onTouchDown();
            mNotiPage.stopTime();
            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Below API 14 the keyguard window type is set here instead, under the same condition as in
     * onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < 14 && !Utils.isSysLocked() && !fullScreen) {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
    }
	/**
	 * Starts image capture in a new task that is kept out of recents; any failure to start it is
	 * ignored.
	 */
	private void launchCamera() {
        try {
        	Intent intent = new Intent();
        	intent.setAction("android.media.action.IMAGE_CAPTURE");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
        } catch (Exception e) {
        }
	}

	/**
	 * Handles the emergency call view, the camera view and the notification rows; most of these
	 * paths end by calling finish().
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.tv_tel == viewId) {
			try {
	            	// Tries the emergency dialer component first and falls back to ACTION_DIAL.
	            	// The lock closes only after a successful launch; if both launches fail, it
	            	// stays shown.
	            	ComponentName comp = new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer");
	                Intent intent = new Intent();
	                intent.setComponent(comp);
	                startActivity(intent);
	                finish();
			}  catch (Exception e) {
	    		try {
		            Intent i = new Intent(Intent.ACTION_DIAL);
		            startActivity(i);
		            finish();
	    		} catch (Exception ee) {
	    		}
			}
		} else if (R.id.tv_camera == viewId){
            int passType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
            // With a gesture or password lock, the camera does not bypass the check; the pager
            // moves to page 2, which holds the unlock view.
            if (passType == SPUtils.sGestureUnlock || passType == SPUtils.sPassUnlock) {
                mViewPager.setCurrentItem(2);
            } else {
                launchCamera();
                finish();
            }
        } else if (R.id.noti_container0 == viewId
                    || R.id.noti_container1 == viewId
                    || R.id.noti_container3 == viewId
                    || R.id.noti_container2 == viewId
                    || R.id.noti_container4 == viewId
                    || R.id.noti_container5 == viewId) {
            
            int passType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
            // A secured lock goes to the unlock page instead of opening the notification, and
            // leaves the list unchanged.
            if (passType == SPUtils.sGestureUnlock || passType == SPUtils.sPassUnlock) {
                mViewPager.setCurrentItem(2);
                return;
            }
            // Maps the clicked row's id to its index, which is also the index of its entry in
            // sNotificationList.
            int idx = 0;
            if (R.id.noti_container0 == viewId) {
                idx = 0;
            } else if (R.id.noti_container1 == viewId) {
                idx = 1;
            } else if (R.id.noti_container2 == viewId) {
                idx = 2;
            } else if (R.id.noti_container3 == viewId) {
                idx = 3;
            } else if (R.id.noti_container4 == viewId) {
                idx = 4;
            } else if (R.id.noti_container5 == viewId) {
                idx = 5;
            }
            // The entry is removed by index before the PendingIntent is sent; the view's tag still
            // holds the NotificationInfo, so it can be read afterwards. Send failures are ignored,
            // and the lock closes either way.
            BaseNotificationService.sNotificationList.remove(idx);
            BaseNotificationService.sNotificationIdx--;
            try {
                NotificationInfo info = (NotificationInfo)v.getTag();
                if (info.pi != null) {
                    info.pi.send(0);
                }
            } catch (Exception e) {
            }
            finish();
        }
	}
    /**
     * Created in onCreate; null if onCreate finished early.
     */
    public LockNotiPage mNotiPage;
    /**
     * The six notification rows, indexed like sNotificationList.
     */
    private View[] mNotificationViews;
}
