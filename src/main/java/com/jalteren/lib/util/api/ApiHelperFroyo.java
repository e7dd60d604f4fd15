/*
 * Froyo-level helper that keeps the base helper's behaviour but makes strict-mode setup a no-op.
 */
package com.jalteren.lib.util.api;

import android.app.Activity;

public class ApiHelperFroyo extends ApiHelperBase {
    protected ApiHelperFroyo(Activity activity) {
        super(activity);
    }

    @Override
    protected void enableStrictMode() {
    }

}
