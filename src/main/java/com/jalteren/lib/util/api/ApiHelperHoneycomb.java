/*
 * Honeycomb-and-later helper that hides the action bar's home icon and title each time the
 * activity starts.
 */
package com.jalteren.lib.util.api;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;

@TargetApi(11)
//Honeycomb and later version
public class ApiHelperHoneycomb extends ApiHelperGingerbread {
    protected ApiHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        ActionBar actionBar = mActivity.getActionBar();
        // getActionBar returns null when the activity's window has no action bar, so the hiding is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
