/*
 * Builds the app's settings screen from a preference XML resource and routes clicks on its entries
 * to this activity, one branch per preference key. On every resume it redraws the entries that
 * depend on stored state: the upgrade row, the alert and out-of-town toggles, and the account
 * rows, using UserPreferences and BillingManager. Several actions first pass through
 * Utility.isHeadUnitConnected, which gets an analytics event to use when it blocks the action.
 * Sign-out and server change both clear stored identity and auth tokens and then relaunch the app
 * from its launch intent. Static helpers find the first enjoyment-dialog interaction set up for an
 * engagement event label and can force it to show.
 */
package com.jalteren.lib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.apptentive.android.sdk.model.CodePointStore;
import com.apptentive.android.sdk.model.Event;
import com.apptentive.android.sdk.model.EventManager;
import com.apptentive.android.sdk.module.engagement.EngagementModule;
import com.apptentive.android.sdk.module.engagement.interaction.InteractionManager;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interactions;
import com.apptentive.android.sdk.module.metric.MetricModule;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.search.recentplaces.RecentPlacesDataAdapter;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.util.api.AndroidUtils;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.lib.view.preferences.BasePreferenceActivity;
import com.jalteren.lib.view.preferences.NotificationAlertsPreference;
import com.jalteren.lib.view.preferences.OutOfTownPreference;
import com.jalteren.lib.view.preferences.PreTripNotificationsPreference;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;

import java.util.List;

import org.json.JSONObject;

/**
 * The activity is both click and change listener for its preferences, and the app bar sends its
 * events here too. onCreate must run before onResume, because onResume uses burgerMenu and the
 * account category built from the XML.
 */
public final class SettingsActivity extends BasePreferenceActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Keys of the account rows. The email and password rows are added and removed at runtime, so
     * their keys are set in code as well as matched here.
     */
    private static final String SIGN_IN = "preferenceSignIn";
    private static final String CATEGORY_ACCOUNT = "preferenceCategoryAccount";
    private static final String ACCOUNT_EMAIL = "preferenceAccountEmail";
    private static final String ACCOUNT_PASSWORD = "preferenceAccountPassword";

    /**
     * These keys must match the keys in the preference XML. onPreferenceClick compares them with
     * equalsIgnoreCase, so case differences still match.
     */
    private static final String FACEBOOK_PREFERENCE_KEY = "jalteren_social_facebook";
    private static final String CONTACT_US_PREF_KEY = "jalteren_contact_us";
    private static final String ABOUT_PREFERENCE_KEY = "jalteren_about";
    private static final String LEGEND_PREFERENCE_KEY = "jalteren_legend";
    private static final String UPGRADE_PREFERENCE_KEY = "jalteren_upgrade";
    private static final String RATE_PREFERENCE_KEY = "jalteren_settings_rate";

    private static final String NOTIFICATION_ALERTS = "notification_alerts_preference";
    private static final String PRETRIP_NOTIFICATION_ALERTS = "pretripnotification_alerts_preference";

    private static final String OUT_OF_TOWN_MODE = "out_of_town_mode_preference";
    private static final String DEBUG_SETTINGS_CATEGORY = "jalteren_debug_category";
    private static final String HI_RES_TILES_PREFERENCE_KEY = "jalteren_performance_category";
    private static final String DEBUG_SETTINGS_KEY = "jalteren_debug_settings";
    private static final String SEND_DEBUG_INFO_KEY = "send_debug_info";

    /**
     * Set in onCreate from the content layout; used only to register this activity as its listener
     * and to set the header.
     */
    private AppBar appBar;
    /**
     * Set in onCreate and used in onResume and onBurgerMenuIconClicked without a null check, so
     * the content layout must contain R.id.burger_menu.
     */
    private BurgerMenu burgerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is applied before super.onCreate, so it is in place before any content is
        // built.
        AndroidUtils.setOrientationMode(this);
        super.onCreate(savedInstanceState);

        // The preference hierarchy is inflated first; the custom layout set next must hold the
        // list view that PreferenceActivity looks for, or getListView below fails.
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.content_preferences_activity);

        getListView().setBackgroundColor(Color.TRANSPARENT);
        // A cache color hint of 0 keeps the list from painting a solid colour while scrolling, so
        // the dark background drawn behind it stays visible.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundResource(R.drawable.application_background_dark);

        // Handle the 'rate' preference
        Preference preference = findPreference(RATE_PREFERENCE_KEY);
        // Each lookup is null-checked, so a preference XML that leaves out any of these keys just
        // skips that wiring.
        if (preference != null) {
            // The rate title string holds a format placeholder that is filled with the app name.
            preference.setTitle(String.format(getString(R.string.settings_rate),
                    getString(R.string.app_name)));
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the signin/out preference
        preference = findPreference(SIGN_IN);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'upgrade' preference
        preference = findPreference(UPGRADE_PREFERENCE_KEY);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'Send Debug Logs' preference
        preference = findPreference(SEND_DEBUG_INFO_KEY);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'File Logging' preference
        preference = findPreference("file_logging");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'facebook' preference
        preference = findPreference(FACEBOOK_PREFERENCE_KEY);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }


        // Handle the show cameras preference
        preference = findPreference("showCamerasFlag");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the show gas stations preference
        preference = findPreference("showGasStationsFlag");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }
        
        // Handle the select server
        preference = findPreference("selectedServer");
        // The server picker gets a change listener instead of a click listener; onPreferenceChange
        // shows a confirmation dialog before anything is stored.
        if (preference != null) {
        	preference.setOnPreferenceChangeListener(this);
        }

        // Handle the 'about' preference
        preference = findPreference(ABOUT_PREFERENCE_KEY);
        if (preference != null) {
            preference.setTitle(String.format(getString(R.string.settings_information_about),
                    getString(R.string.app_name)));
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'Contact' preference
        preference = findPreference(CONTACT_US_PREF_KEY);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the 'Legend' preference
        preference = findPreference(LEGEND_PREFERENCE_KEY);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the Notification Alerts preference
        preference = findPreference(NOTIFICATION_ALERTS);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle the PreTrip Notification Alerts preference
        preference = findPreference(PRETRIP_NOTIFICATION_ALERTS);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Handle Out of Town settings preference
        preference = findPreference(OUT_OF_TOWN_MODE);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // Hide debugging preferences
        if (findPreference(DEBUG_SETTINGS_KEY) != null) {
            PreferenceCategory debugCategory = (PreferenceCategory) findPreference(DEBUG_SETTINGS_CATEGORY);
            getPreferenceScreen().removePreference(debugCategory);
        }

        // Hide High-Res Tiles preferences on KitKat or higher
        if (AndroidUtils.isKitkatOrHigher()) {
            preference = findPreference(HI_RES_TILES_PREFERENCE_KEY);
            if (preference != null) {
                getPreferenceScreen().removePreference(preference);
            }
        }

        // Set up the app bar.
        appBar = (AppBar) findViewById(R.id.app_bar);
        // The app bar calls back into this activity; a tap on its menu icon arrives in
        // onBurgerMenuIconClicked.
        appBar.setEventListener(this);
        appBar.setHeaderText(getString(R.string.settings));
        
        burgerMenu = (BurgerMenu) findViewById(R.id.burger_menu);
        
    }

    @Override
    protected void onResume() {
        // Every state-dependent entry is recomputed here rather than in onCreate, so changes made
        // in screens opened from settings show up when the user comes back.
        super.onResume();
        // The analytics session is started before the event is reported, so the load event falls
        // within this session.
        AnalyticsAssistant.startSession(this);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_LOADED);

        Preference upgradePreference = findPreference(UPGRADE_PREFERENCE_KEY);
        if (upgradePreference != null) {
            // With a premium subscription the row shows the purchased state and is disabled so it
            // can't be clicked; without one it gets the upgrade title and is clickable.
            if (BillingManager.hasPremiumSubscription()) {
                upgradePreference.setTitle(R.string.settings_account_upgradestate);
                upgradePreference.setSummary(R.string.settings_account_upgradepurchased);
                upgradePreference.setEnabled(false);
            } else {
                upgradePreference.setTitle(R.string.settings_account_upgrade);
                upgradePreference.setEnabled(true);
            }
        }

        // This cast has no null check, so the preference XML must define showGasStationsFlag as a
        // CheckBoxPreference. Its checked state is re-read from UserPreferences on each resume.
        CheckBoxPreference gasStations = (CheckBoxPreference) findPreference("showGasStationsFlag");
        gasStations.setChecked(UserPreferences.getShowGasStationsFlag());

        // Each custom toggle row is switched on or off to mirror its stored flag, and is skipped
        // if the XML doesn't define it.
        NotificationAlertsPreference notificationAlertsPreference = (NotificationAlertsPreference) findPreference(NOTIFICATION_ALERTS);
        if (null != notificationAlertsPreference) {
            if (UserPreferences.getShowTrafficAlertsFlag()) {
                notificationAlertsPreference.setOn();
            } else {
                notificationAlertsPreference.setOff();
            }
        }

        PreTripNotificationsPreference pretripNotificationsPreference = (PreTripNotificationsPreference) findPreference(PRETRIP_NOTIFICATION_ALERTS);
        if (null != pretripNotificationsPreference) {
            if (UserPreferences.isPreTripNotificationsEnabled()) {
                pretripNotificationsPreference.setOn();
            } else {
                pretripNotificationsPreference.setOff();
            }
        }

        OutOfTownPreference outOfTownPreference = (OutOfTownPreference) findPreference(OUT_OF_TOWN_MODE);
        if (null != outOfTownPreference) {
            if (UserPreferences.isOutOfTownModeEnabled()) {
                outOfTownPreference.setOn();
            } else {
                outOfTownPreference.setOff();
            }
        }

        PreferenceCategory category = (PreferenceCategory) findPreference(CATEGORY_ACCOUNT);

        // Marks Settings as the current item in the side menu.
        burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.SETTINGS);
        
        if (category != null) {
            // Email row: removed when no user is registered; created on demand when a user is
            // registered but the row is missing. Its summary is refreshed with the stored email on
            // each resume, so a changed email shows after returning.
            Preference emailPreference = category.findPreference(ACCOUNT_EMAIL);
            if (!UserPreferences.isUserRegistered()
                    && emailPreference != null) {
                category.removePreference(emailPreference);
            } else if (UserPreferences.isUserRegistered()) {
                if (emailPreference == null) {
                    emailPreference = new Preference(SettingsActivity.this);
                    emailPreference.setKey(ACCOUNT_EMAIL);
                    emailPreference.setTitle(R.string.settings_account_email);

                    // The holo row layout is applied only on Honeycomb and newer.
                    if (AndroidUtils.isHoneycombOrHigher()) {
                        emailPreference.setLayoutResource(R.layout.preference_holo);
                    }
                    emailPreference.setOnPreferenceClickListener(this);
                    // Order 1 puts email first in the account category, ahead of password (2) and
                    // sign-out (3).
                    emailPreference.setOrder(1);
                    category.addPreference(emailPreference);
                }
                emailPreference.setSummary(UserPreferences.getEmail());
            }

            // The password row follows the same rule as the email row but has no summary. It is
            // looked up on the whole screen, while removal and adding go through the category.
            Preference passwordPreference = findPreference(ACCOUNT_PASSWORD);
            if (!UserPreferences.isUserRegistered()
                    && passwordPreference != null) {
                category.removePreference(passwordPreference);
            } else if (UserPreferences.isUserRegistered()
                    && passwordPreference == null) {
                passwordPreference = new Preference(SettingsActivity.this);
                passwordPreference.setKey(ACCOUNT_PASSWORD);
                passwordPreference.setTitle(R.string.settings_account_password);

                if (AndroidUtils.isHoneycombOrHigher()) {
                    passwordPreference.setLayoutResource(R.layout.preference_holo);
                }
                passwordPreference.setOnPreferenceClickListener(this);
                passwordPreference.setOrder(2);
                category.addPreference(passwordPreference);
            }

            // Registered users see a sign-out title at order 3, below email (1) and password (2).
            // Unregistered users see the register title at order 1, which makes it the first row
            // once the other two are removed.
            Preference preference = findPreference(SIGN_IN);
            if (preference != null) {
                preference.setTitle(UserPreferences.isUserRegistered() ? R.string.settings_account_sign_out
                        : R.string.settings_account_accountregister);
                preference.setOrder(UserPreferences.isUserRegistered() ? 3 : 1);
            }
        }
    }

    /**
     * Finds the action by the clicked preference's key; every preference sent here has a key,
     * either from the XML or set in onResume. Returning false lets the framework go on with its
     * default handling of the click, as happens for the debug settings entry and for a failed
     * debug-log send.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        String key = preference.getKey();

        // If no head unit is connected, the ratings prompt is forced for a fixed event name;
        // whether it actually showed is ignored, and the click counts as handled either way.
        if (key.equalsIgnoreCase(RATE_PREFERENCE_KEY)) {
            // Handle rating user preference
            if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
            		AnalyticsEvent.SETTINGS_RATE_BLOCKED)) {
                forceShowRatingsPromptInteraction(this, "love_jalteren");
            }
            handled = true;
        } else if (key.equalsIgnoreCase(UPGRADE_PREFERENCE_KEY)) {
            // Handle upgrade user preference
            if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
            	AnalyticsEvent.SETTINGS_UPGRADE_BLOCKED)) {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_UPGRADE);
                IntentFactory.openUpsellActivity(SettingsActivity.this);
            }
            handled = true;
        } else if (key.equalsIgnoreCase(FACEBOOK_PREFERENCE_KEY)) {
            // Handle facebook user preference
            if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
                	AnalyticsEvent.SETTINGS_FACEBOOK_BLOCKED)) {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_FACEBOOK);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(android.net.Uri.parse("http://www.facebook.com/ExamplePage"));
                startActivity(intent);
            }
            handled = true;
        } else if (key.equalsIgnoreCase("showGasStationsFlag")) {
            // A checkbox has already toggled itself by the time its click listener runs, so
            // setChecked(false) undoes that toggle for non-premium users, who are sent to the
            // upsell screen instead. For premium users handled stays false and the new state
            // stands.
            if (!BillingManager.hasPremiumSubscription()) {
                CheckBoxPreference gasStations = (CheckBoxPreference) preference;
                gasStations.setChecked(false);
                if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
                	AnalyticsEvent.UPGRADE_BLOCKED)) {
                    IntentFactory.openUpsellActivity(SettingsActivity.this);
                }
                handled = true;
            }
        } else if (key.equalsIgnoreCase(SEND_DEBUG_INFO_KEY)) {
            // SEND DEBUG INFO was clicked
            if (!JalterenDebug.isFileLoggingEnabled()) {
                JalterenDebug.LogW("Unable to send debug log info - file logging is not enabled!");
                Toast.makeText(this, "File logging is not enabled!", Toast.LENGTH_SHORT).show();
            } else {
                FeedbackHelper.sendDebugLogs(this, false);
                handled = true;
            }
        } else if (key.equalsIgnoreCase("file_logging")) {
            // The checkbox has already toggled at this point, so isChecked gives the state the
            // user just chose.
            JalterenDebug.setFileLoggingEnabled(((CheckBoxPreference) preference).isChecked());
            handled = true;
        } else if (key.equalsIgnoreCase(ABOUT_PREFERENCE_KEY)) {
            // Handle about user preference
            if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
            		AnalyticsEvent.SETTINGS_ABOUT_BLOCKED)) {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_ABOUT);
                IntentFactory.openAboutActivity(SettingsActivity.this);
            }
            handled = true;
        } else if (key.equalsIgnoreCase(CONTACT_US_PREF_KEY)) { 
            // Handle Contact Us user preference
            String supportURL = Utility.formatSupportUrl("https://helpdesk.example");
            // Starting the support page throws ActivityNotFoundException when no app can handle
            // ACTION_VIEW, so that case falls back to a toast.
            try {
                Intent webPageIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(supportURL));
                startActivity(webPageIntent);
            } catch (android.content.ActivityNotFoundException e) {
                String warning = getResources().getString(R.string.no_browser_msg);
                Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
            }
            handled = true;
        } else if (key.equalsIgnoreCase(LEGEND_PREFERENCE_KEY)) {
            // Handle legend user preference
            AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_LEGEND);

            IntentFactory.openLegendsActivity(SettingsActivity.this);
            handled = true;
        } else if (key.equalsIgnoreCase(NOTIFICATION_ALERTS)) {
            // Handle traffic alerts user preference
            IntentFactory.openNotificationAlertsSettings(SettingsActivity.this);
            handled = true;
        } else if (key.equalsIgnoreCase(PRETRIP_NOTIFICATION_ALERTS)) {
            // Handle PreTrip Notifications
            IntentFactory.openPreTripNotificationAlertsSettings(SettingsActivity.this);
            handled = true;
        } else if (key.equalsIgnoreCase(OUT_OF_TOWN_MODE)) {
            // Open the out of town settings activity
            IntentFactory.openOutOfTownSetting(SettingsActivity.this);
            handled = true;
        } else if (key.equalsIgnoreCase(DEBUG_SETTINGS_KEY)) {
            // Open the debugging settings
            AnalyticsAssistant.reportEvent(AnalyticsEvent.DEBUG_SETTINGS_LOADED);
            // Reports the event but leaves the click unhandled so the framework goes on processing
            // the entry.
            handled = false;
        } else if (key.equalsIgnoreCase(ACCOUNT_EMAIL)) {
        	
        	if  (!Utility.isHeadUnitConnected(SettingsActivity.this, 
            		AnalyticsEvent.SETTINGS_ACCOUNT_EMAIL_BLOCKED)) {
        		IntentFactory.openAccountChangeEmail(SettingsActivity.this);
            	
        	}
            handled = true;
        } else if (key.equalsIgnoreCase(ACCOUNT_PASSWORD)) {
        	if (!Utility.isHeadUnitConnected(SettingsActivity.this, 
            		AnalyticsEvent.SETTINGS_ACCOUNT_PASSWORD_BLOCKED)) {
        		IntentFactory.openAccountChangePassword(SettingsActivity.this);
        	}
            handled = true;
        } else if (key.equalsIgnoreCase(SIGN_IN)) {
            // Unregistered users are sent to account creation; registered users must confirm
            // sign-out in a dialog first.
            if (!UserPreferences.isUserRegistered()) {
                IntentFactory.sendCreateAccountIntent(SettingsActivity.this, false, true);
        	
            } else {
                // We currently have a user so ask if this is what they want to do
                DialogHelper.showDialog(SettingsActivity.this, 2,
                        new DialogInterface.OnClickListener() {

                            // On confirm, clears the location cache, launch flags, community name,
                            // email, registered flag, recent places, device and installation ids,
                            // and both auth tokens, then relaunches the app so it starts again
                            // from the intro.
                            @Override
                            @SuppressLint("InlinedApi")
                            public void onClick(DialogInterface dialog, int which) {
                                // Handle click
                                Context context = SettingsActivity.this.getApplicationContext();

                                // clear search adapter cache
                                LocationsManagerAdapter.getInstance(SettingsActivity.this).clearCache();

                                // remove all launch flag ,so intro screen will appear again
                                UserPreferences.resetHasLaunched();

                                UserPreferences.setCommunityName(null);
                                // clear UserPreferences user email address
                                UserPreferences.setEmail(null);
                                UserPreferences.setUserRegistered(false);

                                // clear recent places
                                RecentPlacesDataAdapter recentPlacesDataHelper = new RecentPlacesDataAdapter(
                                        context);
                                recentPlacesDataHelper.deleteAll();

                                // Clear the Device ID
                                UserPreferences.setDeviceId(null);
                                UserPreferences.setInstallationIdHash(null);

                                // Clear the Connected Services stuff...
                                // clear id and authorization token used for the
                                // connected services
                                CsDataStore.getInstance().resetAuthToken();

                                // Dismiss this dialog
                                dialog.dismiss();

                                // The SDK authenticator's token is cleared along with the
                                // connected-services token, so no stored credential outlives the
                                // sign-out.
                                JalterenCore.getAuthenticator().clearToken();

                                // Restart the app
                                Intent startIntent = context.getPackageManager()
                                        .getLaunchIntentForPackage(context.getPackageName());

                                // Before Honeycomb the task is cleared with CLEAR_TOP plus
                                // NEW_TASK and the process is killed. On newer versions CLEAR_TASK
                                // is added; it works here because the intent from
                                // getLaunchIntentForPackage already carries NEW_TASK, and this
                                // activity is then finished.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SettingsActivity.this.startActivity(startIntent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                } else {
                                	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                                SettingsActivity.this.startActivity(startIntent);
                                SettingsActivity.this.finish();
                            }
                        }, getResources().getString(R.string.settings_sign_out_message));
            }
            handled = true;
        }

        return handled;
    }
    
    /**
     * Asks for confirmation and only then switches servers. The value must be a decimal integer
     * string: "2" gives ServerInfo.setServer(2), and a non-numeric value makes parseInt throw
     * inside the click handler.
     */
    private void setSelectedServer(String server, Context context) {
    	final String name = server;
    	final Context ctx = context;
    	
    	DialogHelper.showDialog(SettingsActivity.this, 2,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	JalterenDebug.LogD("Change server to: " + name);

                    	ServerInfo.setServer(Integer.parseInt(name));

                        // remove all launch flag ,so intro screen will appear again
                        UserPreferences.resetHasLaunched();

                        // Identity tied to the old server is cleared: launch flags, community
                        // name, email, device id and the connected-services token. The registered
                        // flag, installation id hash and recent places are left as they are.
                        UserPreferences.setCommunityName(null);
                        // clear UserPreferences user email address
                        UserPreferences.setEmail(null);

                        // Clear the Device ID
                        UserPreferences.setDeviceId(null);

                        // Clear the Connected Services stuff...
                        // clear id and authorization token used for the
                        // connected services
                        CsDataStore.getInstance().resetAuthToken();

                        // Dismiss this dialog
                        dialog.dismiss();

                        // Restart the app
                        Context appContext = ctx.getApplicationContext();
                        Intent startIntent = appContext.getPackageManager()
                                .getLaunchIntentForPackage(appContext.getPackageName());

                        // The app is relaunched in a fresh task and the current process is killed,
                        // so every in-memory state is rebuilt against the new server.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(startIntent);

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, context.getResources().getString(R.string.debug_dialog_restart_app_desc));

    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false, here and for any other key, stops the framework from saving the picked
		// value; the server is stored only through ServerInfo.setServer once the user confirms.
		if (preference.getKey().equalsIgnoreCase("selectedServer")) {
			setSelectedServer((String) newValue, this);
			return false;
		}
		
		return false;
	}
	
	@Override
 	public void onBurgerMenuIconClicked(View view) {
		// Opens the side menu if it is closed and closes it if it is open.
		burgerMenu.toggle();
 	}

    /***
     * Forces the ratings prompt interaction configured for the given event to be shown.
     * @param activity the activity
     * @param eventName the event name to fire
     * @return true if the prompt is launched successfully (regardless of whether the user clicks an option) false
     * otherwise
     */
    public static boolean forceShowRatingsPromptInteraction(Activity activity, String eventName) {
        // A null event name is logged and returns false before any SDK call.
        if (eventName == null) {
            JalterenDebug.LogD("Event name is null. Can't force show Ratings Prompt.");
            return false;
        } else {
            try {
                // The event name is turned into a label in the "local" and "app" scope; the same
                // label is used for the lookup, the stored code point and the sent event.
                String eventLabel = EngagementModule.generateEventLabel("local", "app",
                        eventName);
                Log.d("Force Showing Ratings Prompt at: ", eventLabel);
                Interaction interaction = getRatingsPromptInteraction(activity, eventLabel);
                // The prompt is forced only when an enjoyment dialog is set up for this label. The
                // code point, event and interaction are recorded before launch, so the SDK sees
                // the same history as for a naturally triggered prompt.
                if (interaction != null) {
                    CodePointStore.storeCodePointForCurrentAppVersion(activity.getApplicationContext(), eventLabel);
                    EventManager.sendEvent(activity.getApplicationContext(), new Event(eventLabel, (JSONObject) null));
                    CodePointStore.storeInteractionForCurrentAppVersion(activity, interaction.getId());
                    EngagementModule.launchInteraction(activity, interaction);
                    return true;
                }
            } catch (Exception e) {
                // Any exception is reported through the SDK's error metric and logged, and the
                // method returns false.
                MetricModule.sendError(activity.getApplicationContext(),
                        e, null, null);
                JalterenDebug.LogE("Error:", e);
            }
        }
        return false;

    }

    /**
     * Performs the same lookup as forceShowRatingsPromptInteraction but records and launches
     * nothing. A null event name gives false, and unlike the forcing method it catches no
     * exceptions.
     */
    public static boolean isInteractionAvailable(Context context, String eventName) {
        if (eventName == null) {
            JalterenDebug.LogD("Event name is null. Can't check for Ratings Prompt.");
        } else {
            String eventLabel = EngagementModule.generateEventLabel("local", "app",
                    eventName);
            Interaction interaction = getRatingsPromptInteraction(context, eventLabel);
            if (interaction != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the stored interactions and returns the first one in list order for this label whose
     * type is EnjoymentDialog, or null if there is none.
     */
    public static Interaction getRatingsPromptInteraction(Context context, String eventLabel) {

        Interactions interactions = InteractionManager.loadInteractions(context);

        Interaction interaction = null;
        List<Interaction> availableRatingConfigurations = interactions.getInteractionList(eventLabel);

        // Return the first enjoyment dialog configured for this event
        for (Interaction i : availableRatingConfigurations) {
            // Only EnjoymentDialog has a case, so interactions of any other type are skipped and
            // the loop moves on.
            switch (i.getType()) {
                case EnjoymentDialog: {
                    interaction = i;
                    return interaction;
                }
            }
        }
        return null;
    }

}
