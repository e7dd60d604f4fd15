// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// the standard detail page: a body text, an image and two small labelled icons.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnStandardSecondaryTemplate extends SrnSecondaryTemplate {

    private SrnImageAsset smallIcon1;
    private String smallIcon1Text;
    private SrnImageAsset smallIcon2;
    private String smallIcon2Text;

    public void setBody(String body) {
        this.body = body;
    }

    public void setImage(SrnImageAsset image) {
        this.image = image;
    }

    public void setSmallIcon1(SrnImageAsset icon, String text) {
        this.smallIcon1 = icon;
        this.smallIcon1Text = text;
    }

    public void setSmallIcon2(SrnImageAsset icon, String text) {
        this.smallIcon2 = icon;
        this.smallIcon2Text = text;
    }
}
