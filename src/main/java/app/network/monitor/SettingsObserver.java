package app.network.monitor;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to listen to Android system settings changes and notify the listener of those
 * changes. This object does not compare the new value with the old value - it just notifies the
 * listener that <em>some</em> change done to the specified setting.
 */
public class SettingsObserver {
    public static final Logger LOG = LoggerFactory.getLogger(SettingsObserver.class);
    public final Context context;
    public final OnSettingChangedListener listener;
    public final Setting[] settings;
    /**
     * Non-null exactly while started; start() and stop() use it as the running flag.
     */
    public SettingsContentObserver observer;

    /**
     * Creates a new observer.
     *
     * @param context  Context used to get required services.
     * @param listener Listener to receive notifies about system setting changes.
     * @param settings Settings to track.
     */
    public SettingsObserver(Context context, OnSettingChangedListener listener, Setting... settings) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
    }

    /**
     * Starts the observer.
     */
    public synchronized void start() {
        if (observer != null) {
            // Already started
            return;
        }

        LOG.trace("Registering observer");
        // One observer is shared by every setting URI, so the single unregister call in stop()
        // removes all of them.
        observer = new SettingsContentObserver();
        for (Setting setting : settings) {
            LOG.trace("Registering URI: {}", setting.getUri());
            // Passing true also reports changes on URIs below the setting's URI.
            context.getContentResolver().registerContentObserver(setting.getUri(), true, observer);
        }
    }

    /**
     * Stops the observer.
     */
    public synchronized void stop() {
        if (observer == null) {
            // Already stopped
            return;
        }

        LOG.trace("Unregistering observer");
        context.getContentResolver().unregisterContentObserver(observer);
        // Clearing the reference lets a later start() register a new observer.
        observer = null;
    }

    /**
     * Wraps an Android system setting.
     */
    public static class Setting {
        public final Class<? extends Settings.NameValueTable> table;
        public final String name;
        /**
         * Filled lazily by getUri(). It stays null when the table matches none of Global, System
         * or Secure.
         */
        public Uri cachedUri;

        /**
         * Creates a new wrapper for an Android system setting.
         *
         * @param table      Class of the setting table (i.e. Settings.Secure or Settings.System).
         * @param valueName Name of the setting to observer (as defined in the corresponding settings
         *                  class).
         */
        public Setting(Class<? extends Settings.NameValueTable> table, String valueName) {
            this.table = table;
            this.name = valueName;
        }

        /**
         * Provides the URI of a setting. The URI is cached after the first lookup.
         *
         * @return An URI for the setting.
         */
        public Uri getUri() {
            if (cachedUri != null) {
                return cachedUri;
            }

            // isAssignableFrom also accepts supertypes. A table such as NameValueTable itself
            // therefore takes the first branch reached, so branch order matters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && table.isAssignableFrom(Settings.Global.class)) {
                // The Global branch applies only from API 17. An unmatched table leaves cachedUri
                // null, so every call repeats the lookup and returns null.
                cachedUri = Settings.Global.getUriFor(name);
            } else if (table.isAssignableFrom(Settings.System.class)) {
                cachedUri = Settings.System.getUriFor(name);
            } else if (table.isAssignableFrom(Settings.Secure.class)) {
                cachedUri = Settings.Secure.getUriFor(name);
            }

            return cachedUri;
        }
    }

    /**
     * Content observer that forwards changes of the registered settings to the listener.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver() {
            // Handler is used to correctly dispatch method calls to the correct thread
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument callback carries no URI, so the listener then receives a null
            // setting.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LOG.trace("Setting changed: URI: {}", uri);

            // mask stays null when the URI is null or matches no tracked setting, and the listener
            // is still called with null.
            Setting mask = null;
            if (uri != null) {
                // Get the target setting to check if this was registered as one of our settings
                for (Setting setting : settings) {
                    // Only paths are compared; scheme and authority are ignored. Settings without
                    // a URI are skipped.
                    if ((setting.getUri() != null) && setting.getUri().getPath().equals(uri.getPath())) {
                        mask = setting;
                        break;
                    }
                }
            }

            // Send the setting to the listener
            listener.onSettingChanged(mask);
        }
    }

    /**
     * Listener that will be called when some registered setting change occur.
     */
    public interface OnSettingChangedListener {
        /**
         * Called when the system setting changes.
         *
         * @param setting Wrapper for the setting that was modified.
         */
        void onSettingChanged(Setting setting);
    }
}
