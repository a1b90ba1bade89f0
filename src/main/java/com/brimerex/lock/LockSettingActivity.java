/*
 * Shows the lock settings screen from the setting_lock layout and gives its root view to a
 * LockSettingObject, which binds every control to the stored preferences.
 */
package com.brimerex.lock;

import android.os.Bundle;

import com.brimerex.R;
import com.brimerex.UmengBaseActivity;

public class LockSettingActivity extends UmengBaseActivity {
    private LockSettingObject lockObj;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lock);

        lockObj = new LockSettingObject(findViewById(R.id.root));
    }
}
