/*
 * Builds the full-screen Gear departure alert: the header shows the message over the watch
 * background colour, and the secondary template carries the readout, an optional map image and up
 * to two incident icons. GearAlert.createRichNotification calls both template methods and adds the
 * title, readout and actions that the superclass constructor stored.
 */
package com.jalteren.lib.samsung.gear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalteren.lib.R;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

public class FullScreenGearDepartureAlert extends GearAlert {

    private Bitmap mapSnapshot;
    private String message;
    /**
     * Incident entries use the text-based constructor, so getIconText supplies both the image
     * asset name and the icon caption; null or an empty array leaves the secondary template with
     * no incident icons.
     */
    private NotificationExtraInfoDescription[] incidents;

    public FullScreenGearDepartureAlert(Context ctx,
            String title,
            String message,
            String readout,
            Bitmap mapSnapshot, NotificationExtraInfoDescription[] incidents,
            NotificationExtraInfoDescription... actions)
    {
        super(ctx, title, readout, actions);
        this.incidents = incidents;
        this.message = message;
        this.mapSnapshot = mapSnapshot;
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
        final SrnStandardSecondaryTemplate smallSecTemplate = new SrnStandardSecondaryTemplate();

        smallSecTemplate.setBody(readout); // GEAR SDK Secondary details
        // A null snapshot, as passed when the map load fails or is cancelled, is skipped and the
        // secondary template shows text only.
        if (mapSnapshot != null) {
            smallSecTemplate.setImage(new SrnImageAsset(mContext, null, mapSnapshot));
        }

        if (incidents != null && incidents.length > 0) {
            final NotificationExtraInfoDescription incident1 = incidents[0];
            smallSecTemplate.setSmallIcon1(new SrnImageAsset(mContext, incident1.getIconText(),
                BitmapFactory.decodeResource(mContext.getResources(), incident1.getIconResId())), incident1.getIconText());

            // The second icon is set only when the array holds exactly two entries; an array of
            // three would show just the first.
            if (incidents.length == 2) {
                final NotificationExtraInfoDescription incident2 = incidents[1];
                smallSecTemplate.setSmallIcon2(new SrnImageAsset(mContext, incident2.getIconText(),
                    BitmapFactory.decodeResource(mContext.getResources(), incident2.getIconResId())), incident2.getIconText());
            }
        }

        return smallSecTemplate;
    }

}
