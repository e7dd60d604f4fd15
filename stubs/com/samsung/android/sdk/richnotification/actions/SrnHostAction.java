// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// an action run on the phone (the host).
package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnHostAction extends SrnAction {

    private String toast;

    public SrnHostAction(String label) {
        super(label);
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }
}
