/*
 * Drives the lock screen's clock and info panel: a four-image digit clock with a date line, a pair
 * of left-hand texts showing the lunar date, weather, a custom string or nothing, a charge line,
 * and swipe arrows with a shine animation. The constructor binds views, starts the shine and runs
 * checkTime, which sets visibility from the show_time and show_left_type preferences. startTime
 * then paints the clock through mTimeTask, which reposts itself on the shared TheApp.sHandler each
 * minute until stopTime removes it. It fills the left texts only if checkTime left them visible.
 * updateCharge reads the static LockService.sChargeInfo.
 */
package com.brimerex.lock;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.utils.Lunar;
import com.brimerex.utils.WeatherManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LockNotiPage {
    /**
     * Indexed by digit value, so a character c picks sDigits[c - '0']; for example '7' selects
     * time7.
     */
    private static final int[] sDigits = { R.drawable.time0, R.drawable.time1, R.drawable.time2,
            R.drawable.time3, R.drawable.time4, R.drawable.time5,
            R.drawable.time6, R.drawable.time7, R.drawable.time8,
            R.drawable.time9 };

    private View mTopContainer;

    private TextView mTVTime2;
    private ImageView mIVLeftArrow, mIVRightArrow;
    private TextView mTVCharge;
    private TextView mTVLunar;
    private TextView mTVLunar2;
    private ImageView mIVTimes[];
    private ImageView mIVTimeDot;
    private View mRoot;
    private View mTimeDividerView;
    private ShineObject mShineObject;
    /**
     * Expects txt to hold at least four digit characters, one per image in mIVTimes; null blanks
     * all four digits and the colon image.
     */
    private void setTime(String txt) {
        if(txt == null) {
            for (ImageView iv : mIVTimes) {
                iv.setImageDrawable(null);
            }
            mIVTimeDot.setImageDrawable(null);
            return;
        }

        for(int i=0;i<4;i++) {
            char c = txt.charAt(i);
            int idx = c-'0';
            ImageView iv = mIVTimes[i];
            iv.setImageResource(sDigits[idx]);
        }
        mIVTimeDot.setImageResource(R.drawable.digit_col);
    }
    private Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            // Drops any copy already queued, so each run leaves at most one pending post, even
            // when startTime calls run() while one is waiting.
            TheApp.sHandler.removeCallbacks(this);

            boolean showTime = SPUtils.get().getBool(SPUtils.SPKey.show_time.name(), true);
            if(!showTime) {
                setTime(null);
                mTVTime2.setText(null);
                return;
            }

            Calendar c = Calendar.getInstance();
            int h = c.get(Calendar.HOUR_OF_DAY);
            // Hours and minutes are zero-padded to two digits each, so 9:05 becomes "0905",
            // filling the four digit slots in order.
            String time = String.format(Locale.US, "%02d%02d", h, c.get(Calendar.MINUTE));
            setTime(time);
            Date date = new Date();
            // The date line shows year/month/day, the weekday name and the AM/PM marker, formatted
            // with the device's default locale.
            SimpleDateFormat dateFm = new SimpleDateFormat("yyyy/MM/dd EEEE a");
            mTVTime2.setText(dateFm.format(date));

            // Delay trace: at second 42 the next run is (60 - 42) * 1000 = 18000 ms later.
            int second = c.get(Calendar.SECOND);
            // run again at the start of the next minute
            TheApp.sHandler.postDelayed(this, (60- second)* 1000);
        }
    };

    /**
     * Every view is looked up once here and kept for the page's lifetime; the other methods call
     * into these fields directly.
     */
    public LockNotiPage(View root){
        mRoot = root;
        mTimeDividerView = root.findViewById(R.id.view_top_line);

        mTopContainer = root.findViewById(R.id.top_container);
        mShineObject = new ShineObject(root.findViewById(R.id.shine_container));
        mIVLeftArrow = (ImageView) root.findViewById(R.id.iv_left_arrow);
        mIVRightArrow = (ImageView) root.findViewById(R.id.iv_right_arrow);
        mShineObject.start();
        mIVTimes = new ImageView[]{
                (ImageView)root.findViewById(R.id.iv_time1)
                ,(ImageView)root.findViewById(R.id.iv_time2)
                ,(ImageView)root.findViewById(R.id.iv_time3)
                ,(ImageView)root.findViewById(R.id.iv_time4)
        };
        mIVTimeDot = (ImageView) root.findViewById(R.id.iv_time_dot);
        mTVTime2 = (TextView) root.findViewById(R.id.tv_time2);
        mTVCharge = (TextView) root.findViewById(R.id.tv_charge);
        mTVLunar = (TextView) root.findViewById(R.id.tv_time_lunar);
        mTVLunar2 = (TextView) root.findViewById(R.id.tv_time_lunar2);
        // The clock digits are images, so the asset font only applies to the date line and the two
        // left texts.
        Typeface typeFace = Typeface
                .createFromAsset(root.getContext().getAssets(), "fonts/rns_camelia.ttf");
        mTVTime2.setTypeface(typeFace);
        mTVLunar.setTypeface(typeFace);
        mTVLunar2.setTypeface(typeFace);
        // Must run before startTime, which decides whether to fill the left texts from the
        // mTVLunar visibility set here.
        checkTime();
    }

    /**
     * The divider shows only when both the time and a left type are on; with show_time false and
     * weather selected it stays invisible, because the showTime guard in the else branch skips it.
     */
    void checkTime(){
        boolean showTime = SPUtils.get().getBool(SPUtils.SPKey.show_time.name(), true);
        // 1:lunar 2:weather 3:customize 4:nothing
        int leftType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        if(!showTime) {
            mTimeDividerView.setVisibility(View.INVISIBLE);
        }

        if(leftType == SPUtils.sShowNone) {
            // invisible
            mTVLunar.setVisibility(View.INVISIBLE);
            mTVLunar2.setVisibility(View.INVISIBLE);
            mTimeDividerView.setVisibility(View.INVISIBLE);
        }else{
            // visible
            mTVLunar.setVisibility(View.VISIBLE);
            mTVLunar2.setVisibility(View.VISIBLE);
            if(showTime) {
                mTimeDividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While a finger is down the shine stops and both arrows appear; onTouchUp reverses this,
     * showing the shine and removing the arrows from layout with GONE.
     */
    public void onTouchDown() {
        mShineObject.stop(true);
        mIVLeftArrow.setVisibility(View.VISIBLE);
        mIVRightArrow.setVisibility(View.VISIBLE);
    }

    public void onTouchUp(){
        mShineObject.show();
        mIVLeftArrow.setVisibility(View.GONE);
        mIVRightArrow.setVisibility(View.GONE);
    }

    void updateCharge(){
        LockService.ChargeInfo ci = LockService.sChargeInfo;
        if(!ci.isCharging) {
            mTVCharge.setText(null);
            return;
        }
        // A progress of exactly 100 uses a fixed string; any other value fills the format, so 57
        // gives fmt_charge_progress2 formatted with 57.
        mTVCharge.setText(ci.chargeProgress == 100 ? TheApp.sInst.getString(R.string.fmt_charge_progress3): String.format(TheApp.sInst
                .getString(R.string.fmt_charge_progress2), ci.chargeProgress));
    }
    /**
     * run() is called directly so the clock paints at once and schedules the next minute itself.
     */
    protected void startTime(){
        mTimeTask.run();
        if(mTVLunar.getVisibility() == View.VISIBLE) {
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DATE);
            // 1:lunar 2:weather 3:customize 4:nothing
            int showType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
            if(showType == SPUtils.sShowLunar){
                Lunar lunar = new Lunar(System.currentTimeMillis());
                mTVLunar.setText(lunar.getLunarMonthString()+"月"+ lunar
                        .getLunarDayString()+"日");
                mTVLunar2.setText(lunar.getTermString());
            }else if(showType == SPUtils.sShowCustomize) {
                String cust = SPUtils.get().getString(SPUtils.SPKey.customize_string.name());
                String s1, s2 = null;
                // Custom text splits into two lines at seven characters: a 10-character string
                // gives 7 characters, then 3; seven or fewer leaves the second line empty.
                if (cust.length() <= 7) {
                    s1 = cust;
                } else {
                    s1 = cust.substring(0, 7);
                    s2 = cust.substring(7);
                }
                mTVLunar.setText(s1);
                mTVLunar2.setText(s2);
            }else if(showType == SPUtils.sShowWeather) {
                WeatherManager.WeatherInfo wi = WeatherManager.get().getInfo();
                if(wi != null){
                    mTVLunar.setText(wi.desp1);
                    mTVLunar2.setText(wi.desp2);
                }else{
                    // Until weather info is available, the second line shows a placeholder and the
                    // first is blank.
                    mTVLunar2.setText(R.string.getting_weather);
                    mTVLunar.setText(null);
                }
            }else{ // 4, none
                mTVLunar.setText(null);
                mTVLunar2.setText(null);
            }
        }
    }
    /**
     * Removes only the pending clock repost; without this call mTimeTask keeps reposting itself on
     * the shared handler every minute.
     */
    protected void stopTime(){
        TheApp.sHandler.removeCallbacks(mTimeTask);
    }
}
