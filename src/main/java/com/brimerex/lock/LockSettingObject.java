/*
 * Binds the lock settings screen to SPUtils preferences: plain switches write booleans, the unlock
 * switch and left-info switch write pass_type and show_left_type, and rows and radio buttons pick
 * the unlock method and left info. mOldUnlockType and mOldLeftType remember the value in force
 * before a switch stored "none", so turning that switch back on restores it. The constructor sets
 * the plain switches before attaching the shared listener, so their initial states are not written
 * back. sw_lock_type and sw_lock_more get the listener first, so their initial setChecked fires it
 * whenever the state differs from the layout's. Clicks on rows and radio buttons go through
 * onClick.
 */
package com.brimerex.lock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.umeng.analytics.MobclickAgent;
import com.brimerex.R;
import com.brimerex.TheApp;
import com.brimerex.ui.CustmizedDialog;

public class LockSettingObject implements View.OnClickListener {
    /**
     * The hosting activity, taken from root's context; used to finish the screen, start
     * sub-settings and send analytics events.
     */
    private final Activity act;
    private RadioButton[] mRBBtns;
    /**
     * Values to restore when the unlock or left-info switch is turned back on; a none value is
     * swapped for slide unlock or weather before it is written back.
     */
    private int mOldUnlockType, mOldLeftType;

    /**
     * Mirrors show_left_type into the three radio buttons by hand, one checked and two cleared;
     * for sShowNone or an unknown value the buttons are left as they are.
     */
    private void checkLeft(){
        int leftType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        if(leftType == SPUtils.sShowLunar) {
            mRBBtns[0].setChecked(true);
            mRBBtns[1].setChecked(false);
            mRBBtns[2].setChecked(false);
        } else if(SPUtils.sShowWeather == leftType) {
            mRBBtns[0].setChecked(false);
            mRBBtns[1].setChecked(true);
            mRBBtns[2].setChecked(false);
        }else if(SPUtils.sShowCustomize == leftType) {
            mRBBtns[0].setChecked(false);
            mRBBtns[1].setChecked(false);
            mRBBtns[2].setChecked(true);
        }
    }
    public LockSettingObject(final View root) {
        this.act = (Activity) root.getContext();
        mOldUnlockType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
        mOldLeftType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        // A none unlock type is replaced by slide, so re-enabling the lock switch never restores
        // none.
        if(mOldUnlockType == SPUtils.sNoneUnlock) mOldUnlockType = SPUtils.sSlideUnlock;
        int[] viewIds = { R.id.iv_back, R.id.slide_container, R.id.gesture_container, R.id.pass_container};
        for(int id : viewIds) {
            View v = root.findViewById(id);
            // Ids missing from the layout are skipped instead of failing.
            if(v != null) {
                v.setOnClickListener(this);
            }
        }
        mRBBtns = new RadioButton[]{
                (RadioButton)root.findViewById(R.id.sw_lunar),
                (RadioButton)root.findViewById(R.id.sw_weather),
                (RadioButton)root.findViewById(R.id.sw_customize)
        };

        for(RadioButton rb : mRBBtns) {
            rb.setOnClickListener(this);
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                String key = null;
                int buttonViewId = buttonView.getId();
                // Turning this off saves the current left type and stores 4. Turning it on
                // restores the saved type, with 4 replaced by weather (2), the default.
                if (R.id.sw_lock_more == buttonViewId){
                    int[] actives = new int[]{
                            R.id.lunar_container,
                            R.id.weather_container,
                            R.id.customize_container
                    };
                    for(int id : actives) {
                        root.findViewById(id).setEnabled(isChecked);
                    }
                    // The radio buttons are disabled together with their containers, so no left
                    // type can be picked while the feature is off.
                    for(View v : mRBBtns) {
                        v.setEnabled(isChecked);
                    }
                    if(!isChecked) {
                        mOldLeftType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
                        SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowNone);
                    }else {
                        if(mOldLeftType == SPUtils.sShowNone) mOldLeftType = SPUtils.sShowWeather;
                        SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), mOldLeftType);
                    }
                    // Refreshes the radio buttons to the value just written; after turning off,
                    // the none value leaves them unchanged.
                    checkLeft();
                }else if (R.id.sw_auto_paper == buttonViewId) {
                    key = SPUtils.SPKey.auto_wall_paper.name();
                }else if(R.id.sw_lock_show_noti == buttonViewId){
                    key = SPUtils.SPKey.show_noti.name();
                }else if(R.id.sw_lock_statubar == buttonViewId) {
                    key = SPUtils.SPKey.show_statusbar.name();
                }else if(R.id.sw_lock_show_time == buttonViewId) {
                    key = SPUtils.SPKey.show_time.name();
                }else if (R.id.sw_lock_type == buttonViewId) {
                    // Turning off saves the current unlock type, with none swapped for slide, then
                    // stores none; turning on writes the saved type back.
                    if (!isChecked) {
                        mOldUnlockType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
                        if(mOldUnlockType == SPUtils.sNoneUnlock) mOldUnlockType = SPUtils.sSlideUnlock;
                        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sNoneUnlock); // 没有解锁密码
                    } else {
                        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), mOldUnlockType);
                    }
                    for (int id : new int[]{ R.id.slide_container, R.id.gesture_container, R.id.pass_container }) {
                        root.findViewById(id).setEnabled(isChecked);
                    }
                    // Returns here so the generic boolean write below is skipped, since pass_type
                    // was already written as an int.
                    TheApp.sInst.checkLockKey();
                    return;
                }
                // Only the four plain switches set key; the left-info switch leaves it null and
                // writes nothing more here.
                if(key != null){
                    SPUtils.get().setBool(key, isChecked);
                }
            }
        };
        CompoundButton cbw = (CompoundButton)root.findViewById(R.id.sw_lock_show_noti);
        cbw.setChecked(SPUtils.get().getBool(SPUtils.SPKey.show_noti.name(), true));

        cbw = (CompoundButton)root.findViewById(R.id.sw_lock_statubar);
        // The status bar switch defaults to off, while the other three plain switches default to
        // on.
        cbw.setChecked(SPUtils.get().getBool(SPUtils.SPKey.show_statusbar.name(), false));

        cbw = (CompoundButton)root.findViewById(R.id.sw_lock_show_time);
        cbw.setChecked(SPUtils.get().getBool(SPUtils.SPKey.show_time.name(), true));

        cbw = (CompoundButton)root.findViewById(R.id.sw_auto_paper);
        cbw.setChecked(SPUtils.get().getBool(SPUtils.SPKey.auto_wall_paper.name(), true));


        for(int id : new int[]{ R.id.sw_lock_more,
                R.id.sw_lock_show_noti,
                R.id.sw_lock_statubar,
                R.id.sw_lock_show_time,
                R.id.sw_auto_paper
        }){
            CompoundButton cb = (CompoundButton)root.findViewById(id);
            cb.setOnCheckedChangeListener(listener);
        }

        int lockType = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
        cbw = (CompoundButton) root.findViewById(R.id.sw_lock_type);
        cbw.setOnCheckedChangeListener(listener);
        // Any stored unlock type other than none counts as on, and the three method rows are
        // enabled to match.
        boolean isChecked = lockType != SPUtils.sNoneUnlock;
        cbw.setChecked(isChecked);
        for(int id : new int[]{ R.id.slide_container, R.id.gesture_container, R.id.pass_container }) {
            root.findViewById(id).setEnabled(isChecked);
        }

        // show_left_type decides sw_lock_more: none unchecks it, and any other value checks it
        // along with the matching radio button.
        int leftType = SPUtils.get().getInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
        if(leftType == SPUtils.sShowNone) {// 空
            CompoundButton cbs;
            cbs = (CompoundButton)root.findViewById(R.id.sw_lock_more);
            cbs.setChecked(false);
        }else{
            CompoundButton cbs;
            cbs = (CompoundButton)root.findViewById(R.id.sw_lock_more);
            cbs.setChecked(true);
            // sShowCustomize picks the customize button, sShowWeather the weather button, and any
            // other value falls back to lunar.
            final int resId = SPUtils.sShowCustomize == leftType ? R.id.sw_customize :
                    (SPUtils.sShowWeather == leftType ? R.id.sw_weather : R.id.sw_lunar);
            if(resId != 0) {
                cbs =(CompoundButton) root.findViewById(resId);
                cbs.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Choosing slide saves at once, shows a toast, records an analytics event named after the
        // pass_type key and closes the screen; gesture and password only open their own settings
        // activities.
        if (R.id.slide_container == id) {
            SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
            Utils.toast(R.string.setting_saved);
            MobclickAgent.onEvent(act, SPUtils.SPKey.pass_type.name(), act.getString(R.string.slide_unlock));
            act.finish();
        } else if(R.id.gesture_container == id){
            Intent i = new Intent();
            i.setClass(act, GestureSettingActivity.class);
            act.startActivity(i);
        }else if(R.id.pass_container == id){
            Intent i = new Intent();
            i.setClass(act, PassSettingActivity.class);
            act.startActivity(i);
        } else if(R.id.iv_back == id){
            act.finish();
        }else{
            // The three radio buttons are kept exclusive here by unchecking the other two; lunar
            // and weather store their type at once.
            if(id == R.id.sw_lunar || id == R.id.sw_weather || id == R.id.sw_customize) {
                RadioButton rb = (RadioButton)v;
                rb.setChecked(true);
                if(v == mRBBtns[0]){
                    mRBBtns[1].setChecked(false);
                    mRBBtns[2].setChecked(false);
                    SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowLunar);
                }else if(v == mRBBtns[1]){
                    mRBBtns[0].setChecked(false);
                    mRBBtns[2].setChecked(false);
                    SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowWeather);
                }else if(v == mRBBtns[2]){
                    mRBBtns[0].setChecked(false);
                    mRBBtns[1].setChecked(false);
                    // Picking customize stores no type here; it only opens CustmizedDialog.
                    CustmizedDialog d = new CustmizedDialog(act);
                    d.show();
                }
            }
        }
    }
}
