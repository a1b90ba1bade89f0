/*
 * A title-less screen that inflates the home setting layout and hands its root view to
 * HomeSetting2Object, which wires every control; requestFeature runs before setContentView.
 */
package com.android.launcher3.zchd;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brimerex.UmengBaseActivity;
import com.brimerex.home.R;

public class HomeSetting2Activity extends UmengBaseActivity {
	private HomeSetting2Object setObj;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zhiwei_home_setting2);

		setObj = new HomeSetting2Object(findViewById(R.id.root));
	}

}
