/*
 * Holds an update check reply: the version to compare and apkUrl, the address of the package, as a
 * plain string.
 */
package com.milelix.recovery.bean;

public class VersionUpdateBean {

    /**
     * Compared with the installed versionCode.
     */
    private int version;
    private String apkUrl;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
