package com.jalteren.lib.samsung.gear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import com.jalteren.lib.R;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnSecondaryTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all Gear alerts
 */
public abstract class GearAlert {

    /**
     * Application context for this alert
     */
    protected final Context mContext;


    protected String readout;

    protected String title;

    protected NotificationExtraInfoDescription[] actions;


    /**
     * Creates new instance of {@code GearAlert}
     *
     * @param ctx
     *            Application context
     * @param title
     * @param readout
     * @param actions
     */
    public GearAlert(Context ctx,String title, String readout, NotificationExtraInfoDescription... actions) {
        this.mContext = ctx;
        // Readout and title are HTML-escaped once here, and subclasses read the escaped fields.
        this.readout = Html.escapeHtml(readout);
        this.title = Html.escapeHtml(title);
        this.actions = actions;
    }

    /**
     * Creates and returns rich notification object for this alert
     *
     * @return rich notification object
     */
    public SrnRichNotification createRichNotification() {
        // Every call decodes the app icon and builds new action objects, so each call returns a
        // fresh notification.
        final SrnRichNotification notification = new SrnRichNotification(mContext);
        notification.setReadout(readout, null); // GEAR SDK Alert TTS text readout

        // Set header template
        notification.setPrimaryTemplate(getSmallHeaderTemplate());

        // Set secondary(Extra) template
        notification.setSecondaryTemplate(getSmallSecondaryTemplate());

        notification.setTitle(title); // GEAR SDK app title header
        // GEAR SDK header action buttons - 3rd party action.
        notification.addActions(getActions());

        notification.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION); // GEAR SDK set notification alert type

        // GEAR SDK 3rd party setting of Message detail icon
        final Bitmap appIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
        final SrnImageAsset appIcon = new SrnImageAsset(mContext, "app_icon", appIconBitmap);
        notification.setIcon(appIcon);

        return notification;
    }

    /**
     * Provides the small template to be used as small heaader
     *
     * @return small header template for this type of alert
     */
    public abstract SrnPrimaryTemplate getSmallHeaderTemplate();

    /**
     * Provides small secondary template
     *
     * @return small secondary template
     */
    public abstract SrnSecondaryTemplate getSmallSecondaryTemplate();

    /**
     * Gets actions list
     *
     * @return the list of {@code SrnAction}
     */
    public List<SrnAction> getActions() {

        final ArrayList<SrnAction> myActions = new ArrayList<SrnAction>();

        // An empty actions array gives no buttons. Each description needs a valid text resource
        // id, because the label is read with getString.
        for (final NotificationExtraInfoDescription actionDescription : actions) {
            final String label = mContext.getResources().getString(actionDescription.getIconTextResourceId());
            final SrnHostAction action = new SrnHostAction(label);

            final Bitmap phoneBitmap = BitmapFactory.decodeResource(mContext.getResources(), actionDescription.getIconResId());
            final SrnImageAsset openOnPhoneIcon = new SrnImageAsset(mContext, label, phoneBitmap);
            action.setIcon(openOnPhoneIcon);
            action.setToast(label);

            // A description without an intent becomes a button with no callback.
            if (actionDescription.getAction() != null) {
                action.setCallbackIntent(SrnAction.CallbackIntent.getActivityCallback(actionDescription.getAction()));
            }

            myActions.add(action);
        }

        return myActions;
    }
}
