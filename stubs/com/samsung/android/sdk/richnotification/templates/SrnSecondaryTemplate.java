// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// the detail page of a rich notification.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

public abstract class SrnSecondaryTemplate {

    protected String body;
    protected SrnImageAsset image;

    public String getBody() {
        return body;
    }

    public SrnImageAsset getImage() {
        return image;
    }
}
