package com.ralrobex.memory.booster.pro.bean;

/**
 * One app, installed or backed up: what AppHelper reads from the package manager or an apk file,
 * and what the apps and backup tables store.
 */
public class AppBean {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    /**
     * Where the apk file lies; size and lastModified describe that file.
     */
    public String apkPath;
    /** Size of the apk in bytes, and the same size formatted for display. */
    public long size;
    public String sizeText;
    /** Last change of the apk in milliseconds, and the same time formatted as a date. */
    public long lastModified;
    public String lastModifiedText;
    /** 2: system app, 1: user app, 0: this app. */
    public int appType;
}
