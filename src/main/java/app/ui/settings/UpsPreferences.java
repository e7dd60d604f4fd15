/*
 * Keeps per-account preferences in two private SharedPreferences stores, an app store and a shared
 * store, named after a hash of the signed-in user name, or fixed default names when no name is
 * known. Every value is saved as a String in the app store, and reads check the app store first
 * and then fall back to the shared store. A write that changes a value schedules an upload task
 * and then calls postSearchQuery, while opening a named user's stores schedules a download task.
 * The instance subscribes to the event bus and reopens the stores on sign-in and sign-out events,
 * cancelling pending upload and download tasks each time.
 */
package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalteren.android.app.ui.preferences.UpsPreferenceDownloadTask;
import com.jalteren.android.app.ui.preferences.UpsPreferenceUploadTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.ValueConverter;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.di.AppComponentHolder;
import app.model.Listener;

import androidx.work.Data;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ups preferences.
 */
public final class UpsPreferences extends MapPreferences {

    public static final Logger log = LoggerFactory.getLogger(UpsPreferences.class);

    @Inject
    public dagger.Lazy<UserManager> userManager;

    /**
     * Every put method writes here, and reads try this store first; openPreferences replaces it
     * whenever the account changes.
     */
    public SharedPreferences appPrefs;

    /**
     * Fallback store consulted by getPreference and contains when the app store lacks a key; this
     * class only reads from it.
     */
    public SharedPreferences sharedPrefs;

    /**
     * Instantiates a new Ups preferences.
     *
     * @param context  the context
     * @param eventBus the event bus
     */
    public UpsPreferences(Context context, Listener eventBus) {
        super(context, eventBus);

        // Injection has to happen before currentUserName runs, because that method calls
        // userManager.get(). Registering with the bus lets the @Subscribe handlers below reopen
        // the stores on account events.
        AppComponentHolder.INSTANCE.main().inject(this);
        eventBus.register(this);

        String currentUser = currentUserName();
        // openPreferences assigns both appPrefs and sharedPrefs in either branch, so both are set
        // once construction ends.
        openPreferences(currentUser);
    }

    @Override
    public final void putBooleanPref(final String key, final boolean inValue) {
        String currentValue = this.appPrefs.getString(key, null);
        // A write is skipped only when a non-empty stored string parses to the same boolean. For
        // example, stored "false" with inValue false returns early, and so does stored "abc",
        // since it also parses to false. An absent key with inValue true writes "true".
        if (!TextUtils.isEmpty(currentValue) && Boolean.parseBoolean(currentValue) == inValue) {
            log.trace("Value for key '{}' didn't change: {} == {}", key, currentValue, inValue);
            return;
        }

        this.appPrefs.edit().putString(key, String.valueOf(inValue)).apply();
        log.trace("changed: {} - {}", key, inValue);
        // Each real change schedules an upload before postSearchQuery is called.
        uploadPreferences();
        this.postSearchQuery(key);
    }

    @Override
    public final void putIntPref(final String key, final int inValue) {
        Integer currentValue = ValueConverter.tryParseInt(this.appPrefs.getString(key, null));
        // The early return needs a parsed Integer equal to inValue; whenever tryParseInt yields
        // null, the value is written.
        if (currentValue != null && currentValue == inValue) {
            log.trace("Value for key '{}' didn't change: {} == {}", key, currentValue, inValue);
            return;
        }

        this.appPrefs.edit().putString(key, String.valueOf(inValue)).apply();
        log.trace("changed: {} - {}", key, inValue);
        uploadPreferences();
        this.postSearchQuery(key);
    }

    @Override
    public final void putStringPref(final String key, final String inValue) {
        String currentValue = this.appPrefs.getString(key, null);
        // An empty stored string never counts as unchanged, so putting "" over "" still writes,
        // uploads and notifies. A null inValue is passed to putString, which SharedPreferences
        // treats as removing the key.
        if (!TextUtils.isEmpty(currentValue) && currentValue.equals(inValue)) {
            log.trace("Value for key '{}' didn't change: {} == {}", key, currentValue, inValue);
            return;
        }

        this.appPrefs.edit().putString(key, inValue).apply();
        log.trace("changed: {} - {}", key, inValue);
        uploadPreferences();
        this.postSearchQuery(key);
    }

    public final String currentUserName() {
        // Null before JalterenCore is initialised, which makes openPreferences use the default
        // stores.
        return JalterenCore.isInitialized() ? this.userManager.get().getSignInName() : null;
    }

    /**
     * For example, a key found only in the shared store returns the shared value, and a key in
     * neither store returns defaultValue.
     */
    public final String getPreference(final String key, final String defaultValue) {
        return this.appPrefs.contains(key) ? this.appPrefs.getString(key, defaultValue) : this.sharedPrefs.getString(key, defaultValue);
    }

    public final void downloadPreferences() {
        log.trace("LOADING preferences from UPS for current user.");

        // The download task receives the user name under the key "user_name" in its input Data.
        Data.Builder builder = new Data.Builder();
        // May be null if JalterenCore is not yet initialised.
        builder.putString("user_name", currentUserName());
        Data extras = builder.build();
        UpsPreferenceDownloadTask.scheduleDownload(this.context, extras);
    }

    /**
     * Called from the constructor and from both account handlers. A null or empty name selects the
     * two default stores and schedules no download. Any other name selects stores whose file names
     * embed its hash, then schedules a download.
     */
    public final void openPreferences(String userName) {
        // cancel all tasks
        UpsPreferenceUploadTask.cancelUpload(this.context);
        UpsPreferenceDownloadTask.cancelDownload(this.context);

        // open preferences for given user
        if (TextUtils.isEmpty(userName)) {
            // open default preferences
            this.appPrefs = this.context.getSharedPreferences("ups_app_default", Context.MODE_PRIVATE);
            this.sharedPrefs = this.context.getSharedPreferences("ups_shared_default", Context.MODE_PRIVATE);

            log.trace("Prepared default preferences.");
        } else {
            String userHash = Security.getHash(userName);
            String appPref = "ups_app_" + userHash;
            String sharedPref = "ups_shared_" + userHash;

            this.appPrefs = this.context.getSharedPreferences(appPref, Context.MODE_PRIVATE);
            this.sharedPrefs = this.context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE);

            log.trace("Prepared local preferences for account: {}", userName);
            // Runs after both fields are set. It sends currentUserName() rather than userName,
            // which can differ, for example null when JalterenCore is not initialised.
            downloadPreferences();
        }
    }

    public final void uploadPreferences() {
        Data.Builder builder = new Data.Builder();
        // As in downloadPreferences, the extra holds null before JalterenCore is initialised.
        builder.putString("user_name", currentUserName());
        Data extras = builder.build();
        UpsPreferenceUploadTask.scheduleUpload(this.context, extras);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public final boolean getBoolean(final String key, final boolean defaultValue) {
        String prefValue = getPreference(key, null);
        log.trace("Get value for key: {} = {} ({})", key, prefValue, defaultValue);
        // An absent, null or empty stored value gives defaultValue. Any other text goes through
        // parseBoolean, so only a case-insensitive "true" yields true; for example, "yes" gives
        // false rather than the default.
        if (TextUtils.isEmpty(prefValue)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(prefValue);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public final int getInt(final String key, final int defaultValue) {
        String value = getPreference(key, null);
        log.trace("Get value for key: {} = {} ({})", key, value, defaultValue);
        // Parsing and the fallback are left to tryParseInt, which receives null when neither store
        // has the key.
        return ValueConverter.tryParseInt(value, defaultValue);
    }

    @Override
    public final String getString(final String key) {
        final String defaultValue = null;
        String value = getPreference(key, defaultValue);
        log.trace("Get value for key: {} = {} ({})", key, value, defaultValue);
        return value;
    }

    @Override
    public final boolean contains(String key) {
        // True if either store has the key, the same two stores getPreference reads from.
        return this.appPrefs.contains(key) || this.sharedPrefs.contains(key);
    }

    /**
     * Events arrive only after the constructor's eventBus.register(this). A sign-in switches to
     * the stores for event.getUserName() and, for a non-empty name, schedules a download.
     */
    @Subscribe
    public final void onAccountSignInEvent(AccountSignInEvent event) {
        // open preferences for logged in user
        openPreferences(event.getUserName());
    }

    /**
     * Passing null selects the two default stores and schedules no download.
     */
    @Subscribe
    public final void onAccountSignOutEvent(SignOutEvent event) {
        // open default preferences
        openPreferences(null);
    }
}
