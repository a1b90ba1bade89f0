package com.brimerex;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's activities report their pages to the analytics agent.
 */
public class UmengBaseActivity extends Activity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
