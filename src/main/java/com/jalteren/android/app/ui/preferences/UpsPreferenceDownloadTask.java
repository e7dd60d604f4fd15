package com.jalteren.android.app.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserPropertyManager;
import com.jalteren.sdk.model.UserProperties;

import app.ui.settings.UpsPreferenceHolder;

import java.util.Map;

/**
 * The task which handles downloading user's preferences.
 */
public final class UpsPreferenceDownloadTask extends UpsPreferenceSyncTask {

    /**
     * Initializes a new instance of the {@link UpsPreferenceDownloadTask} class.
     *
     * @param context
     *         The current context.
     * @param params
     *         The work parameters.
     */
    public UpsPreferenceDownloadTask(final Context context, final WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cancel any pending download task.
     *
     * @param context
     *         The current context.
     */
    public static void cancelDownload(final Context context) {
        logger.trace("Cancelling download.");
        cancelTasks(context, UpsPreferenceDownloadTask.class);
    }

    /**
     * Schedule a preference download task.
     *
     * @param context
     *         The current context.
     */
    public static void scheduleDownload(final Context context, Data extras) {
        logger.trace("Scheduling download.");
        scheduleTask(context, UpsPreferenceDownloadTask.class, extras);
    }

    @Override
    public final void syncPreferences(final String oldUserName) {
        // oldUserName is only logged here and is not passed to the request.
        logger.trace("Downloading preferences for user: {}", oldUserName);
        UserPropertyManager propertyManager = JalterenCore.getUserPropertyManager();
        UserPropertyManager.GetUserPropertiesOptions options = new UserPropertyManager.GetUserPropertiesOptions();
        propertyManager.getUserProperties(options, new UserPropertyManager.IGetUserPropertiesListener() {
            @Override
            public void onResult(UserProperties result) {
                // Properties are stored before finishSuccessfully releases the latch, so doWork
                // returns only once the in-memory preferences have been updated.
                storeProperties(result);
                finishSuccessfully();
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                finishWithError(error);
            }
        });
    }

    /**
     * Stores updated preferences in the local preferences storage.
     *
     * @param userProperties
     *         The user properties.
     */
    public final void storeProperties(UserProperties userProperties) {
        // Downloaded values are only added or overwritten. Local keys missing from the downloaded
        // maps are never removed.
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        Map<String, String> sharedProperties = userProperties.getAllSharedProperties();
        for (String key : sharedProperties.keySet()) {
            sharedEditor.putString(key, sharedProperties.get(key));
        }
        // apply() updates the in-memory values at once and writes to disk asynchronously.
        sharedEditor.apply();

        SharedPreferences.Editor appEditor = appPreferences.edit();
        Map<String, String> appProperties = userProperties.getAllAppProperties();
        for (String key : appProperties.keySet()) {
            appEditor.putString(key, appProperties.get(key));
        }
        appEditor.apply();

        UpsPreferenceHolder params = new UpsPreferenceHolder();
        eventBus.post(params);
    }
}
