package com.jalteren.lib.samsung.gear;

import android.content.Intent;

/**
 * Class that describes additional notification info
 */
public class NotificationExtraInfoDescription {


    /**
     * User friendly Icon Name to be displayed below
     */
    private int iconTextResId;


    /**
     * Literal text, set only by the String constructor. The int constructor leaves it null.
     */
    private String iconTextString;

    /**
     * Icon's Resource Id
     */
    private int iconResId;

    /**
     * Action intent for Icon Object
     */
    private Intent action;

    /**
     * Instantiates new NotificationExtraInfoDescription
     *
     * @param iconTextResId
     *            Resource id for text to be displayed
     * @param iconResId
     *            Resource id where the icon is stored
     * @param action
     */
    public NotificationExtraInfoDescription(final int iconTextResId, final int iconResId, final Intent action) {
        // Action form: the text comes from a resource id and iconTextString stays null.
        // GearAlert.getActions expects this form.
        setAction(action);
        setIconResId(iconResId);
        setIconTextResourceId(iconTextResId);
    }

    /**
     * Incident form: literal text, no intent, and iconTextResId stays 0. Do not pass it as an
     * action, since getString on id 0 throws.
     */
    public NotificationExtraInfoDescription(final String iconText, final int iconResId) {
        setAction(null);
        setIconResId(iconResId);
        setIconText(iconText);
    }

    /**
     * Gets the action Intent
     *
     * @return the action
     */
    public Intent getAction() {
        return action;
    }

    /**
     * Sets Action Intent .
     *
     * @param action
     *            the action to set
     */
    public void setAction(final Intent action) {
        this.action = action;
    }

    /**
     * Gets the resource id of the icon.
     *
     * @return the icon resource id
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Sets the resource id of the icon.
     *
     * @param iconResourceId
     *            the icon resource id to set
     */
    public void setIconResId(final int iconResourceId) {
        iconResId = iconResourceId;
    }


    public int getIconTextResourceId() {
        return iconTextResId;
    }


    public void setIconTextResourceId(int iconTextResourceId) {
        iconTextResId = iconTextResourceId;
    }


    public String getIconText() {
        return iconTextString;
    }


    public void setIconText(String iconText) {
        iconTextString = iconText;
    }
}
