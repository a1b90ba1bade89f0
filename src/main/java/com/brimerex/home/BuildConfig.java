package com.brimerex.home;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
