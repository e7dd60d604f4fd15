package com.jalteren.android.app.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import app.di.AppComponentHolder;
import app.model.Listener;

import dagger.Lazy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base WorkManager worker that runs one preference sync per job. It checks the signed-in user and
 * opens per-account preference files. It then starts the asynchronous syncPreferences and blocks
 * the worker thread until a finish method counts down the latch.
 */
public abstract class UpsPreferenceSyncTask
        extends Worker {

    // Debug log
    public static final Logger logger = LoggerFactory.getLogger(UpsPreferenceSyncTask.class);

    // The user manager provider.
    @Inject
    public Lazy<UserManager> userManagerProvider;

    // The sync helper.
    @Inject
    public Listener eventBus;

    // The current application preferences
    public SharedPreferences appPreferences;

    // The current shared preferences
    public SharedPreferences sharedPreferences;

    // The task completion latch.
    public CountDownLatch completionLatch;

    // The task result.
    public Result result;

    /**
     * Initializes a new instance of the {@link UpsPreferenceSyncTask} class.
     *
     * @param context
     *         The current context.
     * @param params
     *         The work parameters.
     */
    public UpsPreferenceSyncTask(final Context context, final WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cancels all the scheduled syncs
     *
     * @param context
     *         The current context.
     */
    public static void cancelTasks(final Context context, final Class<? extends UpsPreferenceSyncTask> syncClass) {
        WorkManagerWrapper workManagerWrapper = new WorkManagerWrapper(context);
        // the unique work name that scheduleTask's request gets: its tag
        workManagerWrapper.cancelTask(syncClass.getSimpleName());
        logger.trace("Cancelled all tasks for {}.", syncClass.getCanonicalName());
    }

    /**
     * Schedules a specific instance of the {@link UpsPreferenceSyncTask} class.
     *
     * @param context
     *         The current context.
     * @param syncClass
     *         The sync task class.
     * @param syncExtras
     *         The sync action extras.
     */
    public static void scheduleTask(final Context context, final Class<? extends UpsPreferenceSyncTask> syncClass, final Data syncExtras) {
        // Any failure while building or scheduling the request is logged and swallowed, so the
        // caller gets no signal that nothing was queued.
        try {
            OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(syncClass);
            // The tag is the simple class name, so download and upload requests carry different
            // tags.
            workBuilder.addTag(syncClass.getSimpleName());
            Constraints.Builder constraintBuilder = new Constraints.Builder();
            // The work runs only while a network connection is available.
            constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            constraintBuilder.setRequiresCharging(false);
            workBuilder.setConstraints(constraintBuilder.build());
            // The extras are read in doWork under the key "user_name" and compared with the
            // signed-in account.
            workBuilder.setInputData(syncExtras);
            OneTimeWorkRequest workRequest = workBuilder.build();
            WorkManagerWrapper workManagerWrapper = new WorkManagerWrapper(context);
            workManagerWrapper.schedule(workRequest);
            logger.trace("Scheduled {}.", syncClass.getCanonicalName());
        } catch (Exception e) {
            logger.warn("Failed to schedule oneoff sync task.", e);
        }
    }

    /**
     * Prepare the local preferences storage with optional specification of user account.
     */
    public final void preparePreferences(final String userAccount) {
        Context context = getApplicationContext();

        // A null or empty account uses the default files, so preferences without an account never
        // mix with an account's preferences.
        if (TextUtils.isEmpty(userAccount)) {
            appPreferences = context.getSharedPreferences(
                    "ups_app_default",
                    Context.MODE_PRIVATE);
            sharedPreferences = context.getSharedPreferences(
                    "ups_shared_default",
                    Context.MODE_PRIVATE);
            logger.trace("Prepared default preferences.");
            return;
        }

        // The account name is hashed for the file names, giving "ups_app_<hash>" and
        // "ups_shared_<hash>". Each account gets its own pair of files, and the raw name never
        // appears in a file name.
        String sessionHash = Security.getHash(userAccount);

        String appPref = "ups_app_" + sessionHash;
        String sharedPref = "ups_shared_" + sessionHash;

        //Get instances of existing account-related preferences
        appPreferences = context.getSharedPreferences(appPref, Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        logger.trace("Prepared preferences for account: {}", userAccount);
    }

    @Override
    public Result doWork() {
        // Make sure the api is initialized.
        if (!JalterenCore.isInitialized()) {
            logger.trace("API not initialized, cancelling save.");
            return Result.success();
        }

        // .. Inject the app component.
        AppComponentHolder.INSTANCE.main().inject(this);

        // .. Initialize the completion latch.
        completionLatch = new CountDownLatch(1);

        // .. Get the user name.
        String inputUserName = getInputData().getString("user_name");

        // The signed-in name is read through the lazy provider, so UserManager is created only
        // when a sync actually runs.
        String currentUserName = JalterenCore.isInitialized() ?
                userManagerProvider.get().getSignInName() :
                null;

        // A queued job for a user who has since signed out or switched accounts is dropped rather
        // than synced into the wrong files. A null input name is never skipped and syncs the
        // default files.
        if (inputUserName != null && !inputUserName.equals(currentUserName)) {
            logger.warn("User changed. Skip sync.");
            return Result.failure();
        }

        // The files must be opened before syncPreferences runs, because subclasses read and write
        // appPreferences and sharedPreferences.
        preparePreferences(inputUserName);

        // .. Attempt to sync preferences for the given user name.
        syncPreferences(inputUserName);

        // The wait is capped at 60 * 1000 ms, which is one minute. An interrupt ends the task
        // early with its own result.
        try {
            // .. Wait for completion.
            if (!completionLatch.await(DateUtils.MINUTE_IN_MILLIS, TimeUnit.MILLISECONDS)) {
                logger.warn("Task timeout.");
                return Result.retry();
            }
        } catch (InterruptedException e) {
            logger.warn("Task timeout.");
            return Result.retry();
        }

        // .. Return the result.
        return result;
    }

    /**
     * Complete the current operation with error.
     */
    public void finishWithError(com.jalteren.sdk.Error err) {
        // Each finish method sets result before counting down. countDown happens-before await
        // returns, so doWork sees the stored value. The latch starts at 1, so only the first
        // finish call releases the wait.
        logger.trace("Failed: {}", err);
        result = Result.failure();
        completionLatch.countDown();
    }

    /**
     * Complete the current operation successfully.
     */
    public void finishSuccessfully() {
        logger.trace("Completed.");
        result = Result.success();
        completionLatch.countDown();
    }

    /**
     * Perform the user preference sync.
     *
     * @param oldUserName
     *         The user name to sync preferences for.
     */
    public abstract void syncPreferences(final String oldUserName);
}
