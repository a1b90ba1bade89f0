package com.umeng.update;

/**
 * Stand-in for the Umeng update service's settings.
 */
public class UpdateConfig {
    public static void setDebug(boolean debug) {
    }
}
