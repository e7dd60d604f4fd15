/*
 * Opens URLs in a custom tab and can keep a warmed-up connection to the custom tabs service. Every
 * static openUrl overload ends in the four-argument one, which asks CustomTabsHelper for a browser
 * package and hands the URL to a Fallback when none is found and one was given. Separately, bind
 * and unbind manage one service connection per instance, and its callbacks fill in or clear client
 * and session. The chosen package is cached for the whole process once a lookup finds one.
 */
package com.jalteren.sdk.ui.chrometabs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps interacting with android custom tabs.
 */
public class ChromeTabsHelper {

    public static final Logger logger = LoggerFactory.getLogger(ChromeTabsHelper.class);
    public final Context context;
    /**
     * Set when the service connects and cleared on disconnect or unbind; bind treats a non-null
     * client as already bound.
     */
    public CustomTabsClient client;
    /**
     * Non-null from bind until unbind, so unbind uses it to tell whether there is a binding to
     * release.
     */
    public CustomTabsServiceConnection connection;
    /**
     * Created on connect with no navigation callback and cleared on disconnect.
     */
    public CustomTabsSession session;
    /**
     * Kept here as a strong reference because ServiceConnection holds the callback only weakly;
     * without this field the callback could be garbage-collected and connection events would be
     * lost.
     */
    private ServiceConnectionCallback callback;

    /**
     * Ctor.
     *
     * @param context Context.
     */
    public ChromeTabsHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens url in a custom tab.
     *
     * @param activity Activity.
     * @param url      Url to open.
     */
    public static void openUrl(Activity activity, String url) {
        // Uses the default toolbar and no fallback, so if no custom tabs package exists the intent
        // is launched with no package restriction.
        openUrl(activity, url, (Fallback) null);
    }

    /**
     * Binds to the custom tabs service.
     */
    public void bind() {
        // A live client means a connection already exists, so binding again is skipped.
        if (client != null) {
            return;
        }

        final String packageName = CustomTabsHelper.getPackageNameToUse(context);

        if (packageName == null) {
            logger.warn("No package to handle custom tabs");
            return;
        }

        logger.trace("Binding to custom tabs service: {}", packageName);

        // Releases an earlier connection that has not yet connected, since in that state client is
        // still null while connection is already set.
        unbind();

        this.callback = new ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(CustomTabsClient client) {
                logger.trace("Connected");
                ChromeTabsHelper.this.client = client;
                // warmup asks the browser to start ahead of a launch, and a session is opened at
                // once with the new client.
                ChromeTabsHelper.this.client.warmup(0L);
                session = ChromeTabsHelper.this.client.newSession(null);
            }

            @Override
            public void onServiceDisconnected() {
                logger.trace("Disconnected");
                client = null;
                session = null;
            }
        };
        this.connection = new ServiceConnection(this.callback);

        // client and session stay null until the service reports a connection through the
        // callback.
        CustomTabsClient.bindCustomTabsService(context, packageName, this.connection);
    }

    /**
     * Unbinds from the custom tabs service.
     */
    public void unbind() {
        if (connection == null) {
            return;
        }

        logger.trace("Unbinding from custom tabs service");

        context.unbindService(connection);
        // Clearing client and connection lets a later bind create a new connection.
        client = null;
        connection = null;
    }

    /**
     * Opens url in a custom tab.
     *
     * @param activity Activity.
     * @param url      Url to open.
     * @param intent   Custom tab intent.
     * @param fallback Fallback.
     */
    @TargetApi(21)
    public static void openUrl(Activity activity, String url, CustomTabsIntent intent, Fallback fallback) {
        final String packageName = CustomTabsHelper.getPackageNameToUse(activity);

        logger.trace("openUrl: {}", url);

        // The fallback is used only when no package exists and a fallback was supplied; otherwise
        // launching continues with a null package.
        if (packageName == null && fallback != null) {
            logger.warn("using fallback");
            fallback.openUrl(url);
            return;
        }

        CustomTabsIntent customTabsIntent = intent;

        // Without a caller-supplied intent, a default one is built that shows the page title and
        // colors the toolbar with the theme's primary color.
        if (customTabsIntent == null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);

            // From API 21 the platform colorPrimary attribute is used; below that, the app's own
            // colorPrimary attr is looked up by name.
            final int primaryColorRes = Build.VERSION.SDK_INT >= 21 ?
                    android.R.attr.colorPrimary :
                    activity.getResources().getIdentifier("colorPrimary", "attr", activity.getPackageName());

            TypedValue primaryColor = new TypedValue();
            // resolveRefs is true, so references are followed and data ends up holding the final
            // color value.
            activity.getTheme().resolveAttribute(primaryColorRes, primaryColor, true);

            builder.setToolbarColor(primaryColor.data);

            customTabsIntent = builder.build();
        }

        // Pins the launch to the resolved package; a null package leaves the intent unrestricted.
        customTabsIntent.intent.setPackage(packageName);

        Uri uri = Uri.parse(url);
        customTabsIntent.launchUrl(activity, uri);
    }

    /**
     * Opens url in a custom tab.
     *
     * @param activity Activity.
     * @param url      Url to open.
     * @param fallback Fallback.
     */
    public static void openUrl(Activity activity, String url, Fallback fallback) {
        openUrl(activity, url, null, fallback);
    }

    /**
     * Custom tabs fallback.
     */
    public interface Fallback {
        /**
         * Opens url when no custom tabs package is available.
         *
         * @param url url to open.
         */
        void openUrl(String url);
    }

    public interface ServiceConnectionCallback {
        void onServiceConnected(CustomTabsClient customTabsClient);

        void onServiceDisconnected();
    }

    /**
     * Forwards service events to a weakly held callback, so the connection does not keep the
     * callback, or the helper it captures, alive; once the callback is collected, events are
     * ignored.
     */
    public static class ServiceConnection extends CustomTabsServiceConnection {
        public WeakReference<ServiceConnectionCallback> callbackRef;

        public ServiceConnection(ServiceConnectionCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            ServiceConnectionCallback connectionCallback = callbackRef.get();

            if (connectionCallback != null) {
                connectionCallback.onServiceConnected(client);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ServiceConnectionCallback connectionCallback = callbackRef.get();

            if (connectionCallback != null) {
                connectionCallback.onServiceDisconnected();
            }
        }
    }

    public static class CustomTabsHelper {
        public static String cachedPackageName = null;

        /**
         * Retrieves the package name to bind to Android custom tab service.
         *
         * @param context Context.
         * @return Package name to bind to, NULL otherwise.
         */
        public static String getPackageNameToUse(Context context) {
            // A cached hit skips the package manager queries. A null result never counts as
            // cached, so every call repeats the scan until some package is found.
            if (cachedPackageName != null) {
                return cachedPackageName;
            }

            PackageManager pm = context.getPackageManager();

            // Get default VIEW intent handler.
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = defaultViewHandlerInfo != null ? defaultViewHandlerInfo.activityInfo.packageName : null;

            // All Intents with VIEW action.
            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);

            // Filter out packages that don't support custom tabs.
            List<String> packagesSupportingCustomTabs = new ArrayList<>();

            // Keeps only those VIEW handlers whose package also exposes the custom tabs service
            // action.
            for (ResolveInfo info : resolvedActivityList) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);

                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // Choice order: no supporting package gives null, and exactly one is taken as is. With
            // several, the default browser wins if it supports custom tabs and no specialized
            // handler exists; otherwise the first match from a fixed list of four package names is
            // taken. Example: two supporting packages, the default among them and no specialized
            // handler, picks the default.
            if (packagesSupportingCustomTabs.isEmpty()) {
                cachedPackageName = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                cachedPackageName = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandler(context, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                cachedPackageName = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                cachedPackageName = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                cachedPackageName = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                cachedPackageName = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                cachedPackageName = "com.google.android.apps.chrome";
            }

            return cachedPackageName;
        }

        /**
         * Returns true when any VIEW handler's intent filter declares both data authorities and
         * data paths, meaning it claims specific links rather than all web URLs; a
         * RuntimeException from the package manager yields false.
         */
        public static boolean hasSpecializedHandler(Context context, Intent intent) {
            try {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

                if (handlers == null || handlers.size() == 0) {
                    return false;
                }

                for (ResolveInfo resolveInfo : handlers) {
                    IntentFilter filter = resolveInfo.filter;

                    // A filter with no authority or no path matches broadly, so it is not counted
                    // as specialized.
                    if (filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                        continue;
                    }

                    if (resolveInfo.activityInfo == null) {
                        continue;
                    }

                    return true;
                }
            } catch (RuntimeException e) {
                // Do nothing.
            }

            return false;
        }

    }
}
