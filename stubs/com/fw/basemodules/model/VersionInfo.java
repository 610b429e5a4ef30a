// Replaces the maker's com.fw.basemodules.model.VersionInfo: a newer app version as the update server describes it.
package com.fw.basemodules.model;

public final class VersionInfo {
    public String versionName;
    public int versionCode;
    public String changes;
    public String sizeText;
    public String cancelText;
    public String apkUrl;
    public boolean downloaded;
}
