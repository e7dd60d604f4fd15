// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// the standard header page.
package com.samsung.android.sdk.richnotification.templates;

public class SrnStandardTemplate extends SrnPrimaryTemplate {

    public enum HeaderSizeType {
        FULL_SCREEN,
    }

    private final HeaderSizeType headerSizeType;

    public SrnStandardTemplate(HeaderSizeType headerSizeType) {
        this.headerSizeType = headerSizeType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
