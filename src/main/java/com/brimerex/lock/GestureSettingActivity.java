/*
 * Screen that sets a gesture unlock password step by step, driven by gesture-finish callbacks. If
 * a gesture password is stored, the user must first redraw it; then the new gesture is drawn
 * twice, and only a matching pair is saved to preferences together with the gesture unlock type.
 * mStep holds the current step and updateTip shows its prompt.
 */
package com.brimerex.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brimerex.R;
import com.brimerex.UmengBaseActivity;
import com.brimerex.lock.guesture.GestureLockView;
import com.brimerex.utils.LogUtils;

public class GestureSettingActivity extends UmengBaseActivity implements GestureLockView.OnGestureFinishListener
{
    /**
     * Step values for mStep; the initial 0 matches none, and any unknown step makes updateTip or
     * OnGestureFinish log it and close the screen.
     */
    private static final int sStepOrig = 1;
    private static final int sStepNew = 2;
    private static final int sStepNew2 = 3;
    
    private int mStep = 0;
    
    private GestureLockView mGesView;
    /**
     * First entry of the new gesture, held until the second entry is compared with it.
     */
    private String mTmpPass;
    private TextView mTVTip;

    private void updateTip()
    {
        if (mStep == sStepOrig)
        {
            mTVTip.setText(R.string.gesture_tip_orig);
        } else if (sStepNew == mStep)
        {
            mTVTip.setText(R.string.gesture_tip_new);
        } else if (sStepNew2 == mStep)
        {
            mTVTip.setText(R.string.gesture_tip_new2);
        } else
        {
            LogUtils.w("bad status: " + mStep);
            finish();
            return;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_gesture);

        View.OnClickListener click = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                if (R.id.iv_back == id)
                {
                    finish();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(click);

        mGesView = (GestureLockView) this.findViewById(R.id.guesture_view);
        mGesView.setOnGestureFinishListener(this);
        mTVTip = (TextView) this.findViewById(R.id.tv_tip);

        // 密码类型：1 为默认，2 为手势
        int type = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
        String pass = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
        // The old gesture is checked only when the stored type is gesture and a password string
        // exists; otherwise the flow starts at the new gesture.
        if(type == SPUtils.sGestureUnlock && !TextUtils.isEmpty(pass))
        {
            mStep = sStepOrig;
        }
        else
        {
            mStep = sStepNew;
        }
        
        updateTip();
    }
    
    @Override
    public void OnGestureFinish(String result)
    {
        if(mStep == sStepOrig)//输入原密码
        {
            String pass = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
            if(result.equals(pass))
            {
                mStep = sStepNew;
                updateTip();
                mGesView.reset();
            }
            else
            {
                // A wrong old gesture keeps the step and clears the drawing so the user can retry.
                mGesView.reset();
                mTVTip.setText(R.string.gesture_tip_bad_orig);
            }
        }
        else if(mStep == sStepNew)//第一次输入新密码
        {
            // Gestures shorter than four characters are rejected and the step stays the same.
            if(result.length() < 4)
            {
                mGesView.reset();
                mTVTip.setText(R.string.gesture_tip_bad_new);
            }
            else
            {
                mTmpPass = result;
                mStep = sStepNew2;
                updateTip();
                mGesView.reset();
            }
        }
        else if(mStep == sStepNew2)//第二次输入新密码
        {
            
            // A match saves password and type, logs an analytics event and closes; a mismatch
            // drops the first entry and returns to the first new-gesture step, showing the
            // mismatch tip instead of calling updateTip.
            if(result.equals(mTmpPass))
            {
                SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), result);
                SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sGestureUnlock);
                Utils.toast(R.string.setting_saved);
                MobclickAgent.onEvent(this, SPUtils.SPKey.pass_type.name(), getString(R.string.gesture_unlock));
                finish();
            }
            else
            {
                mTmpPass = null;
                mStep = sStepNew;
                mTVTip.setText(R.string.gesture_tip_bad_new2);
                mGesView.reset();
            }
        }
        else
        {
            LogUtils.w("bad status: " + mStep);
            finish();
            return;
        }
    }

}
