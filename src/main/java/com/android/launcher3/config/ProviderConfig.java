/*
 * Holds one constant, the authority string for the content provider.
 */
package com.android.launcher3.config;

public class ProviderConfig {
	public static final String AUTHORITY="com.zchu.launcher.settings";
}
