/*
 * Screen that sets or changes the unlock PIN by hosting a PassObject keypad. The keypad starts at
 * enter_old_pass when a valid four-digit PIN is already stored under PIN unlock, and at
 * enter_new_pass otherwise. onPassOk then saves the PIN, switches the lock type to PIN unlock,
 * logs an analytics event and closes the screen.
 */
package com.brimerex.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.brimerex.R;
import com.brimerex.UmengBaseActivity;

public class PassSettingActivity extends UmengBaseActivity implements PassObject.PassListener {

  private PassObject mPassObject;
  private View mMView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int type = SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock);
    String pass = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
    PassObject.Steps step;
    // Uses the same validity rule as PassObject.done: the type must be sPassUnlock and the PIN
    // must have four characters.
    if ((type == SPUtils.sPassUnlock) && !TextUtils.isEmpty(pass) && pass.length() == 4) {
      step = PassObject.Steps.enter_old_pass;
    } else {
      step = PassObject.Steps.enter_new_pass;
    }

    setContentView(R.layout.setting_pass);
    // This activity is both the context and the listener, so onPassOk runs only once the keypad
    // flow completes.
    mPassObject = new PassObject(this, step, this);
    FrameLayout fl = (FrameLayout) findViewById(R.id.main_container);
    View passView = mPassObject.getMainView();
    fl.addView(passView);
    passView.setBackgroundColor(0xff5b5b5b);

    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  public void onPassOk(String pass) {
    SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
    SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), pass);
    Utils.toast(R.string.setting_saved);
    MobclickAgent.onEvent(this, SPUtils.SPKey.pass_type.name(), getString(R.string.pass_unlock));
    finish();
  }
}
