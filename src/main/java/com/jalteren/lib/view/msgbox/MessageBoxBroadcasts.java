/*
 * Builds local broadcasts that tell a message box to show or hide a bar. Each method creates an
 * Intent whose action is SHOW_ERROR or HIDE_ERROR, puts the ErrMessageType enum under
 * ERR_MESSAGE_TYPE and puts a click action as an int, mostly a MessageAction ordinal, then sends
 * it through LocalBroadcastManager with the application context. Receivers must read the same
 * extra keys, and because actions are sent as ordinals, reordering MessageAction changes what a
 * received number means.
 */
package com.jalteren.lib.view.msgbox;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;

public class MessageBoxBroadcasts {

    /**
     * Values used as the Intent action that receivers filter on.
     */
    public class MessageActionType {
        public static final String SHOW_ERROR = "msg_show_error";
        public static final String HIDE_ERROR = "msg_hide_error";
        public static final String CLEAR_AIRPLANE_MODE_DIALOG = "clear_airplane_mode_dialog";
    }

    /**
     * Keys of the extras that receivers read back; the location and route ids below use literal
     * keys instead.
     */
    public class MessageExtra {
        public static final String MESSAGE_TEXT_ID = "message_text_id";
        public static final String ERROR_TEXT = "warning_text";
        public static final String ACTION_TEXT_ID = "action_text_id";
        public static final String ERR_MESSAGE_TYPE = "err_message_type";
        public static final String CLICK_ACTION_ID = "click_action_id";
        public static final String ACTION_ICON_ID = "action_icon_id";
        public static final String CS_ERROR_REASON = "cs_error_reason";
        public static final String PRIORITY = "priority";
    }

    /**
     * Sent as ordinal(), so the order of constants is part of the message format.
     */
    public enum MessageAction {
        None,
        RefreshAll,
        RefreshPlace,
        OpenGPSSettings,
        NetworkRestore,
        SavedPlacesGetFarRoute,
        ShowOffRouteCustomRoute
    }

    /**
     * Put into the intent as the enum itself, through the Serializable overload of putExtra.
     */
    public enum ErrMessageType {
        None,
        CsError,
        ServerError,
        NetworkError,
        Warning,
        Custom,
        PlacesCarousel,
        LocationSevices
    }

    /**
     * Defaults the click action to RefreshAll.
     */
    public static void sendWarningMessage(String message) {
        MessageBoxBroadcasts.sendWarningMessage(message, MessageAction.RefreshAll.ordinal());
    }

    public static void sendWarningMessage(String message, int actionId) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.Warning);
        intent.putExtra(MessageExtra.ERROR_TEXT, message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, actionId);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Passes 0 for the icon id.
     */
    public static void sendPlacesCarouselWarningMessage(final String message, final int actionTextId, final int locationId) {
        sendPlacesCarouselWarningMessage(message, 0, actionTextId, locationId);
    }

    /**
     * Resolves the string resource first and passes 0 for the action text id.
     */
    public static void sendPlacesCarouselWarningMessage(final int messageId, final int iconId, final int locationId) {
        final String message = JalterenApplication.getAppContext().getString(messageId);
        sendPlacesCarouselWarningMessage(message, iconId, 0, locationId);
    }

    /**
     * The click action is always RefreshPlace here; the location id goes under a literal key.
     */
    public static void sendPlacesCarouselWarningMessage(final String message, final int iconId, final int actionTextId, final int locationId) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.PlacesCarousel);
        intent.putExtra(MessageExtra.ACTION_TEXT_ID, actionTextId);
        intent.putExtra(MessageExtra.ACTION_ICON_ID, iconId);
        intent.putExtra(MessageExtra.ERROR_TEXT, message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.RefreshPlace.ordinal());
        intent.putExtra("jalteren_location_selected", locationId);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Same extras as the carousel warning, but the caller picks the click action.
     */
    public static void sendSavedPlacesWarningMessage(final String message, final int iconId, final int actionTextId, final int errorActionId, final int locationId) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.PlacesCarousel);
        intent.putExtra(MessageExtra.ACTION_TEXT_ID, actionTextId);
        intent.putExtra(MessageExtra.ACTION_ICON_ID, iconId);
        intent.putExtra(MessageExtra.ERROR_TEXT, message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, errorActionId);
        intent.putExtra("jalteren_location_selected", locationId);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Adds a route id under its own literal key to the saved-places layout of extras.
     */
    public static void sendCustomRouteWarningMessage(final String message, final int iconId, final int actionTextId, final int errorActionId, final int locationId, final int routeId) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.PlacesCarousel);
        intent.putExtra(MessageExtra.ACTION_TEXT_ID, actionTextId);
        intent.putExtra(MessageExtra.ACTION_ICON_ID, iconId);
        intent.putExtra(MessageExtra.ERROR_TEXT, message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, errorActionId);
        intent.putExtra("jalteren_location_selected", locationId);
        intent.putExtra("jalteren_selected_route", routeId);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Sends a string resource id under MESSAGE_TEXT_ID rather than text, plus a refresh icon.
     */
    public static void sendServerError() {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.Warning);
        intent.putExtra(MessageExtra.MESSAGE_TEXT_ID, R.string.server_unavailable_message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.RefreshAll.ordinal());
        intent.putExtra(MessageExtra.ACTION_ICON_ID, R.drawable.error_bar_refresh);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Carries the reason under CS_ERROR_REASON and no text, so the receiver must build the text
     * from the reason.
     */
    public static void sendCSError(CsStatus.CsReason csReason) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.CsError);
        intent.putExtra(MessageExtra.CS_ERROR_REASON, csReason);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.RefreshAll.ordinal());
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * No text or icon is sent; the receiver has only the NetworkError type to go by.
     */
    public static void sendNetworkError() {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.NetworkError);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.RefreshAll.ordinal());
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Uses HIDE_ERROR with the NetworkRestore action to remove a network bar.
     */
    public static void dismissNetworkError() {
        Intent intent = new Intent(MessageActionType.HIDE_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.NetworkError);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.NetworkRestore.ordinal());
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * No text is sent; the click action is OpenGPSSettings.
     */
    public static void sendLocationServicekError() {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.LocationSevices);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, MessageAction.OpenGPSSettings.ordinal());
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The only method that sets PRIORITY, as the ordinal of LOW.
     */
    public static void sendCustomMessage(final String message, final int errorActionId) {
        Intent intent = new Intent(MessageActionType.SHOW_ERROR);
        intent.putExtra(MessageExtra.ERR_MESSAGE_TYPE, ErrMessageType.Custom);
        intent.putExtra(MessageExtra.PRIORITY, MsgBoxController.MsgPriority.LOW.ordinal());
        intent.putExtra(MessageExtra.ERROR_TEXT, message);
        intent.putExtra(MessageExtra.CLICK_ACTION_ID, errorActionId);
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);
    }
}
