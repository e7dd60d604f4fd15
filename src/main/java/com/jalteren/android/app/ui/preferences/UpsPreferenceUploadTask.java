package com.jalteren.android.app.ui.preferences;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserPropertyManager;
import com.jalteren.sdk.model.UserProperties;

import java.util.Map;

/**
 * The task which handles uploading user's preferences.
 */
public final class UpsPreferenceUploadTask extends UpsPreferenceSyncTask {

    /**
     * Initializes a new instance of the {@link UpsPreferenceUploadTask} class.
     *
     * @param context
     *         The current context.
     * @param params
     *         The work parameters.
     */
    public UpsPreferenceUploadTask(final Context context, final WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cancel any pending upload task.
     *
     * @param context
     *         The current context.
     */
    public static void cancelUpload(final Context context) {
        cancelTasks(context, UpsPreferenceUploadTask.class);
    }

    /**
     * Schedule a preference upload task.
     *
     * @param context
     *         The current context.
     */
    public static void scheduleUpload(final Context context, Data extras) {
        scheduleTask(context, UpsPreferenceUploadTask.class, extras);
    }

    @Override
    public final void syncPreferences(final String oldUserName) {
        // preparePreferences has already selected this user's files, so oldUserName is only logged
        // here.
        logger.trace("Uploading preferences for user: {}", oldUserName);

        // .. Insert preferences in user properties.
        UserProperties userProperties = new UserProperties();

        // Every stored value, whatever its type, is sent as its String.valueOf text. For example,
        // true becomes "true" and 5 becomes "5". The download side writes all values back as
        // strings.
        Map<String, ?> sharedProps = sharedPreferences.getAll();
        for (String key : sharedProps.keySet()) {
            userProperties.putSharedProperty(key, String.valueOf(sharedProps.get(key)));
        }

        Map<String, ?> appProps = appPreferences.getAll();
        for (String key : appProps.keySet()) {
            userProperties.putAppProperty(key, String.valueOf(appProps.get(key)));
        }

        // The Boolean passed to onResult is not checked, so any result counts as success.
        UserPropertyManager.ISaveUserPropertiesListener saveListener = new UserPropertyManager.ISaveUserPropertiesListener() {

            @Override
            public void onResult(Boolean aBoolean) {
                finishSuccessfully();
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                finishWithError(error);
            }
        };
        // The callback has to reach finishSuccessfully or finishWithError. Otherwise doWork waits
        // out its full minute.
        UserPropertyManager.SaveUserPropertiesOptions options = new UserPropertyManager.SaveUserPropertiesOptions(userProperties);

        // .. Upload preferences to UPS.
        JalterenCore.getUserPropertyManager().saveUserProperties(options, saveListener);
    }
}
