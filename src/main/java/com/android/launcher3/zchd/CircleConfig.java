/*
 * Keeps the circle alpha and three colors as one lazily loaded instance stored through FileUtils
 * under a fixed name. The first get() loads it, or creates defaults (alpha 72; green, red, blue)
 * and saves them at once. Field edits stay in memory until save().
 */
package com.android.launcher3.zchd;

import android.graphics.Color;

import com.brimerex.utils.FileUtils;

import java.io.Serializable;

public class CircleConfig implements Serializable {
	
	public static final String key_circle_cnt = "circle_cnt";// 0,没有; 1,第一个; 2,第二个;
	
	private static final String sFileName = "CircleConfig";
	
	public int alpha;// 透明度
	public int[] colors;// 三个颜色
	
	private static CircleConfig sInst;
	private CircleConfig() {
	}
	public void save() {
		FileUtils.saveObject(sFileName, this);
	}
	public static CircleConfig get() {
		if(sInst == null) {
			sInst = (CircleConfig) FileUtils.getObject(sFileName, CircleConfig.class);
			if(sInst == null) {
				// 创建缺省配置
				sInst = new CircleConfig();
				sInst.alpha = 72;
				sInst.colors = new int[]{Color.GREEN, Color.RED, Color.BLUE};
				
				sInst.save();
			}
		}
		
		return sInst;
	}
	
	/**
	 * Returns the instance's own array, so writes through it change the config.
	 */
	public int[] makeColor() {
		return colors;
	}
}
