/*
 * Builds Android intents for dialing and texting, with checks that ask the PackageManager whether
 * any activity resolves a sample intent before the real one is started.
 */
package com.jalteren.sdk.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.List;

/**
 * Provides utility methods for Intents.
 */
public final class Intents {
    // =========================================================================
    // Static Accessors
    // =========================================================================

    public static boolean hasAppForIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        // True only when at least one activity matches; a null result is treated like an empty
        // one.
        return ((list != null) && (list.size() > 0));
    }

    // =========================================================================
    // Nested Definitions
    // =========================================================================

    public static final class Call {
        // =====================================================================
        // Static Methods
        // =====================================================================

        public static Intent buildDialIntent(String phoneNumber) {
            // The number is appended as-is after the tel: scheme, and ACTION_DIAL only opens the
            // dialer with it filled in, without placing the call.
            Uri uri = Uri.parse("tel:" + phoneNumber);
            return new Intent(Intent.ACTION_DIAL, uri);
        }

        public static boolean canOpenDialer(Context context) {
            // Any number works here because resolving the intent depends on its action and tel
            // scheme, not on the digits.
            Intent intent = buildDialIntent("5554443322");
            return hasAppForIntent(context, intent);
        }

        public static void openDialer(Context context, String phoneNumber) {
            Intent intent = buildDialIntent(phoneNumber);
            // startActivity is called with no check, so callers can use canOpenDialer first to
            // avoid a failure when no dialer is installed.
            context.startActivity(intent);
        }
    }

    public static final class Sms {
        // =====================================================================
        // Static Methods
        // =====================================================================

        @TargetApi(19)
        public static Intent buildSmsIntent(Context context, String nullableNumber, String nullableMessage) {
            // Get the URI initialized properly
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("sms:");
            // An empty or null number leaves a bare sms: URI, so the messaging app opens without a
            // recipient.
            if (!TextUtils.isEmpty(nullableNumber)) {
                uriBuilder.append(nullableNumber);
            }
            Uri uri = Uri.parse(uriBuilder.toString());

            // Build the intent and attach the message
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", nullableMessage);

            // On API 19 and later the intent is pinned to the default SMS app's package, so only
            // that app can receive it and canHandleSmsIntent checks that app alone.
            if (Build.VERSION.SDK_INT >= 19) {
                intent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
            }

            return intent;
        }

        public static boolean canHandleSmsIntent(Context context) {
            return hasAppForIntent(context, buildSmsIntent(context, "5554443322", "message"));
        }

        public static void sendSmsIntent(Context context, String nullableNumber, String nullableMessage) {
            Intent intent = buildSmsIntent(context, nullableNumber, nullableMessage);

            // The chooser has no title and lets the user pick an app when more than one matches.
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
