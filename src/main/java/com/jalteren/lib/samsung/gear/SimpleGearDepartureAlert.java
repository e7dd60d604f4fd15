/*
 * Builds the fallback Gear departure alert sent when route or notification data could not be
 * loaded: a full-screen header carrying the escaped message over the watch background colour, and
 * no secondary template.
 */
package com.jalteren.lib.samsung.gear;

import android.content.Context;
import android.text.Html;

import com.jalteren.lib.R;
import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

/**
 * Simple departure alert
 */
public class SimpleGearDepartureAlert extends GearAlert {

    private String message;


    /**
     * Creates new {@code SimpleGearDepartureAlert} instance
     *
     * @param ctx Application context
     * @param title
     * @param readout
     * @param message
     */
    public SimpleGearDepartureAlert(Context ctx,
                                    String title,
                                    String readout,
                                    String message,
                                    NotificationExtraInfoDescription... actions)
    {
        super(ctx, title, readout, actions);
        // The message is HTML-escaped here, as the superclass does for title and readout, so
        // markup characters in it are shown as text.
        this.message = Html.escapeHtml(message);
    }

    @Override
    public SrnPrimaryTemplate getSmallHeaderTemplate() {
        final SrnStandardTemplate smallHeaderTemplate = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.FULL_SCREEN);
        smallHeaderTemplate.setBody(message);
        smallHeaderTemplate.setBackgroundColor(mContext.getResources().getColor(R.color.gear_watch_background));
        return smallHeaderTemplate;
    }

    @Override
    public SrnSecondaryTemplate getSmallSecondaryTemplate() {
        // Returning null gives createRichNotification no secondary template to set.
        return null;
    }
}
