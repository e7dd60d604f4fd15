/*
 * Checkbox preference that takes an "icon" attribute from its XML and, on Android versions below
 * Honeycomb, shows that icon beside the title. It inherits the toggle analytics from
 * FlurryCheckBoxPreference.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalteren.lib.util.api.AndroidUtils;

public class ImageCheckBoxPreference extends FlurryCheckBoxPreference {
    private static final String ICON_ATTRIBUTE = "icon";
    private int iconId = 0;

    public ImageCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Matches the attribute by name only, whatever its namespace; if several match, the last
        // wins, and 0 means no icon.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals(ICON_ATTRIBUTE)) {
                iconId = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onBindView(View layout) {
        super.onBindView(layout);
        //Below Honeycomb the icon is added to the title as a compound drawable
        if (iconId != 0 && !AndroidUtils.isHoneycombOrHigher()) {
            TextView tv = (TextView)layout.findViewById(android.R.id.title);
            tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            // Padding between icon and title text is 20 pixels.
            tv.setCompoundDrawablePadding(20);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
