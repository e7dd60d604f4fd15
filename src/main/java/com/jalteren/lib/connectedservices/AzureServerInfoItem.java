/*
 * Holds a protocol, base host, optional path and version set one at a time, and joins them into a
 * service URL the first time that URL is asked for.
 */
package com.jalteren.lib.connectedservices;

import android.text.TextUtils;

/**
 * Android service info (VersionId + URL pair) to fill
 * 
 */
public final class AzureServerInfoItem {

    // Android production azure URL
    private String infoAzureProductionUrl;
    private String infoAzureVersion;
    private String infoBaseAzureProductionUrl;
    private String infoProtocol;
    private String infoPath;

    public AzureServerInfoItem() {
    }

    public final void setProtocol(String protocol) {
        infoProtocol = protocol;
    }

    public String getInfoAzureVersion() {
        return infoAzureVersion;
    }

    public void setInfoAzureVersion(String infoAzureVersion) {
        this.infoAzureVersion = infoAzureVersion;
    }

    public String getInfoBaseAzureProductionUrl() {
        return infoBaseAzureProductionUrl;
    }

    public void setInfoBaseAzureProductionUrl(String infoBaseAzureProductionUrl) {
        this.infoBaseAzureProductionUrl = infoBaseAzureProductionUrl;
    }

    private String getAzureProductionUrl() {
        if (TextUtils.isEmpty(infoAzureProductionUrl)) {
            infoAzureProductionUrl = infoProtocol
                    + "://"
                    + infoBaseAzureProductionUrl
                    + "/"
                    + (TextUtils.isEmpty(infoPath) ? "" : infoPath + "/")
                    + infoAzureVersion;
        }
        return infoAzureProductionUrl;
    }

    public String getAzureUrl() {
        return getAzureProductionUrl();
    }

    public void setInfoPath(String infoPath) {
        this.infoPath = infoPath;
    }
}
