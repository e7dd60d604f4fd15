// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// the header page of a rich notification.
package com.samsung.android.sdk.richnotification.templates;

public abstract class SrnPrimaryTemplate {

    protected String body;
    protected int backgroundColor;

    public String getBody() {
        return body;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
