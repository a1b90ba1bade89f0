package com.brimerex.beans;

/**
 * Shared constants only; never instantiated.
 */
public class SyncUtils
{
    /**
     * 进度显示时间
     */
    public static final int sProgressTime = 1500;

    /**
     * 类型分隔字符
     */
    public static final char sTypeDivChar = '~';
}
