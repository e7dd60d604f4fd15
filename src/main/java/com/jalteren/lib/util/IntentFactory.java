/*
 * Builds and fires the Android intents that move the user between this library's screens, system
 * pickers and background services, so callers pass only a context and a few values. Most methods
 * create one Intent, put extras under string keys that the target screen must read with the same
 * key and type, set task flags, and then start an activity, start or stop a service, or send a
 * local broadcast. Methods that need a result call startActivityForResult with a request code, so
 * their context must be an Activity. Many overloads only supply defaults and delegate to a fuller
 * method, and nothing is kept between calls apart from the public key fields.
 */
package com.jalteren.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.AboutActivity;
import com.jalteren.lib.activity.ContactListActivity;
import com.jalteren.lib.activity.EditCustomRouteActivity;
import com.jalteren.lib.activity.EditPlacesActivity;
import com.jalteren.lib.activity.EditRouteOnMapActivity;
import com.jalteren.lib.activity.EditTextActivity;
import com.jalteren.lib.activity.HiddenBuildInfoActivity;
import com.jalteren.lib.activity.JalterenMapActivity;
import com.jalteren.lib.activity.LegendsActivity;
import com.jalteren.lib.activity.LockoutActivity;
import com.jalteren.lib.activity.ReportIncidentActivity;
import com.jalteren.lib.activity.SavedPlacesActivity;
import com.jalteren.lib.activity.SettingsActivity;
import com.jalteren.lib.activity.TopReportersActivity;
import com.jalteren.lib.activity.TrafficNewsActivity;
import com.jalteren.lib.activity.UpsellActivity;
import com.jalteren.lib.activity.WebViewerActivity;
import com.jalteren.lib.alerts.AlertsService;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.incidents.view.IncidentViewActivity;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.location.favorites.SetFavoriteActivity;
import com.jalteren.lib.location.picker.LocationPickerActivity;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.predictiongraph.PredictionGraphActivity;
import com.jalteren.lib.push.UrbainAirshipService;
import com.jalteren.lib.push.pretrip.notification.NotificationsListActivity;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationEditorActivity;
import com.jalteren.lib.registration.CreateAccountActivity;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.trafficnews.cameras.details.CameraDetailsActivity;
import com.jalteren.lib.trafficnews.incidents.IncidentDetailsActivity;
import com.jalteren.lib.trafficnews.incidents.InidentsListActivity;
import com.jalteren.lib.trafficnews.routeselect.SelectRouteActivity;
import com.jalteren.lib.trafficnews.routeselect.ShareEtaActivity;
import com.jalteren.lib.view.preferences.AccountSettingsChangeEmailPreferenceActivity;
import com.jalteren.lib.view.preferences.AccountSettingsChangePasswordPreferencesActivity;
import com.jalteren.lib.view.preferences.IncidentsPreferenceActivity;
import com.jalteren.lib.view.preferences.NotificationAlertsPreferencesActivity;
import com.jalteren.lib.view.preferences.OutOfTownPreferenceActivity;
import com.jalteren.lib.view.preferences.PretripNotificationPreferenceActivity;

public class IntentFactory {

    /**
     * Keys under which the map route bundle and the chosen route index travel from sendMapIntent
     * and openEditRouteOnMapActivity. These keys are plain static fields, so changing one at run
     * time changes what every later intent carries.
     */
    public static String MAP_ROUTES_INFO = "map_routes_info";
    public static String SELECTED_ROUTE = "selected_route";

    /**
     * Keys for the incident and camera objects put by openIncidentDetailsActivity and
     * openCameraDetailsActivity.
     */
    public static String INCIDENT_OBJECT = "incident_obj";
    public static String CAMERA_OBJECT = "camera_obj";

    /**
     * MAP_SEARCH_MODE is set to true by openMapSearchActivity on a map intent; PLACE_ID carries
     * the place number to the traffic news screen in openPlaceInTrafficNews.
     */
    public static String MAP_SEARCH_MODE = "jalteren_map_seacrh";
    public static String PLACE_ID = "jalteren_place_id";

    /**
     * Shared body of the public sendMapIntent overloads. A MapRoutesInfo is built around the
     * target and the custom route is attached; that route is null when the call comes from the
     * overload taking a position. The info then travels with the route index in an intent from
     * generateMapIntent, so an existing map screen is brought forward rather than stacked again.
     */
    private static void sendMapIntent(Context context, final LocationEntity target,
                                      final CustomRoute customRoute, final int selected_route_position) {
        Intent intent = generateMapIntent(context, false);
        MapRoutesInfo mapRouteInfo = new MapRoutesInfo(target);
        mapRouteInfo.setCustomRoute(customRoute);
        intent.putExtra(MAP_ROUTES_INFO, mapRouteInfo);
        intent.putExtra(SELECTED_ROUTE, selected_route_position);
        context.startActivity(intent);
    }

    /**
     * Sends the map without a custom route, keeping the caller's route index.
     */
    public static void sendMapIntent(Context context, final LocationEntity target,
                                     final int selected_route_position) {
        sendMapIntent(context, target, null, selected_route_position);
    }

    /**
     * The target goes under "jalteren_parcel_location_entity", the same key that
     * openShareEtaActivity and openNotificationsWizard use for their location entity.
     */
    public static void openRouteSelectActivity(Context context, final LocationEntity target) {
        Intent intent = new Intent(context, SelectRouteActivity.class);
        intent.putExtra("jalteren_parcel_location_entity", target);
        context.startActivity(intent);
    }

    /**
     * The place type is sent as its ordinal, not its name, so the picker has to map the int back
     * through the same enum order. Reordering the Enums.PlaceType constants would change which
     * type a sent number means. isRegister travels under "jalteren_is_redirect".
     */
    public static void openLocationPicker(Context context, final Enums.PlaceType placeType, boolean isRegister) {
        Intent intent = new Intent(context, LocationPickerActivity.class);
        intent.putExtra("jalteren_place_type", placeType.ordinal());
        intent.putExtra("jalteren_is_redirect", isRegister);
        context.startActivity(intent);
    }

    public static void openLocationPicker(Context context, final Enums.PlaceType placeType) {
        openLocationPicker(context, placeType, false);
    }

    /**
     * Default picker: place type Other, not part of registration.
     */
    public static void openLocationPicker(Context context) {
        openLocationPicker(context, Enums.PlaceType.Other, false);
    }

    /**
     * Shows the given custom route with route index 0, the first route.
     */
    public static void sendMapIntent(Context context, final LocationEntity target, final CustomRoute customRoute) {
        sendMapIntent(context, target, customRoute, 0);
    }

    /**
     * Returns the intent unstarted so callers can add extras first, as sendMapIntent and
     * openMapSearchActivity do. setFlags replaces any flags, leaving only REORDER_TO_FRONT, which
     * brings an existing map activity in the task forward instead of creating a second one.
     * restore is passed as "maprestore".
     */
    public static Intent generateMapIntent(Context context, final boolean restore) {
        Intent intent = new Intent(context, JalterenMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("maprestore", restore);
        return intent;
    }

    /**
     * SINGLE_TOP with CLEAR_TOP means that if the screen already exists in the task, the screens
     * above it are finished. The existing instance then receives the intent through onNewIntent
     * instead of a fresh copy being created. Many open methods below use the same pair.
     */
    public static void sendTopReportersIntent(Context context) {
        Intent topReportersIntent = new Intent(context, TopReportersActivity.class);
        topReportersIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(topReportersIntent);
    }

    /**
     * Only the custom route is sent, inside a MapRoutesInfo built with a null target. The edited
     * result comes back under REQUEST_CHANGE_ROUTE_ON_MAP.
     */
    public static void openEditRouteOnMapActivity(Activity activity, final LocationEntity target, final CustomRoute customRoute) {
        Intent intent = new Intent(activity, EditRouteOnMapActivity.class);
        MapRoutesInfo mapRouteInfo = new MapRoutesInfo((LocationEntity) null);
        mapRouteInfo.setCustomRoute(customRoute);
        intent.putExtra(MAP_ROUTES_INFO, mapRouteInfo);
        activity.startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_CHANGE_ROUTE_ON_MAP.code());
    }

    /**
     * Opens the shared text editor prefilled with the stored community name from UserPreferences
     * and asks for a case-sensitive result. Unlike launchEditNameIntent, it does not set the
     * allow-empty extra.
     */
    public static void launchCommunityNameIntent(final Activity activity) {

        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title_res_id", R.string.frx_enter_name_header);
        intent.putExtra("hint_res_id", R.string.enter_name);
        intent.putExtra("description_res_id", R.string.frx_enter_name_helper);
        intent.putExtra("edit_text_value", UserPreferences.getCommunityName());
        intent.putExtra("edit_text_result_is_case_sensitive", true);
        // Uses the same request code as launchEditNameIntent. The result handler
        // sees one code for both and cannot tell them apart by code alone.
        activity.startActivityForResult(intent, EditTextActivity.REQUEST_CODE);
    }

    /**
     * Starts the lockout screen with no extras or flags.
     */
    public static void launchLockOut(final Context context) {
        Intent intent = new Intent(context, LockoutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts whatever activity the package manager reports as this app's launcher entry, looked up
     * by the app's own package name.
     */
    public static void launchDefaultActivity(final Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Both name editors below reuse launchEditNameIntent with their own title and helper text and
     * the shared enter_name hint.
     */
    public static void launchEditPlaceNameIntent(final Context context, final String placeName) {
        launchEditNameIntent(context, placeName, R.string.places_enter_name_header, R.string.enter_name, R.string.places_enter_name_helper);
    }

    public static void launchEditWaypointNameIntent(final Context context, final String waypointName) {
        launchEditNameIntent(context, waypointName, R.string.customroute_name_waypoint, R.string.enter_name, R.string.customroute_name_waypoint_helper);
    }

    /**
     * The context must be an Activity, because it is cast to one in order to get a result, which
     * returns under EditTextActivity.REQUEST_CODE. Setting allow_empty to false asks the editor to
     * refuse an empty name.
     */
    public static void launchEditNameIntent(final Context context, final String defaultName, final int titleStringID, final int hintStringID, final int descriptionStringID) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra("title_res_id", titleStringID);
        intent.putExtra("hint_res_id", hintStringID);
        intent.putExtra("description_res_id", descriptionStringID);
        intent.putExtra("edit_text_value", defaultName);
        intent.putExtra("edit_text_result_allow_empty", false);
        Activity activity = (Activity)context;
        activity.startActivityForResult(intent, EditTextActivity.REQUEST_CODE);
    }

    /**
     * Opens the contact list in PhoneEMail display mode, sent as an ordinal like the place type,
     * and expects a result under FAVOURITE_CONTACT. The context must be an Activity because of the
     * cast.
     */
    public static void launcnSetFromContactFavoriteIntent(Context context) {
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.putExtra("jalteren_contact_display_mode", Enums.ContactDisplayMode.PhoneEMail.ordinal());
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, ActivityRequest.RequestCode.FAVOURITE_CONTACT.code());
    }

    /**
     * Builds an sms: URI. With an empty or null number it stays just "sms:", so the messaging app
     * opens with no recipient and only the body filled. For example, number 5551234 gives
     * "sms:5551234". Wrapping the intent in a chooser with a null title shows the app picker.
     */
    public static void sendSmsIntent(final Context context, final String phoneNumber, final String sms) {
        StringBuilder uriString = new StringBuilder();
        uriString.append("sms:");
        if (!TextUtils.isEmpty(phoneNumber)) {
            uriString.append(phoneNumber);
        }
        Uri smsUri = Uri.parse(uriString.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
        intent.putExtra("sms_body", sms);
        intent = Intent.createChooser(intent, null);
        context.startActivity(intent);
    }

    /**
     * Shortcut for a mail with no recipient, for which the four-argument version leaves
     * EXTRA_EMAIL out.
     */
    public static void sendEmailIntent(final Context context, final String subject, final String body) {
        sendEmailIntent(context, null, subject, body);
    }

    /**
     * EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array. When
     * email is empty, no recipient is set and the user fills it in. The send intent goes through a
     * chooser so the user picks the mail app.
     */
    public static void sendEmailIntent(final Context context, final String email, final String subject, final String body) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(email)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        emailIntent.setType("plain/text");
        emailIntent = Intent.createChooser(emailIntent, null);
        context.startActivity(emailIntent);
    }

    /**
     * The web viewer overloads fill in defaults: a null user agent, -1 for title and mode when
     * they are not given, and no burger menu.
     */
    public static void launchWebViewer(final Context context, final String url) {
        launchWebViewer(context, url, null, -1, -1, false);
    }

    /**
     * Opens the build info screen with no extras.
     */
    public static void startHiddenBuildInfo(Context context) {
        Intent buildInfoIntent = new Intent(context, HiddenBuildInfoActivity.class);
        context.startActivity(buildInfoIntent);
    }

    public static void launchWebViewer(final Context context, final String url, final int title) {
        launchWebViewer(context, url, null, title, -1, false);
    }

    public static void launchWebViewer(final Context context, final String url, final String userAgent, final int title) {
        launchWebViewer(context, url, userAgent, title, -1, false);
    }

    /**
     * An empty or null url does nothing at all and raises no error. NEW_TASK is added, which
     * Android requires when an activity is started from a context that is not an Activity, such as
     * a service or the application. The url is set as the intent data rather than an extra, so the
     * viewer reads it from getData.
     */
    public static void launchWebViewer(final Context context, final String url, final String userAgent, final int title, final int mode, final boolean needBurger) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewerActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("UserAgent", userAgent);
            intent.putExtra("jalteren_web_view_tittle", title);
            intent.putExtra("mode", mode);
            intent.putExtra("jalteren_web_view_burger_menu", needBurger);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same SINGLE_TOP and CLEAR_TOP pairing as sendTopReportersIntent.
     */
    public static final void openSettings(Context context) {
        Intent settingIntent = new Intent(context, SettingsActivity.class);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(settingIntent);
    }

    public static final void openNotificationAlertsSettings(Context context) {
        Intent settingsIntent = new Intent(context, NotificationAlertsPreferencesActivity.class);
        context.startActivity(settingsIntent);
    }

    /**
     * The upsell result comes back under REQUEST_UPSELL.
     */
    public static final void openUpsellActivity(Activity activity) {
        Intent settingsIntent = new Intent(activity, UpsellActivity.class);
        activity.startActivityForResult(settingsIntent, ActivityRequest.RequestCode.REQUEST_UPSELL.code());
    }

    /**
     * Combines startActivityForResult with the clear-top flags; the report result returns under
     * REQUEST_CREATE_USER_INCIDENT.
     */
    public static final void openReportIncidentAcivity(Activity activity) {
        Intent reportIncidentIntent = new Intent(activity, ReportIncidentActivity.class);
        reportIncidentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(reportIncidentIntent, ActivityRequest.RequestCode.REQUEST_CREATE_USER_INCIDENT.code());
    }

    public static final void openSavedPlacesActivity(Context context) {
        openSavedPlacesActivity(context, false);
    }

    public static final void openSavedPlacesActivity(Context context, boolean forward) {
        Intent savedPlaceIntent = new Intent(context, SavedPlacesActivity.class);
        savedPlaceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(savedPlaceIntent);
    }

    public static final void openEditPlacesActivity(Context context) {
        Intent editPlaceIntent = new Intent(context, EditPlacesActivity.class);
        editPlaceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(editPlaceIntent);
    }

    public static final void openTrafficNewsActivity(Context context) {
        Intent trafficNewsIntent = new Intent(context, TrafficNewsActivity.class);
        trafficNewsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(trafficNewsIntent);
    }

    public static final void openShareEtaActivity(Context context, JalterenRoute route, final int selectedroute, final LocationEntity locationEntity) {
        Intent navigationIntent = new Intent(context, ShareEtaActivity.class);

        // "jalteren_parcel_route" carries different types depending on the caller: an JalterenRoute
        // here, a route entity in sendBestTimeToLeaveIntent, and a CustomRoute in
        // openEditCustomRoute. Each reader must expect the type its own launcher sends.
        navigationIntent.putExtra("jalteren_parcel_route", route);
        // selectedroute is a route index, like SELECTED_ROUTE in map intents, but it travels under
        // its own key, "jalteren_selected_route".
        navigationIntent.putExtra("jalteren_parcel_location_entity", locationEntity);
        navigationIntent.putExtra("jalteren_selected_route", selectedroute);
        context.startActivity(navigationIntent);
    }

    /**
     * Starts the alert service only while the traffic alerts flag in UserPreferences is on. When
     * the flag is off, the call does nothing.
     */
    public static void startAlertServiceIntent(Context context) {
        if (UserPreferences.getShowTrafficAlertsFlag() == true) {
            Intent srvIntent = new Intent(context, AlertsService.class);
            context.startService(srvIntent);
        }
    }

    /**
     * Mirror of startAlertServiceIntent: it stops the service only while the flag is off. Turning
     * the flag off first and then calling this stops the service; calling it with the flag on
     * leaves the service running. killAlertServiceIntent stops it regardless of the flag.
     */
    public static void stopAlertServiceIntent(Context context) {
        if (UserPreferences.getShowTrafficAlertsFlag() == false) {
            Intent srvIntent = new Intent(context, AlertsService.class);
            context.stopService(srvIntent);
        }
    }

    public static void killAlertServiceIntent(Context context) {
        Intent srvIntent = new Intent(context, AlertsService.class);
        context.stopService(srvIntent);
    }

    /**
     * Opens the app's store details page. The package name is formatted into the id query
     * parameter, so package com.example.app yields id=com.example.app.
     */
    public static void openMarketForRating(final Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri
                .parse(String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName())));
        context.startActivity(intent);
    }

    public static final void openAboutActivity(Context context) {
        Intent aboutIntent = new Intent(context, AboutActivity.class);
        context.startActivity(aboutIntent);
    }

    public static final void openLegendsActivity(Context context) {
        Intent intent = new Intent(context, LegendsActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null location opens the favorite editor empty. Otherwise the favorite travels in its
     * serialize() form under "jalteren_share_eta_favorite", so the editor reads it in that
     * serialized form. The result returns under REQUEST_SET_FAVOURITE.
     */
    public static final void openSetFavoritesActivity(Activity activity, final LocationFavoriteInfo location) {
        Intent changeFavoriteIntent = new Intent(activity, SetFavoriteActivity.class);
        if (location != null) {
            changeFavoriteIntent.putExtra("jalteren_share_eta_favorite", location.serialize());
        }
        changeFavoriteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(changeFavoriteIntent, ActivityRequest.RequestCode.REQUEST_SET_FAVOURITE.code());
    }

    /**
     * The target is read from UserPreferences.getLandingPage at call time and set by name through
     * setClassName(Context, String). That call pairs the name with this context's package, so the
     * stored value must be the full class name of an activity in this app.
     */
    public static final void navigateToLandingPage(Context activity, boolean isRegistered) {
        Intent intent = new Intent();
        intent.setClassName(activity, UserPreferences.getLandingPage());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void sendCreateAccountIntent(Activity context) {
        sendCreateAccountIntent(context, false, false);
    }

    /**
     * Both booleans are sent as extras, and the one-argument overload sends false for both. The
     * result returns under REQUEST_REGISTER.
     */
    public static void sendCreateAccountIntent(Activity context, final boolean isPlaces, boolean isSignIn) {
        Intent createAccountIntent = new Intent(context, CreateAccountActivity.class);
        createAccountIntent.putExtra("jalteren_places_needs_upsell", isPlaces);
        createAccountIntent.putExtra("jalteren_action_sign_in", isSignIn);
        createAccountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(createAccountIntent, ActivityRequest.RequestCode.REQUEST_REGISTER.code());
    }

    /**
     * Both account screens below open with no extras or flags.
     */
    public static final void openAccountChangeEmail(Context context) {
        Intent createAccountIntent = new Intent(context, AccountSettingsChangeEmailPreferenceActivity.class);
        context.startActivity(createAccountIntent);
    }

    public static final void openAccountChangePassword(Context context) {
        Intent createAccountIntent = new Intent(context, AccountSettingsChangePasswordPreferencesActivity.class);
        context.startActivity(createAccountIntent);
    }

    /**
     * destination is sent only as the location name text under "jalteren_location_name".
     */
    public final static void sendBestTimeToLeaveIntent(Context context, String destination, JalterenRoute route) {
        Intent intent = new Intent(context, PredictionGraphActivity.class);
        intent.putExtra("jalteren_location_name", destination);
        // route must be non-null. Only its route entity is sent, not the JalterenRoute itself.
        intent.putExtra("jalteren_parcel_route", route.getRouteEntity());
        context.startActivity(intent);
    }

    /**
     * Does nothing unless the current ServerInfo's API check passes. The intent carries only the
     * action "com.jalteren.lib.push.REGISTER_CHANNEL" and no target class, and is handed to
     * UrbainAirshipService.runIntentInService to run.
     */
    public final static void sendRegisterDeviceWithMOSI(Context context) {
        if (ServerInfo.getCurrentServerInfo().useAzureApi()) {
            Intent regCurrentDevice = new Intent("com.jalteren.lib.push.REGISTER_CHANNEL");
            UrbainAirshipService.runIntentInService(context, regCurrentDevice);
        }
    }

    /**
     * The context must be an Activity, since it is cast for startActivityForResult. The result
     * returns under EditCustomRouteActivity.REQUEST_CODE, and the route travels under the shared
     * "jalteren_parcel_route" key.
     */
    public final static void openEditCustomRoute(final Context context, CustomRoute route) {
        Intent intent = new Intent(context, EditCustomRouteActivity.class);
        intent.putExtra("jalteren_parcel_route", route);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, EditCustomRouteActivity.REQUEST_CODE);
    }

    public static final void openPreTripNotificationAlertsSettings(Context context) {
        Intent settingsIntent = new Intent(context, PretripNotificationPreferenceActivity.class);
        context.startActivity(settingsIntent);
    }

    public static final void openOutOfTownSetting(Context context) {
        Intent settingsIntent = new Intent(context, OutOfTownPreferenceActivity.class);
        context.startActivity(settingsIntent);
    }

    /**
     * Same clear-top pairing, so an open notifications list is reused.
     */
    public static final void openNotificationListActivity(Context context) {
        Intent notificationActivity = new Intent(context, NotificationsListActivity.class);
        notificationActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notificationActivity);
    }

    /**
     * Opens the plain map without restore.
     */
    public static final void openMapActivity(Context context) {
        openMapActivity(context, false);
    }

    /**
     * Differs from openMapActivity(context) only in the restore value sent.
     */
    public static final void openMapActivity(Context context, final boolean restore) {
        Intent intent = generateMapIntent(context, restore);
        context.startActivity(intent);
    }

    /**
     * Uses the same reorder-to-front map intent, with MAP_SEARCH_MODE set to true.
     */
    public static final void openMapSearchActivity(Context context) {
        Intent intent = generateMapIntent(context, false);
        intent.putExtra(MAP_SEARCH_MODE, true);
        context.startActivity(intent);
    }

    /**
     * The caller picks the request code, so it must match the code its own result handler checks.
     * type must be non-null because ordinal() is called on it, and it is sent as an ordinal like
     * in openLocationPicker.
     */
    public static final void openNotificationsWizard(Activity activity, int requestCode, LocationEntity currentEntity,
                                                     Enums.PlaceType type, PreTripNotification notificationItem) {
        Intent intent = new Intent(activity, PreTripNotificationEditorActivity.class);
        intent.putExtra("jalteren_parcel_location_entity", currentEntity);
        intent.putExtra("jalteren_pre_trip_notification", notificationItem);
        intent.putExtra("jalteren_place_type", type.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The key number goes under "incidentKey" for the list screen.
     */
    public static final void openAllIncidentActivity(Context context, int key) {
        Intent intent = new Intent(context, InidentsListActivity.class);
        intent.putExtra("incidentKey", key);
        context.startActivity(intent);
    }

    public static final void openIncidentSettingsActivity(Context context) {
        Intent intent = new Intent(context, IncidentsPreferenceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both details screens receive their object under the matching key field declared at the top
     * of the class.
     */
    public static final void openIncidentDetailsActivity(Context context, IncidentObject model) {
        Intent intent = new Intent(context, IncidentDetailsActivity.class);
        intent.putExtra(INCIDENT_OBJECT, model);
        context.startActivity(intent);
    }

    public static final void openCameraDetailsActivity(Context context, CameraObject camera) {
        Intent intent = new Intent(context, CameraDetailsActivity.class);
        intent.putExtra(CAMERA_OBJECT, camera);
        context.startActivity(intent);
    }

    /**
     * A LocalBroadcastManager broadcast stays within this app's process. Only receivers registered
     * through it for the action "jalteren_location_reverse_geocoded" get the address, under
     * "jalteren_address".
     */
    public static final void sendCurentLocationIntent(Context c, Address address) {
        Intent intent = new Intent();
        intent.setAction("jalteren_location_reverse_geocoded");
        intent.putExtra("jalteren_address", address);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    /**
     * Opens the system location settings screen.
     */
    public static final void sendLocationServicesIntent(Context c) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        c.startActivity(intent);
    }

    /**
     * Has the same target and flags as openTrafficNewsActivity, plus PLACE_ID. Because of
     * SINGLE_TOP and CLEAR_TOP, an existing traffic news screen gets the place id through
     * onNewIntent, not in its starting intent.
     */
    public static final void openPlaceInTrafficNews(Context c, int plsceId) {
        Intent navIntent = new Intent(c, TrafficNewsActivity.class);
        navIntent.putExtra(PLACE_ID, plsceId);
        navIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(navIntent);
    }

    /**
     * The context must be an Activity because of the cast. No extras are sent, and the result
     * returns under REQUEST_CONFIRM_USER_INCIDENT.
     */
    public static final void openIncidentViewActivity(Context context) {
        Intent intent = new Intent(context, IncidentViewActivity.class);
        ((Activity)context).startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_CONFIRM_USER_INCIDENT.code());
    }

    public static final String EXTRA_CAMERAID = "cameraid";
}
