package com.transsion.sdk.oneid.data;

/**
 * One app that read the OneID: its package, when it first and last read it, and how often.
 */
public class AppIdInfo {
    public String packageName;
    public long firstTime;
    public long lastTime;
    public int count;
}
