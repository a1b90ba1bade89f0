package com.brimerex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.brimerex.Global;
import com.brimerex.TheApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherManager {

	public static final String ACTION_WEATHER = "com.brimerex.ACTION_WEATHER";
	private static final String BD_AK = "YOUR_BAIDU_AK";
	public static WeatherManager sInst;
	private WeatherInfo mInfo;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			// Connectivity broadcasts reach this receiver too but take no action here.
			if ("com.brimerex.ACTION_LOCATION_CHANGED".equals(act)) {
				getInfo();
			}
		}
	};

	private WeatherManager() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(TheApp.sInst);
		lbm.registerReceiver(mReceiver, new IntentFilter("com.brimerex.ACTION_LOCATION_CHANGED"));
		TheApp.sInst.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The first call creates the instance and registers both receivers. There is no locking, so
	 * all calls must come from one thread.
	 */
	public static WeatherManager get() {
		if (sInst == null) {
			sInst = new WeatherManager();
		}
		return sInst;
	}

	/**
	 * Returns cached data younger than 4 hours (14,400,000 ms), or null. A timestamp in the future
	 * counts as expired. On a miss, this either starts locating, and the location broadcast calls
	 * back here, or fetches in the background and announces the result with ACTION_WEATHER.
	 */
	public WeatherInfo getInfo() {
		WeatherInfo info = null;
		long now = System.currentTimeMillis();
		if (mInfo != null && mInfo.timestamp <= now && (now - mInfo.timestamp) <= (4 * 60 * 60 * 1000)) {
			info = mInfo;
		} else {
			mInfo = null;
			final BDLocation loc = BaiduLocationUtil.get().getLocation();
			if (loc == null) {
				BaiduLocationUtil.get().beginLocate();
			} else {
				Global.sThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						getBDWeather();
					}

					// Returns the whole response body and logs both the URL and the body.
					String getURLString(String s) throws Exception {
						URL url = new URL(s);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Bytes are decoded once at the end, so a character split across two reads
						// stays whole.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						try {
							conn.connect();
							InputStream in = conn.getInputStream();
							byte[] buf = new byte[1024];
							int read;
							while ((read = in.read(buf)) > 0) {
								out.write(buf, 0, read);
							}
							in.close();
						} finally {
							conn.disconnect();
						}
						String ret = out.toString();
						LogUtils.d(s + " -> " + ret);
						return ret;
					}

					public void getBDWeather() {
						try {
							LogUtils.LOGD("Get weather...");
							String city = loc.getCity();
							String s = "http://api.map.baidu.com/telematics/v3/weather?output=json&ak=" + BD_AK;
							if (city != null) {
								s += "&location=" + URLEncoder.encode(city);
							} else {
								// The fallback location is "longitude,latitude", in that order.
								s += "&location=" + loc.getLongitude() + "," + loc.getLatitude();
							}
							String ret = getURLString(s);
							JSONObject json = new JSONObject(ret);
							// Only error 0 replaces mInfo. Exceptions are logged. A half-filled
							// mInfo keeps timestamp 0, which getInfo treats as expired.
							if (json.getInt("error") == 0) {
								JSONArray jarr = json.getJSONArray("results");
								mInfo = new WeatherInfo();
								mInfo.desp1 = city;
								if (jarr.length() > 0) {
									json = jarr.getJSONObject(0);
									mInfo.pm25 = json.getInt("pm25");
									if (json.has("weather_data")) {
										json = json.getJSONArray("weather_data").getJSONObject(0);
										String w = json.optString("weather");
										String t = json.optString("temperature");
										mInfo.weather = w;
										// For t "20~25" and pm25 80 this gives "20~25 pm2.5 80"; a
										// pm25 of 0 or less adds nothing.
										mInfo.temp = t + (mInfo.pm25 > 0 ? " pm2.5 " + mInfo.pm25 : "");
										mInfo.desp2 = w + " " + t;
									}
								} else {
									mInfo.desp2 = "";
								}
								mInfo.timestamp = System.currentTimeMillis();
								Intent i = new Intent(ACTION_WEATHER);
								LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(TheApp.sInst);
								lbm.sendBroadcast(i);
							}
						} catch (Exception e) {
							LogUtils.e(e);
						}
					}

					// No error-code check here: any parseable reply with a weatherData array
					// replaces mInfo and broadcasts.
					public void getTCLWeather() {
						try {
							LogUtils.LOGD("Get weather...");
							String city = loc.getCity();
							String s = "http://launcher.tclclouds.com/weatherquery/weather/query?";
							if (city != null) {
								s += "city=" + URLEncoder.encode(city);
							} else {
								s += "city=" + loc.getLongitude() + "," + loc.getLatitude();
							}
							String ret = getURLString(s);
							JSONObject json = new JSONObject(ret);
							JSONArray jarr = json.getJSONArray("weatherData");
							mInfo = new WeatherInfo();
							mInfo.desp1 = city;
							if (jarr.length() > 0) {
								json = jarr.getJSONObject(0);
								mInfo.weather = json.optString("weather");
								mInfo.temp = json.optString("temperature");
								mInfo.desp2 = json.optString("weather") + " "
										+ json.optString("temperature");
							} else {
								mInfo.desp2 = "";
							}
							mInfo.timestamp = System.currentTimeMillis();
							Intent i = new Intent(ACTION_WEATHER);
							LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(TheApp.sInst);
							lbm.sendBroadcast(i);
						} catch (Exception e) {
							LogUtils.e(e);
						}
					}
				});
			}
		}
		return info;
	}

	public static class WeatherInfo implements Serializable {
		/**
		 * -1 means no PM2.5 value was read. timestamp stays 0 until a fetch completes.
		 */
		public int pm25 = -1;
		public String weather;
		public String temp;
		public String desp1;
		public String desp2;
		public long timestamp;
	}
}
