/*
 * Binds the web_view id in the inflated layout to LeaderboardOnlineResourceFragment.webView,
 * failing if the view is absent, and clears that field once on unbind() before the superclass
 * binding clears its own.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class LeaderboardOnlineResourceFragment_ViewBinding extends AppDialogFragment_ViewBinding {

    public LeaderboardOnlineResourceFragment target;

    public LeaderboardOnlineResourceFragment_ViewBinding(final LeaderboardOnlineResourceFragment target, final View source) {
        super(target, source);

        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        final LeaderboardOnlineResourceFragment target = this.target;
        // A second unbind() throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;

        super.unbind();
    }
}
