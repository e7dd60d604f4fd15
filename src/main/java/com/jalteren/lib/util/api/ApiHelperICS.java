/*
 * ICS-and-later helper that adds no behaviour beyond the Honeycomb helper's.
 */
package com.jalteren.lib.util.api;

import android.app.Activity;

public class ApiHelperICS extends ApiHelperHoneycomb{
    protected ApiHelperICS(Activity activity) {
        super(activity);
    }
}
