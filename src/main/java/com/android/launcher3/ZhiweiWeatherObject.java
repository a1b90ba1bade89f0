/*
 * Shows a home-screen panel with a four-digit clock drawn from digit images, a date line, and the
 * current city, temperature, weather text and weather icon. The constructor inflates the layout,
 * sizes the time row by screen density, fills the clock and weather, and registers for local
 * weather broadcasts. The clock keeps itself current by posting this object as a Runnable on
 * TheApp.sHandler to fire at the next minute; run and onResume repaint and post again. onStop
 * cancels that timer only, while onRemove also unregisters the receiver.
 */
package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.Global;
import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.WeatherManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 天气日历
 *
 */
public class ZhiweiWeatherObject extends BroadcastReceiver implements Runnable, ZhiweiUtils.ZhiweiObject {
	private View mMainView;
	/**
	 * Four digit images for HHMM, left to right; setTime writes one digit to each.
	 */
	private ImageView[] mIVTimes;
	private ImageView mIVWeather;
	private TextView mTVCity,mTVTemp,mTVWeather,mTVTime2;
	private View mTimeContainer;
	@Override
	public View getMainView() {
		return mMainView;
	}
	
	/**
	 * Shows the current time and weather, then listens for in-process "com.brimerex.ACTION_WEATHER"
	 * broadcasts until onRemove unregisters.
	 */
	public ZhiweiWeatherObject(Launcher launcher) {
		mMainView=launcher.mInflater.inflate(R.layout.weather_appwidget,null);
		mIVWeather= (ImageView) mMainView.findViewById(R.id.iv_weather);
		mIVWeather.setImageAlpha(200);
		mTimeContainer=mMainView.findViewById(com.brimerex.R.id.time_container);
		mIVTimes=new ImageView[]{
				(ImageView) mMainView.findViewById(R.id.iv_time1),
				(ImageView) mMainView.findViewById(R.id.iv_time2),
				(ImageView) mMainView.findViewById(R.id.iv_time3),
				(ImageView) mMainView.findViewById(R.id.iv_time4)
		};
		mIVWeather= (ImageView) mMainView.findViewById(R.id.iv_weather);
		mTVTemp= (TextView) mMainView.findViewById(R.id.tv_temp);
		mTVWeather= (TextView) mMainView.findViewById(R.id.tv_weather);
		mTVCity= (TextView) mMainView.findViewById(R.id.tv_city);
		mTVTime2= (TextView) mMainView.findViewById(R.id.tv_time2);

		// Screens above 200 dpi get a 45dp time row and the rest get 55dp, so at 240 dpi the row
		// is 45dp.
		if(Global.sDensityDpi>200){
			ViewGroup.LayoutParams lp=mTimeContainer.getLayoutParams();
			lp.height=BaseUtils.dip2px(45);
			mTimeContainer.setLayoutParams(lp);
		}else{
			ViewGroup.LayoutParams lp=mTimeContainer.getLayoutParams();
			lp.height=BaseUtils.dip2px(55);
			mTimeContainer.setLayoutParams(lp);
		}

		// Runs only after every view is found, because both updates write into them; updateTime
		// also posts the first minute refresh.
		updateTime();
		updateWeather();
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(LauncherApplication.sInst);
		lbm.registerReceiver(this,
				new IntentFilter("com.brimerex.ACTION_WEATHER"));
	}
	/**
	 * 获取天气预报
	 */
	private WeatherManager.WeatherInfo getWeather(){
		return WeatherManager.get().getInfo();
	}
	/**
	 * A null text shows 0000. Otherwise each of the first four characters must be a digit, since c
	 * - '0' indexes the drawable table: "0937" gives time0, time9, time3, time7. A shorter string
	 * or a non-digit throws.
	 */
	private void setTime(String txt){
		if(txt==null){
			mIVTimes[0].setImageResource(R.drawable.time0);
			mIVTimes[1].setImageResource(R.drawable.time0);
			mIVTimes[2].setImageResource(R.drawable.time0);
			mIVTimes[3].setImageResource(R.drawable.time0);
		}else{
			int[] timeids={
					R.drawable.time0,
					R.drawable.time1,
					R.drawable.time2,
					R.drawable.time3,
					R.drawable.time4,
					R.drawable.time5,
					R.drawable.time6,
					R.drawable.time7,
					R.drawable.time8,
					R.drawable.time9
			};
			for(int i=0;i<mIVTimes.length;i++){
				char c=txt.charAt(i);
				int idx=c-'0';
				mIVTimes[i].setImageResource(timeids[idx]);
			}
		}
	}

	public void updateWeather() {
		WeatherManager.WeatherInfo wi=getWeather();
		// If the info, city, temperature, weather text or the desp2 the icon is picked from is
		// missing, all fields are blanked and the icon is cleared.
		if(wi==null || wi.desp1==null || wi.temp==null || wi.weather==null || wi.desp2==null){
			mTVWeather.setText(null);
			mTVCity.setText(null);
			mTVTemp.setText(null);
			mIVWeather.setImageResource(0);
		}else{
			// Every occurrence of the character 市 is removed from the city text before it is
			// shown.
			mTVCity.setText(wi.desp1.replace("市",""));
			mTVTemp.setText(wi.temp);
			mTVWeather.setText(wi.weather);
			int iconId;
			// The first keyword found wins, so order matters: a desp2 holding both 雷 and 雨 gets
			// wea_leiyu because 雷 is tested first, and one holding none of the keywords gets
			// wea_def.
			if(wi.desp2.indexOf("冰雹")>=0){
				iconId=R.drawable.wea_bingbao;
			}else if(wi.desp2.indexOf("晴")>=0){
				iconId=R.drawable.wea_qing;
			}else if(wi.desp2.indexOf("多云")>=0)
				iconId=R.drawable.wea_duoyun;
			else if(wi.desp2.indexOf("雪")>=0)
				iconId=R.drawable.wea_xue;
			else if(wi.desp2.indexOf("阴")>=0)
				iconId=R.drawable.wea_yin;
			else if(wi.desp2.indexOf("雷")>=0)
				iconId=R.drawable.wea_leiyu;
			else if(wi.desp2.indexOf("雨")>=0)
				iconId=R.drawable.wea_yu;
			else if(wi.desp2.indexOf("霾")>=0 || wi.desp2.indexOf("沙")>=0)
				iconId=R.drawable.wea_sha;
			else if(wi.desp2.indexOf("雾")>=0)
				iconId=R.drawable.wea_wu;
			else
				iconId=R.drawable.wea_def;
			mIVWeather.setImageResource(iconId);
		}
	}
	
	private void updateTime(){
		Calendar c =Calendar.getInstance();
		int h=c.get(Calendar.HOUR_OF_DAY);
		// 24-hour time, zero-padded to four digits, e.g. 9:05 becomes "0905", one character per
		// digit image.
		String time=String.format("%02d%02d", h,c.get(Calendar.MINUTE));
		setTime(time);

		Date date=new Date();
		// Year/month/day, full weekday name and AM/PM marker, formatted in the default locale.
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy/MM/dd EEEE a");
		mTVTime2.setText(dateFm.format(date));
		
		// schedule the next refresh at the start of the next minute
		int second=c.get(Calendar.SECOND);
		// At second 42 this posts with an 18000 ms delay, so the refresh lands close to the minute
		// boundary.
		TheApp.sHandler.postDelayed(this, (60-second)*1000);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String act=intent.getAction();
		// The filter admits only this action, and the check makes sure no other action triggers a
		// refresh.
		if("com.brimerex.ACTION_WEATHER".equals(act)){
			updateWeather();
		}
	}

	@Override
	public void run() {
		// Drops any other pending post of this runnable, such as one added by onResume, so that
		// only the one updateTime posts next remains.
		TheApp.sHandler.removeCallbacks(this);
		updateTime();
	}
	
	@Override
	public void onRemove() {
		// Exceptions are swallowed; if unregistering throws, the removeCallbacks call after it is
		// skipped.
		try{
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(LauncherApplication.sInst);
			lbm.unregisterReceiver(this);
			TheApp.sHandler.removeCallbacks(this);
		}catch(Exception e){
		}
	}

	@Override
	public void onResume() {
		// Repaints both parts and restarts the minute timer that onStop cancelled.
		updateTime();
		updateWeather();
	}

	@Override
	public void onStop() {
		// Only the clock timer stops; the weather receiver stays registered until onRemove.
		TheApp.sHandler.removeCallbacks(this);
	}
}
