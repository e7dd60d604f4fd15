// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// the SDK-wide settings: the Zendesk account, device locale, identity and ticket custom fields.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.List;
import java.util.Locale;

public enum ZendeskConfig {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Locale deviceLocale;
    private Identity identity;
    private List<CustomField> customFields;

    public synchronized void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public synchronized void setDeviceLocale(Locale deviceLocale) {
        this.deviceLocale = deviceLocale;
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public synchronized void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    @Override
    public synchronized String toString() {
        return "ZendeskConfig{url=" + zendeskUrl + ", appId=" + applicationId + ", clientId=" + oauthClientId
                + ", locale=" + deviceLocale + ", identity=" + identity + ", customFields=" + customFields + "}";
    }
}
