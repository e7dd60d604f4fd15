/*
 * Defines a fixed set of named events. Each event pairs a lowercase category string with a
 * readable label string. Both strings are set once, when the enum class initializes, and are kept
 * in final fields. Callers read the category through getCategory() and the label through
 * toString(), because toString() is overridden. Apart from the standard enum methods, the type has
 * no other behaviour and holds no changeable state.
 */
package com.jalteren.lib.util.analytics;

/**
 * Constant order sets each ordinal(), and values() lists constants in that order. Adding a
 * constant anywhere but the end shifts the ordinal of every constant after it, so anything that
 * stores ordinals would then point at the wrong events. Adding at the end or storing name() avoids
 * this.
 */
public enum  AnalyticsEvent {

    /**
     * Worked example: CAMERA_DETAILS.getCategory() gives "camera", toString() gives "Camera
     * Details", and name() still gives "CAMERA_DETAILS". In every constant here, the category is
     * the first underscore-separated word of the constant name in lower case.
     */
    CAMERA_DETAILS("camera", "Camera Details"),

    /**
     * These three constants share the category "dynamic". Grouping by getCategory() collects them
     * together, while each keeps its own label.
     */
    DYNAMIC_ALERT_SENT("dynamic", "Dynamic Alert Sent"),
    DYNAMIC_ALERT_OPENED_FOREGROUND("dynamic", "Dynamic Alert Opened Foreground"),
    DYNAMIC_ALERT_OPENED_BACKGROUND("dynamic", "Dynamic Alert Opened Background"),

    /**
     * All four rate-prompt outcomes share the category "rate". The category is taken from the
     * first word, RATE, and not from the longer phrase RATE_THIS_APP.
     */
    RATE_THIS_APP_POPUP("rate", "Rate This App Popup"),
    RATE_THIS_APP_NO_THANKS("rate", "Rate This App No Thanks"),
    RATE_THIS_APP_REMIND_ME_LATER("rate", "Rate This App Remind Me Later"),
    RATE_THIS_APP_WENT_TO_APP_STORE("rate", "Rate This App Went To App Store"),


    /**
     * Most labels title-case the constant name word by word. For example,
     * MAINNAV_SELECTED_SAVEDPLACES becomes "Mainnav Selected Savedplaces", with the joined word
     * kept as one word.
     */
    MAINNAV_SELECTED_SETTINGS("mainnav", "Mainnav Selected Settings"),
    MAINNAV_SELECTED_PROFILE("mainnav", "Mainnav Selected Profile"),
    MAINNAV_SELECTED_MAP("mainnav", "Mainnav Selected Map"),
    MAINNAV_SELECTED_SAVEDPLACES("mainnav", "Mainnav Selected Savedplaces"),
    MAINNAV_SELECTED_DEPARTURE_ALERTS("mainnav", "Mainnav Selected Departure Alerts"),
    MAINNAV_SELECTED_TRAFFICNEWS("mainnav", "Mainnav Selected Trafficnews"),
    /**
     * A "_BLOCKED" constant is a separate event with its own label, not a flag on the matching
     * action. Counting both the selected and the blocked case means matching both constants.
     */
    MAINNAV_PROFILE_BLOCKED("mainnav", "Mainnav Profile Blocked"),
    MAINNAV_NEW_PLACE_BLOCKED("mainnav", "Mainnav New Place Blocked"),

    /**
     * The twelve constants from here through REGISTER_PRIVACY all return "register" from
     * getCategory().
     */
    REGISTER_SCREEN_ENTER("register", "Register Screen Enter"),
    REGISTER_CANCELED("register", "Register Canceled"),
    REGISTER_FORGOTPWD_SHOW("register", "Register Forgotpwd Show"),
    REGISTER_FORGOTPWD_CANCEL("register", "Register Forgotpwd Cancel"),
    REGISTER_ERROR("register", "Register Error"),
    REGISTER_ERROR_DISPLAYNAME("register", "Register Error Displayname"),
    REGISTER_TOGGLE("register", "Register Toggle"),
    REGISTER_AUTOTOGGLE("register", "Register Autotoggle"),
    REGISTER_FORGOTPWD_ACTION("register", "Register Forgotpwd Action"),
    REGISTER_FORGOTPWD_ERROR("register", "Register Forgotpwd Error"),
    REGISTER_DONE("register", "Register Done"),
    REGISTER_PRIVACY("register", "Register Privacy"),


    /**
     * Neighbouring constants can fall in different categories. AUTHORIZEREMINDER_PREFFIX returns
     * "authorizereminder", and the next constant returns "profileauthorizereminder", because each
     * category comes from that constant's own first word.
     */
    AUTHORIZEREMINDER_PREFFIX("authorizereminder", "Authorizereminder Preffix"),
    PROFILEAUTHORIZEREMINDER_PREFFIX("profileauthorizereminder", "Profileauthorizereminder Preffix"),
    AUTHORIZEREMINDER_BLOCKED("authorizereminder", "Authorizereminder Blocked"),
    AUTHORIZEREMINDER_CONFIRMED("authorizereminder", "Authorizereminder Confirmed"),
    AUTHORIZEREMINDER_LOADED("authorizereminder", "Authorizereminder Loaded"),
    AUTHORIZEREMINDER_DISMISSED("authorizereminder", "Authorizereminder Dismissed"),
    PROFILEAUTHORIZEREMINDER_LOADED("profileauthorizereminder", "Profileauthorizereminder Loaded"),
    PROFILEAUTHORIZEREMINDER_BLOCKED("profileauthorizereminder", "Profileauthorizereminder Blocked"),
    PROFILEAUTHORIZEREMINDER_CONFIRMED("profileauthorizereminder", "Profileauthorizereminder Confirmed"),


    /**
     * "profile" and "profileauthorizereminder" are distinct categories, so an exact string match
     * on "profile" does not pick up the profile reminder events.
     */
    PROFILE_LOADED("profile", "Profile Loaded"),
    PROFILE_EDIT("profile", "Profile Edit"),
    PROFILE_SAVED("profile", "Profile Saved"),

    /**
     * Ten "account" constants follow. Email and password actions are told apart only by their
     * names and labels, not by their category.
     */
    ACCOUNT_EMAIL_LOADED("account", "Account Email Loaded"),
    ACCOUNT_EMAIL_ACTION("account", "Account Email Action"),
    ACCOUNT_EMAIL_ERROR("account", "Account Email Error"),
    ACCOUNT_PASSWORD_LOADED("account", "Account Password Loaded"),
    ACCOUNT_PASSWORD_ACTION("account", "Account Password Action"),
    ACCOUNT_PASSWORD_ERROR("account", "Account Password Error"),
    ACCOUNT_PASSWORD_FORGOT_SHOW("account", "Account Password Forgot Show"),
    ACCOUNT_PASSWORD_FORGOT_ACTION("account", "Account Password Forgot Action"),
    ACCOUNT_PASSWORD_FORGOT_CANCEL("account", "Account Password Forgot Cancel"),
    ACCOUNT_PASSWORD_FORGOT_ERROR("account", "Account Password Forgot Error"),

    /**
     * The six premiumupsell constants are split by blank lines here, but they all return the same
     * category, "premiumupsell".
     */
    PREMIUMUPSELL_LOADED("premiumupsell", "Premiumupsell Loaded"),
    PREMIUMUPSELL_CONFIRMED("premiumupsell", "Premiumupsell Confirmed"),
    PREMIUMUPSELL_DISMISSED("premiumupsell", "Premiumupsell Dismissed"),

    /**
     * Success and failure get separate constants here, with no result parameter, so an outcome is
     * recorded by choosing which constant to use.
     */
    PREMIUMUPSELL_COMPLETE_SUCCESS("premiumupsell", "Premiumupsell Complete Success"),
    PREMIUMUPSELL_COMPLETE_FAILED("premiumupsell", "Premiumupsell Complete Failed"),

    PREMIUMUPSELL_PRE_TRIP_NOTIFICATION_BLOCKED("premiumupsell", "Premiumupsell Pre Trip Notification Blocked"),


    /**
     * "confirmplace" is its own category. The later CONFIRM_ROUTE_* constants return "confirm", so
     * the two groups stay apart under an exact match.
     */
    CONFIRMPLACE_LOADED("confirmplace", "Confirmplace Loaded"),
    CONFIRMPLACE_SAVE("confirmplace", "Confirmplace Save"),
    CONFIRMPLACE_NAVIGATE("confirmplace", "Confirmplace Navigate"),


    /**
     * "places" is one of the larger categories. Twenty-eight constants from here through
     * PLACES_ADD_PLACE_PREMIUMUPSELL_BLOCKED return it, including the route and share ones below.
     */
    PLACES_LOADED("places", "Places Loaded"),
    PLACES_EDIT_STARTED("places", "Places Edit Started"),
    PLACES_EDIT_COMPLETED("places", "Places Edit Completed"),
    PLACES_EDIT_BLOCKED("places", "Places Edit Blocked"),
    PLACES_FORECASTSLIDER("places", "Places Forecastslider"),
    PLACES_ADD_HOME("places", "Places Add Home"),
    PLACES_ADD_WORK("places", "Places Add Work"),
    PLACES_REGISTER_TO_ADD_HOME("places", "Places Register To Add Home"),
    PLACES_REGISTER_TO_ADD_WORK("places", "Places Register To Add Work"),
    PLACES_ADD_PLACE("places", "Places Add Place"),
    PLACES_ADD_HOME_BLOCKED("places", "Places Add Home Blocked"),
    PLACES_ADD_WORK_BLOCKED("places", "Places Add Work Blocked"),
    PLACES_ADD_PLACE_BLOCKED("places", "Places Add Place Blocked"),
    PLACES_EDIT_HOME("places", "Places Edit Home"),
    PLACES_EDIT_WORK("places", "Places Edit Work"),
    PLACES_EDIT_PLACE("places", "Places Edit Place"),
    PLACES_EDIT_NAME("places", "Places Edit Name"),
    PLACES_EDIT_NAME_SAVED("places", "Places Edit Name Saved"),
    PLACES_CLEAR_HOME("places", "Places Clear Home"),
    PLACES_CLEAR_WORK("places", "Places Clear Work"),
    PLACES_CLEAR_PLACE("places", "Places Clear Place"),
    PLACES_MOVE_PLACE("places", "Places Move Place"),

    /**
     * Map-route and refresh-route events from the places screen stay under "places", even though
     * similar map actions below use the "map" category.
     */
    PLACES_MAPROUTE("places", "Places Maproute"),
    PLACES_REFRESHROUTE("places", "Places Refreshroute"),

    /**
     * Share-route appears in three categories: PLACES_SHAREROUTE_ACTIONSHEET returns "places",
     * MAP_SHAREROUTE_ACTIONSHEET returns "map", and SHAREROUTE_* returns "shareroute". Their
     * labels differ as well, for example "Places Shareroute Actionsheet" versus "Map Shareroute
     * Actionsheet".
     */
    PLACES_SHAREROUTE_ACTIONSHEET("places", "Places Shareroute Actionsheet"),
    PLACES_SHAREROUTE_BLOCKED("places", "Places Shareroute Blocked"),
    PLACES_ADD_PLACE_PREMIUMUPSELL("places", "Places Add Place Premiumupsell"),
    PLACES_ADD_PLACE_PREMIUMUPSELL_BLOCKED("places", "Places Add Place Premiumupsell Blocked"),

    /**
     * The constants that start with SHAREROUTE return "shareroute". The menu choices (ETA contact,
     * send to contact, SMS, email, cancel) each get a constant.
     */
    SHAREROUTE_ETACONTACT("shareroute", "Shareroute Etacontact"),
    SHAREROUTE_ETACONTACT_BLOCKED("shareroute", "Shareroute Etacontact Blocked"),
    SHAREROUTE_SENDTOCONTACT("shareroute", "Shareroute Sendtocontact"),
    SHAREROUTE_SMS("shareroute", "Shareroute Sms"),
    SHAREROUTE_EMAIL("shareroute", "Shareroute Email"),
    SHAREROUTE_CANCEL("shareroute", "Shareroute Cancel"),

    /**
     * The "etacontact" category covers only the ETACONTACT_* constants. PLACEEDIT_ETACONTACT
     * further down returns "placeedit".
     */
    ETACONTACT_SAVE("etacontact", "Etacontact Save"),

    ETACONTACT_SMS("etacontact", "Etacontact Sms"),
    ETACONTACT_EMAIL("etacontact", "Etacontact Email"),
    ETACONTACT_CONTACTS_OPEN("etacontact", "Etacontact Contacts Open"),
    ETACONTACT_CONTACTS_SELECTED("etacontact", "Etacontact Contacts Selected"),
    ETACONTACT_CONTACTS_CANCELLED("etacontact", "Etacontact Contacts Cancelled"),

    /**
     * "placeedit" covers every PLACEEDIT_* constant down to PLACEEDIT_SAVE_BLOCKED, including the
     * contact, map, address and custom-route sub-steps split out by blank lines.
     */
    PLACEEDIT_LOADED("placeedit", "Placeedit Loaded"),
    PLACEEDIT_SAVED("placeedit", "Placeedit Saved"),
    PLACEEDIT_CANCELLED("placeedit", "Placeedit Cancelled"),
    PLACEEDIT_NAME("placeedit", "Placeedit Name"),
    PLACEEDIT_NAME_SAVED("placeedit", "Placeedit Name Saved"),

    PLACEEDIT_ETACONTACT("placeedit", "Placeedit Etacontact"),
    PLACEEDIT_LOCATION("placeedit", "Placeedit Location"),
    PLACEEDIT_CONTACTS_OPEN("placeedit", "Placeedit Contacts Open"),
    PLACEEDIT_CONTACTS_SELECTED("placeedit", "Placeedit Contacts Selected"),
    PLACEEDIT_CONTACTS_CANCELLED("placeedit", "Placeedit Contacts Cancelled"),

    PLACEEDIT_ONMAP("placeedit", "Placeedit Onmap"),
    PLACEEDIT_ONMAP_SAVED("placeedit", "Placeedit Onmap Saved"),

    PLACEEDIT_ADDRESS("placeedit", "Placeedit Address"),
    PLACEEDIT_ADDRESS_SAVED("placeedit", "Placeedit Address Saved"),

    PLACEEDIT_PLACE_EXPANDED("placeedit", "Placeedit Place Expanded"),
    PLACEEDIT_PLACE_COLLAPSED("placeedit", "Placeedit Place Collapsed"),
    PLACEEDIT_EDIT_PLACE_NAME("placeedit", "Placeedit Edit Place Name"),
    PLACEEDIT_EDIT_PLACE_NAME_BLOCKED("placeedit", "Placeedit Edit Place Name Blocked"),
    PLACEEDIT_EDIT_FAVORITE_CONTACT("placeedit", "Placeedit Edit Favorite Contact"),
    PLACEEDIT_EDIT_FAVORITE_CONTACT_BLOCKED("placeedit", "Placeedit Edit Favorite Contact Blocked"),
    PLACEEDIT_EDIT_CUSTOM_ROUTE("placeedit", "Placeedit Edit Custom Route"),
    /**
     * The suffix "_EDITING_DISABLED" gives a separate constant from PLACEEDIT_EDIT_CUSTOM_ROUTE,
     * so a disabled attempt is recorded apart from a normal one.
     */
    PLACEEDIT_EDIT_CUSTOM_ROUTE_EDITING_DISABLED("placeedit", "Placeedit Edit Custom Route Editing Disabled"),
    PLACEEDIT_EDIT_PRE_TRIP_NOTIFICATION("placeedit", "Placeedit Edit Pre Trip Notification"),
    PLACEEDIT_ADD_CUSTOM_ROUTE("placeedit", "Placeedit Add Custom Route"),
    PLACEEDIT_ADD_CUSTOM_ROUTE_EDITING_DISABLED("placeedit", "Placeedit Add Custom Route Editing Disabled"),
    PLACEEDIT_EDIT_CUSTOM_ROUTE_SAVED("placeedit", "Placeedit Edit Custom Route Saved"),
    PLACEEDIT_EDIT_CUSTOM_ROUTE_CANCELLED("placeedit", "Placeedit Edit Custom Route Cancelled"),
    PLACEEDIT_EDIT_CUSTOM_ROUTE_DELETED("placeedit", "Placeedit Edit Custom Route Deleted"),
    PLACEEDIT_SAVE_BLOCKED("placeedit", "Placeedit Save Blocked"),

    /**
     * "customrouteedit" and the following "customrouteonmapedit" are different strings, so neither
     * category matches the other's constants on an exact comparison.
     */
    CUSTOMROUTEEDIT_ADD_NEW("customrouteedit", "Customrouteedit Add New"),
    CUSTOMROUTEEDIT_LOADED("customrouteedit", "Customrouteedit Loaded"),
    CUSTOMROUTEEDIT_EDIT_NAME("customrouteedit", "Customrouteedit Edit Name"),
    CUSTOMROUTEEDIT_EDIT_NAME_SAVED("customrouteedit", "Customrouteedit Edit Name Saved"),
    CUSTOMROUTEEDIT_EDIT_NAME_CANCELLED("customrouteedit", "Customrouteedit Edit Name Cancelled"),
    CUSTOMROUTEEDIT_EDIT_ON_MAP("customrouteedit", "Customrouteedit Edit On Map"),
    CUSTOMROUTEEDIT_EDIT_ON_MAP_SAVED("customrouteedit", "Customrouteedit Edit On Map Saved"),
    CUSTOMROUTEEDIT_EDIT_ON_MAP_CANCELLED("customrouteedit", "Customrouteedit Edit On Map Cancelled"),
    CUSTOMROUTEEDIT_ADD_WAYPOINT("customrouteedit", "Customrouteedit Add Waypoint"),
    CUSTOMROUTEEDIT_EDIT_WAYPOINT("customrouteedit", "Customrouteedit Edit Waypoint"),
    CUSTOMROUTEEDIT_EDIT_WAYPOINT_SAVED("customrouteedit", "Customrouteedit Edit Waypoint Saved"),
    CUSTOMROUTEEDIT_EDIT_WAYPOINT_CANCELLED("customrouteedit", "Customrouteedit Edit Waypoint Cancelled"),
    CUSTOMROUTEEDIT_REORDERED_WAYPOINT("customrouteedit", "Customrouteedit Reordered Waypoint"),
    CUSTOMROUTEEDIT_SAVE("customrouteedit", "Customrouteedit Save"),
    CUSTOMROUTEEDIT_CANCEL("customrouteedit", "Customrouteedit Cancel"),
    CUSTOMROUTEEDIT_DELETE("customrouteedit", "Customrouteedit Delete"),
    /**
     * Each way of adding a waypoint (contacts, choose on map, address, search, current location)
     * has its own constant, with no shared constant plus a source argument.
     */
    CUSTOMROUTEEDIT_ADD_WAYPOINT_CONTACTS("customrouteedit", "Customrouteedit Add Waypoint Contacts"),
    CUSTOMROUTEEDIT_ADD_WAYPOINT_CHOOSEONMAP("customrouteedit", "Customrouteedit Add Waypoint Chooseonmap"),
    CUSTOMROUTEEDIT_ADD_WAYPOINT_ADDRESS("customrouteedit", "Customrouteedit Add Waypoint Address"),
    CUSTOMROUTEEDIT_ADD_WAYPOINT_SEARCH("customrouteedit", "Customrouteedit Add Waypoint Search"),
    CUSTOMROUTEEDIT_ADD_WAYPOINT_CURRENT_LOCATION("customrouteedit", "Customrouteedit Add Waypoint Current Location"),
    CUSTOMROUTEEDIT_SAVE_INVALID_PROPERTES("customrouteedit", "Customrouteedit Save Invalid Propertes"),
    CUSTOMROUTEEDIT_DISABLED_BY_APPCONFIG("customrouteedit", "Customrouteedit Disabled By Appconfig"),

    /**
     * The on-map editor has its own category, "customrouteonmapedit", taken from the first word of
     * these nine constants.
     */
    CUSTOMROUTEONMAPEDIT_LOADED("customrouteonmapedit", "Customrouteonmapedit Loaded"),
    CUSTOMROUTEONMAPEDIT_ADD_WAYPOINT("customrouteonmapedit", "Customrouteonmapedit Add Waypoint"),
    CUSTOMROUTEONMAPEDIT_EDIT_WAYPOINT("customrouteonmapedit", "Customrouteonmapedit Edit Waypoint"),
    CUSTOMROUTEONMAPEDIT_EDIT_WAYPOINT_SAVED("customrouteonmapedit", "Customrouteonmapedit Edit Waypoint Saved"),
    CUSTOMROUTEONMAPEDIT_EDIT_WAYPOINT_CANCELLED("customrouteonmapedit", "Customrouteonmapedit Edit Waypoint Cancelled"),
    CUSTOMROUTEONMAPEDIT_EDIT_WAYPOINT_DELETE("customrouteonmapedit", "Customrouteonmapedit Edit Waypoint Delete"),
    CUSTOMROUTEONMAPEDIT_DRAGGED_WAYPOINT("customrouteonmapedit", "Customrouteonmapedit Dragged Waypoint"),
    CUSTOMROUTEONMAPEDIT_SAVE("customrouteonmapedit", "Customrouteonmapedit Save"),
    CUSTOMROUTEONMAPEDIT_CANCEL("customrouteonmapedit", "Customrouteonmapedit Cancel"),


    /**
     * Only two constants use "businesssearch": one for a search and one for loading more.
     */
    BUSINESSSEARCH_SEARCH("businesssearch", "Businesssearch Search"),
    BUSINESSSEARCH_MORE("businesssearch", "Businesssearch More"),

    /**
     * The "map" category runs from MAP_LOADED through MAP_SHARE_INCIDENTS_BLOCKED.
     * HEADUNITMAP_LOADED is outside it, because its first word is HEADUNITMAP.
     */
    MAP_LOADED("map", "Map Loaded"),
    MAP_REFRESH("map", "Map Refresh"),
    MAP_ROUTESWITCHED("map", "Map Routeswitched"),
    MAP_REPORT("map", "Map Report"),
    MAP_FORECAST_ON("map", "Map Forecast On"),
    MAP_FORECAST_OFF("map", "Map Forecast Off"),
    MAP_TRAFFIC_INDEX_ON("map", "Map Traffic Index On"),
    MAP_TRAFFIC_INDEX_OFF("map", "Map Traffic Index Off"),
    MAP_ORIENTATIONMODE_NORTHUP("map", "Map Orientationmode Northup"),
    MAP_ORIENTATIONMODE_DIRECTIONUP("map", "Map Orientationmode Directionup"),

    /**
     * The four follow modes are separate constants. Switching modes is recorded by picking one,
     * not by passing the mode as a value.
     */
    MAP_FOLLOWMODE_DISABLED("map", "Map Followmode Disabled"),
    MAP_FOLLOWMODE_MAXROUTE("map", "Map Followmode Maxroute"),
    MAP_FOLLOWMODE_FOLLOWME("map", "Map Followmode Followme"),
    MAP_FOLLOWMODE_FREEMAP("map", "Map Followmode Freemap"),

    MAP_SHAREROUTE_ACTIONSHEET("map", "Map Shareroute Actionsheet"),
    MAP_SHAREROUTE_BLOCKED("map", "Map Shareroute Blocked"),
    MAP_SHAREROUTE_IGNORED("map", "Map Shareroute Ignored"),

    MAP_ZOOMIN("map", "Map Zoomin"),
    MAP_ZOOMOUT("map", "Map Zoomout"),
    MAP_ALERT_FANOUT("map", "Map Alert Fanout"),
    MAP_ALERT_OPEN("map", "Map Alert Open"),
    MAP_ALERT_CLOSED("map", "Map Alert Closed"),
    MAP_ALERT_EXPIRED("map", "Map Alert Expired"),
    MAP_ALERT_CONFIRM("map", "Map Alert Confirm"),
    MAP_ALERT_ALLCLEAR("map", "Map Alert Allclear"),
    /**
     * Coalesced gas and coalesced incidents each get their own constant under "map".
     */
    MAP_COALESCED_GAS("map", "Map Coalesced Gas"),
    MAP_COALESCED_INCIDENTS("map", "Map Coalesced Incidents"),
    MAP_SHARE_INCIDENTS_BLOCKED("map", "Map Share Incidents Blocked"),

    /**
     * "headunitmap" has a single constant.
     */
    HEADUNITMAP_LOADED("headunitmap", "Headunitmap Loaded"),

    /**
     * The "settings" category runs through SETTINGS_ALERT_RADIUS_SET. Most toggles here come as
     * On/Off pairs with labels ending in "On" or "Off".
     */
    SETTINGS_LOADED("settings", "Settings Loaded"),
    SETTINGS_POLICE_ON("settings", "Settings Police On"),
    SETTINGS_POLICE_OFF("settings", "Settings Police Off"),
    SETTINGS_ACCIDENTS_ON("settings", "Settings Accidents On"),
    SETTINGS_ACCIDENTS_OFF("settings", "Settings Accidents Off"),
    SETTINGS_HAZARDS_ON("settings", "Settings Hazards On"),
    SETTINGS_HAZARDS_OFF("settings", "Settings Hazards Off"),
    SETTINGS_EVENTS_ON("settings", "Settings Events On"),
    SETTINGS_EVENTS_OFF("settings", "Settings Events Off"),
    SETTINGS_CONGESTION_ON("settings", "Settings Congestion On"),
    SETTINGS_CONGESTION_OFF("settings", "Settings Congestion Off"),
    SETTINGS_CONSTRUCTION_ON("settings", "Settings Construction On"),
    SETTINGS_CONSTRUCTION_OFF("settings", "Settings Construction Off"),
    SETTINGS_ROAD_CLOSURE_ON("settings", "Settings Road Closure On"),
    SETTINGS_ROAD_CLOSURE_OFF("settings", "Settings Road Closure Off"),
    SETTINGS_CAMERA_ON("settings", "Settings Camera On"),
    SETTINGS_CAMERA_OFF("settings", "Settings Camera Off"),
    SETTINGS_GASSTATION_ON("settings", "Settings Gasstation On"),
    SETTINGS_GASSTATION_OFF("settings", "Settings Gasstation Off"),
    SETTINGS_HIRES_ON("settings", "Settings Hires On"),
    SETTINGS_HIRES_OFF("settings", "Settings Hires Off"),
    SETTINGS_LEGEND("settings", "Settings Legend"),
    SETTINGS_FACEBOOK("settings", "Settings Facebook"),
    SETTINGS_FACEBOOK_BLOCKED("settings", "Settings Facebook Blocked"),
    SETTINGS_RATE("settings", "Settings Rate"),
    SETTINGS_RATE_BLOCKED("settings", "Settings Rate Blocked"),
    SETTINGS_ABOUT("settings", "Settings About"),
    SETTINGS_ABOUT_BLOCKED("settings", "Settings About Blocked"),

    SETTINGS_ALERTS("settings", "Settings Alerts"),

    /**
     * These two pairs, and the out-of-town pair below, are the only labels that keep "ON" and
     * "OFF" in capitals. For example, SETTINGS_DEPARTURE_ALERTS_ON gives "Settings Departure
     * Alerts ON", while SETTINGS_POLICE_ON gives "Settings Police On", so a case-sensitive match
     * on labels must use each string exactly.
     */
    SETTINGS_DEPARTURE_ALERTS_ON("settings", "Settings Departure Alerts ON"),
    SETTINGS_DEPARTURE_ALERTS_OFF("settings", "Settings Departure Alerts OFF"),

    /**
     * Same capitalised ON/OFF labels as the departure-alert pair above. The category is still
     * "settings".
     */
    SETTINGS_OUT_OF_TOWN_MODE_ON("settings", "Settings Out Of Town Mode ON"),
    SETTINGS_OUT_OF_TOWN_MODE_OFF("settings", "Settings Out Of Town Mode OFF"),

    SETTINGS_SEARCH("settings", "Settings Search"),
    SETTINGS_UPGRADE("settings", "Settings Upgrade"),
    SETTINGS_UPGRADE_BLOCKED("settings", "Settings Upgrade Blocked"),
    SETTINGS_UPGRADE_COMPLETED("settings", "Settings Upgrade Completed"),
    SETTINGS_UPGRADE_FAILED("settings", "Settings Upgrade Failed"),
    SETTINGS_STARTUP_SCREEN("settings", "Settings Startup Screen"),
    SETTINGS_STARTUP_SCREEN_PLACES("settings", "Settings Startup Screen Places"),
    SETTINGS_STARTUP_SCREEN_MAP("settings", "Settings Startup Screen Map"),
    SETTINGS_ACCOUNT_BLOCKED("settings", "Settings Account Blocked"),
    SETTINGS_ACCOUNT_REGISTER("settings", "Settings Account Register"),
    SETTINGS_ACCOUNT_EMAIL("settings", "Settings Account Email"),
    SETTINGS_ACCOUNT_EMAIL_BLOCKED("settings", "Settings Account Email Blocked"),
    SETTINGS_ACCOUNT_PASSWORD("settings", "Settings Account Password"),
    SETTINGS_ACCOUNT_PASSWORD_BLOCKED("settings", "Settings Account Password Blocked"),
    SETTINGS_ACCOUNT_SIGNOUT_PROMPT("settings", "Settings Account Signout Prompt"),
    SETTINGS_ACCOUNT_SIGNOUT_CANCEL("settings", "Settings Account Signout Cancel"),
    SETTINGS_ACCOUNT_SIGNOUT_ACTION("settings", "Settings Account Signout Action"),
    SETTINGS_ACCOUNT_SIGNOUT("settings", "Settings Account Signout"),

    /**
     * Here the pre-trip pair uses "On"/"Off" in its labels, unlike the departure-alert and
     * out-of-town pairs above.
     */
    SETTINGS_PRE_TRIP_NOTIFICATIONS_ON("settings", "Settings Pre Trip Notifications On"),
    SETTINGS_PRE_TRIP_NOTIFICATIONS_OFF("settings", "Settings Pre Trip Notifications Off"),

    SETTINGS_ALERT_RADIUS_SET("settings", "Settings Alert Radius Set"),
    /**
     * DEBUG_SETTINGS_LOADED returns "debug", not "settings", because its first word is DEBUG, even
     * though it sits among the settings constants.
     */
    DEBUG_SETTINGS_LOADED("debug", "Debug Settings Loaded"),

    /**
     * The "alerts" toggles repeat some subjects of the settings toggles. ALERTS_POLICE_ON returns
     * "alerts", while SETTINGS_POLICE_ON returns "settings", so the two are counted apart.
     */
    ALERTS_ON("alerts", "Alerts On"),
    ALERTS_OFF("alerts", "Alerts Off"),

    ALERTS_REMINDER_ON("alerts", "Alerts Reminder On"),
    ALERTS_REMINDER_OFF("alerts", "Alerts Reminder Off"),

    ALERTS_LEARNMORE("alerts", "Alerts Learnmore"),
    ALERTS_POLICE_ON("alerts", "Alerts Police On"),
    ALERTS_POLICE_OFF("alerts", "Alerts Police Off"),

    ALERTS_ACCIDENTS_ON("alerts", "Alerts Accidents On"),
    ALERTS_ACCIDENTS_OFF("alerts", "Alerts Accidents Off"),

    ALERTS_CONGESTIONS_ON("alerts", "Alerts Congestions On"),
    ALERTS_CONGESTIONS_OFF("alerts", "Alerts Congestions Off"),

    ALERTS_HAZARDS_ON("alerts", "Alerts Hazards On"),
    ALERTS_HAZARDS_OFF("alerts", "Alerts Hazards Off"),

    /**
     * The radius event and each unit choice are separate constants. A unit is recorded by picking
     * ALERTS_RADIUS_UNITS_MILES or ALERTS_RADIUS_UNITS_KM, not as a value.
     */
    ALERTS_RADIUS_SET("alerts", "Alerts Radius Set"),
    ALERTS_RADIUS_UNITS_MILES("alerts", "Alerts Radius Units Miles"),
    ALERTS_RADIUS_UNITS_KM("alerts", "Alerts Radius Units Km"),

    /**
     * "upgrade" is separate from the SETTINGS_UPGRADE_* constants, which return "settings" even
     * though some end in the same words (BLOCKED, COMPLETED, FAILED).
     */
    UPGRADE_LOADED("upgrade", "Upgrade Loaded"),
    UPGRADE_BLOCKED("upgrade", "Upgrade Blocked"),
    UPGRADE_REQUESTED("upgrade", "Upgrade Requested"),
    UPGRADE_STARTED("upgrade", "Upgrade Started"),
    UPGRADE_COMPLETED("upgrade", "Upgrade Completed"),
    UPGRADE_FAILED("upgrade", "Upgrade Failed"),

    /**
     * The "report" constants cover the report types, the side-of-road choice, the share targets
     * with their blocked variants, and how the report ended.
     */
    REPORT_ACCIDENT("report", "Report Accident"),
    REPORT_CONSTRUCTION("report", "Report Construction"),
    REPORT_HAZARD("report", "Report Hazard"),
    REPORT_POLICE("report", "Report Police"),
    REPORT_TRAFFIC("report", "Report Traffic"),
    REPORT_THIS_SIDE_OF_ROAD("report", "Report This Side Of Road"),
    REPORT_OTHER_SIDE_OF_ROAD("report", "Report Other Side Of Road"),
    REPORT_SIDE_OF_ROAD_CANCELED("report", "Report Side Of Road Canceled"),
    REPORT_SHARE_EMAIL("report", "Report Share Email"),
    REPORT_SHARE_EMAIL_BLOCKED("report", "Report Share Email Blocked"),
    REPORT_SHARE_FACEBOOK("report", "Report Share Facebook"),
    REPORT_SHARE_FACEBOOK_BLOCKED("report", "Report Share Facebook Blocked"),
    REPORT_SHARE_SMS("report", "Report Share Sms"),
    REPORT_SHARE_SMS_BLOCKED("report", "Report Share Sms Blocked"),
    REPORT_SHARE_TWITTER("report", "Report Share Twitter"),
    REPORT_SHARE_TWITTER_BLOCKED("report", "Report Share Twitter Blocked"),
    REPORT_CLOSED("report", "Report Closed"),
    REPORT_TIMED_OUT("report", "Report Timed Out"),

    /**
     * LOCATIONSERVICE_DENIEDERROR is the only constant in "locationservice".
     */
    LOCATIONSERVICE_DENIEDERROR("locationservice", "Locationservice Deniederror"),

    /**
     * The "app" constants cover load, crash, request and error-bar cases. The red and yellow error
     * bars are separate constants.
     */
    APP_CRASH_ERROR("app", "App Crash Error"),
    APP_LOADED("app", "App Loaded"),
    APP_LOAD_FAILED("app", "App Load Failed"),
    APP_LOAD_TIMEOUT("app", "App Load Timeout"),
    APP_INVALID_TILE_RESPONSE("app", "App Invalid Tile Response"),
    APP_REQUEST_ERROR("app", "App Request Error"),
    APP_BETA_EXPIRED("app", "App Beta Expired"),
    APP_REVERSEGEOCODER_FAILED("app", "App Reversegeocoder Failed"),
    APP_ERRORBAR_RED("app", "App Errorbar Red"),
    APP_ERRORBAR_YELLOW("app", "App Errorbar Yellow"),


    /**
     * Three "ivr" constants: ad tapped, call started and call cancelled.
     */
    IVR_AD_TAPPED("ivr", "Ivr Ad Tapped"),
    IVR_CALL_START("ivr", "Ivr Call Start"),
    IVR_CALL_CANCEL("ivr", "Ivr Call Cancel"),


    /**
     * These two return different categories, "notifications" and "notification", because the
     * category keeps the first word exactly, so a single exact match finds only one of them.
     */
    NOTIFICATIONS_BLOCKED("notifications", "Notifications Blocked"),
    NOTIFICATION_ADD_BLOCKED("notification", "Notification Add Blocked"),


    /**
     * "departurealert" is the largest block here. Thirty-four constants from
     * DEPARTUREALERT_ALERT_LOADED through DEPARTUREALERT_POPUP_CANCEL return it, covering alert,
     * view, list, wizard, reminder, place and popup events.
     */
    DEPARTUREALERT_ALERT_LOADED("departurealert", "Departurealert Alert Loaded"),
    DEPARTUREALERT_ALERT_CLOSED("departurealert", "Departurealert Alert Closed"),
    DEPARTUREALERT_ALERT_VIEWROUTEONMAP("departurealert", "Departurealert Alert Viewrouteonmap"),
    DEPARTUREALERT_ALERT_RETRY("departurealert", "Departurealert Alert Retry"),

    DEPARTUREALERT_ERROR("departurealert", "Departurealert Error"),
    DEPARTUREALERT_VIEW_OFFROUTE("departurealert", "Departurealert View Offroute"),

    DEPARTUREALERT_VIEW_EXPIRED("departurealert", "Departurealert View Expired"),
    DEPARTUREALERT_VIEW_EXPIRED_ON_OPEN("departurealert", "Departurealert View Expired On Open"),

    DEPARTUREALERT_LIST_LOADED("departurealert", "Departurealert List Loaded"),
    DEPARTUREALERT_LIST_WIZARDSTARTEDVIAADD("departurealert", "Departurealert List Wizardstartedviaadd"),
    DEPARTUREALERT_LIST_WIZARDSTARTEDVIACELL("departurealert", "Departurealert List Wizardstartedviacell"),
    DEPARTUREALERT_LIST_ALERTENABLED("departurealert", "Departurealert List Alertenabled"),
    DEPARTUREALERT_LIST_ALERTDISABLED("departurealert", "Departurealert List Alertdisabled"),

    /**
     * Wizard events run from start through the source and destination choice and route
     * confirmation to ALERT_CREATED. Each step is its own constant, with no step number.
     */
    DEPARTUREALERT_WIZARD_STARTED("departurealert", "Departurealert Wizard Started"),
    DEPARTUREALERT_WIZARD_BLOCKED("departurealert", "Departurealert Wizard Blocked"),
    DEPARTUREALERT_WIZARD_UPDATE_ALERT("departurealert", "Departurealert Wizard Update Alert"),
    DEPARTUREALERT_WIZARD_CANCEL("departurealert", "Departurealert Wizard Cancel"),
    DEPARTUREALERT_WIZARD_DELETE_ALERT("departurealert", "Departurealert Wizard Delete Alert"),

    DEPARTUREALERT_WIZARD_DESTINATION_SELECTED("departurealert", "Departurealert Wizard Destination Selected"),
    DEPARTUREALERT_WIZARD_SOURCE_SELECTED("departurealert", "Departurealert Wizard Source Selected"),
    DEPARTUREALERT_WIZARD_CANCEL_SELECTING_SOURCE_DESTINATION("departurealert", "Departurealert Wizard Cancel Selecting Source Destination"),
    DEPARTUREALERT_WIZARD_CONFIRMED_CUSTOM_ROUTE("departurealert", "Departurealert Wizard Confirmed Custom Route"),
    DEPARTUREALERT_WIZARD_CONFIRMED_DYNAMIC_ROUTE("departurealert", "Departurealert Wizard Confirmed Dynamic Route"),
    DEPARTUREALERT_WIZARD_CANCEL_CONFIRMING_ROUTE("departurealert", "Departurealert Wizard Cancel Confirming Route"),
    DEPARTUREALERT_WIZARD_ALERT_CREATED("departurealert", "Departurealert Wizard Alert Created"),

    /**
     * These reminder constants return "departurealert", apart from the AUTHORIZEREMINDER_* ones,
     * which return "authorizereminder" even though their names end alike.
     */
    DEPARTUREALERT_AUTHORIZE_REMINDER_BLOCKED("departurealert", "Departurealert Authorize Reminder Blocked"),
    DEPARTUREALERT_AUTHORIZE_REMINDER_LOADED("departurealert", "Departurealert Authorize Reminder Loaded"),
    DEPARTUREALERT_AUTHORIZE_REMINDER_DISMISSED("departurealert", "Departurealert Authorize Reminder Dismissed"),
    DEPARTUREALERT_AUTHORIZE_REMINDER_CONFIRMED("departurealert", "Departurealert Authorize Reminder Confirmed"),

    DEPARTUREALERT_NEW_CUSTOM_ROUTES("departurealert", "Departurealert New Custom Routes"),
    DEPARTUREALERT_PLACE_CREATED("departurealert", "Departurealert Place Created"),
    DEPARTUREALERT_PLACE_DELETED("departurealert", "Departurealert Place Deleted"),

    DEPARTUREALERT_POPUP_OPEN("departurealert", "Departurealert Popup Open"),
    DEPARTUREALERT_POPUP_CANCEL("departurealert", "Departurealert Popup Cancel"),


    /**
     * The CONFIRM_ROUTE_* constants return only "confirm", the first word. Their labels still
     * spell out "Confirm Route ...".
     */
    CONFIRM_ROUTE_LOADED("confirm", "Confirm Route Loaded"),
    CONFIRM_ROUTE_ADDCUSTOMROUTE("confirm", "Confirm Route Addcustomroute"),
    CONFIRM_ROUTE_CUSTOMROUTEADDED("confirm", "Confirm Route Customrouteadded"),
    CONFIRM_ROUTE_CANCELADDINGCUSTOMROUTE("confirm", "Confirm Route Canceladdingcustomroute"),

    /**
     * Each day choice, plus the everyday and weekdays choices, is a separate "arrival" constant,
     * so a selection is recorded by picking the matching constant.
     */
    ARRIVAL_TIMES_LOADED("arrival", "Arrival Times Loaded"),
    ARRIVAL_TIMES_EVERYDAY("arrival", "Arrival Times Everyday"),
    ARRIVAL_TIMES_WEEKDAYS("arrival", "Arrival Times Weekdays"),
    ARRIVAL_TIMES_MONDAY("arrival", "Arrival Times Monday"),
    ARRIVAL_TIMES_TUESDAY("arrival", "Arrival Times Tuesday"),
    ARRIVAL_TIMES_WEDNESDAY("arrival", "Arrival Times Wednesday"),
    ARRIVAL_TIMES_THURSDAY("arrival", "Arrival Times Thursday"),
    ARRIVAL_TIMES_FRIDAY("arrival", "Arrival Times Friday"),
    ARRIVAL_TIMES_SATURDAY("arrival", "Arrival Times Saturday"),
    ARRIVAL_TIMES_SUNDAY("arrival", "Arrival Times Sunday"),
    ARRIVAL_TIMES_TIME_SET("arrival", "Arrival Times Time Set"),
    ARRIVAL_TIMES_TIME_CLEARED("arrival", "Arrival Times Time Cleared"),
    ARRIVAL_TIMES_SET_TIME_CANCELLED("arrival", "Arrival Times Set Time Cancelled"),
    ARRIVAL_TIMES_ALERT_ME_BEFORE_MINUTES("arrival", "Arrival Times Alert Me Before Minutes"),
    ARRIVAL_TIMES_CANCELLED("arrival", "Arrival Times Cancelled"),

    /**
     * Three "pushnotification" constants: register, unregister and error.
     */
    PUSHNOTIFICATION_REGISTER("pushnotification", "Pushnotification Register"),
    PUSHNOTIFICATION_UNREGISTER("pushnotification", "Pushnotification Unregister"),
    PUSHNOTIFICATION_ERROR("pushnotification", "Pushnotification Error"),

    /**
     * "predictiongraph" has load, time-selected and error constants.
     */
    PREDICTIONGRAPH_LOADED("predictiongraph", "Predictiongraph Loaded"),
    PREDICTIONGRAPH_TIME_SELECTED("predictiongraph", "Predictiongraph Time Selected"),
    PREDICTIONGRAPH_ERROR("predictiongraph", "Predictiongraph Error"),

    /**
     * The "trafficnews" constants close the list. The semicolon after the last one ends the
     * constant list, and Java requires it before the constructor and other members.
     */
    TRAFFICNEWS_REFRESH("trafficnews", "Trafficnews Refresh"),
    TRAFFICNEWS_ROUTE_FROM_CAROUSEL("trafficnews", "Trafficnews Route From Carousel"),
    TRAFFICNEWS_ROUTE_FROM_MINIMAP("trafficnews", "Trafficnews Route From Minimap"),
    TRAFFICNEWS_SEARCH_FROM_MAP("trafficnews", "Trafficnews Search From Map"),
    TRAFFICNEWS_CAMERA_SELECTED("trafficnews", "Trafficnews Camera Selected"),
    TRAFFICNEWS_INCIDENT_SELECTED("trafficnews", "Trafficnews Incident Selected"),
    TRAFFICNEWS_INCIDENT_SHOWMORE_SELECTED("trafficnews", "Trafficnews Incident Showmore Selected");

    /**
     * Runs once per constant during class initialization. Every constant passes two string
     * literals, so both fields are set and neither getter returns null for the constants shown.
     */
    private AnalyticsEvent(String category, String statisticEvent) {
        eventCategory = category;
        eventName = statisticEvent;
    }

    /**
     * Returns the lowercase first-word key, such as "map" for MAP_ZOOMIN. Compare categories with
     * equals, since different constants share the same string.
     */
    public String getCategory() {
        return eventCategory;
    }

    /**
     * Because of this override, string concatenation, String.valueOf and printing all give the
     * label, not the constant name. Enum.valueOf still expects the name, so valueOf("Map Zoomin")
     * throws IllegalArgumentException while valueOf("MAP_ZOOMIN") succeeds.
     */
    @Override
    public String toString() {
        return eventName;
    }

    /**
     * Both fields are final and assigned only in the constructor, so each constant keeps the same
     * category and label for its whole lifetime.
     */
    private final String eventCategory;
    private final String eventName;
}
