/*
 * Uploads stored feedback reports to a web endpoint in the background. scheduleUpload enqueues a
 * one-time work request, tagged with the class's simple name, that waits until the device is
 * charging and has a network connection. When it runs, doWork injects the feedback store and
 * builds the upload URL from a configurable server and a resource key. It then posts each report
 * as a multipart form and removes each report that uploaded successfully. The work reports success
 * when the store is empty or every upload worked, and failure if any upload failed, leaving those
 * reports stored.
 */
package com.jalteren.android.app.zentatec.feedback;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.di.AppComponentHolder;
import app.feedback2.FeedbackManager;
import app.feedback2.FeedbackReport;

import com.jalteren.sdk.utils.WorkManagerWrapper;

import jalteren.android.ui.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZentatecFeedbackUploadTask extends Worker {
    public static final Logger LOG = LoggerFactory.getLogger(ZentatecFeedbackUploadTask.class);
    /**
     * Parsed once and used as the content type of the screenshot part.
     */
    public static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");

    @Inject
    public FeedbackManager feedbackStore;
    public final Context context;

    /**
     * Both this and uploadUrl are set in doWork before any upload, and uploadSession relies on
     * them being set first.
     */
    public OkHttpClient httpClient;
    public String uploadUrl;

    /**
     * Any exception while building or enqueuing the request is logged as a warning and swallowed,
     * so callers never see a scheduling failure.
     */
    public static void scheduleUpload(final Context context) {
        try {
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ZentatecFeedbackUploadTask.class).addTag(ZentatecFeedbackUploadTask.class.getSimpleName());
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiresCharging(true);
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            final OneTimeWorkRequest request = requestBuilder.setConstraints(constraintsBuilder.build()).build();
            new WorkManagerWrapper(context).schedule(request);
            LOG.trace("Scheduled {}", ZentatecFeedbackUploadTask.class.getCanonicalName());
        } catch (Exception ignore) {
            LOG.warn("Failed to schedule oneoff sync task.", ignore);
        }
    }

    public ZentatecFeedbackUploadTask(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Every report parameter becomes a form field. A non-empty screenshot is added as a JPEG file
     * part named image.jpg, while a null or empty one is left out. A response outside 200–299
     * becomes an IOException, which doWork catches for this report, and try-with-resources closes
     * the response either way.
     */
    public final void uploadSession(FeedbackReport session) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        final Map<String, String> params = session.getParams();
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }
        final byte[] screenshot = session.getScreenshot();
        if (screenshot != null && screenshot.length > 0) {
            builder.addFormDataPart("attachedPhoto", "image.jpg", RequestBody.create(JPEG_MEDIA_TYPE, session.getScreenshot()));
        }
        final Request request = new Request.Builder().post(builder.build()).url(uploadUrl).build();

        try (final Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        }

        LOG.trace("Feedback {} was uploaded successfully.", session.hashCode());
    }

    @Override
    public ListenableWorker.Result doWork() {
        LOG.trace("Uploading feedback.");

        AppComponentHolder.INSTANCE.main().inject(this);

        final List<FeedbackReport> sessions = feedbackStore.getSessions();
        // An empty store counts as success, so no client or URL is built.
        if (sessions.size() == 0) {
            LOG.trace("No feedback sessions. Skip upload.");
            return ListenableWorker.Result.success();
        }

        final String key = context.getResources().getString(R.string.zentatec_web_key);
        // A feedback server set in the app's settings (the stand-in back end on this machine) replaces the map maker's host.
        final String server = PreferenceManager.getDefaultSharedPreferences(context).getString("com.jalteren.android.app.feedbackServer", "https://tor.zentatec.net");
        // With server S and key K this gives S/tor/MapFeedback/recent-route/json/1.0/en_us/K;
        // Locale.US keeps the formatting independent of the device locale.
        uploadUrl = String.format(Locale.US, "%s/tor/MapFeedback/recent-route/json/1.0/en_us/%s", server, key);
        // A new client with default settings is created for each run.
        httpClient = new OkHttpClient.Builder().build();

        ListenableWorker.Result result = ListenableWorker.Result.success();
        // One failed report does not stop the loop. The remaining reports are still attempted, and
        // any failure leaves the result as Result.failure().
        for (FeedbackReport sessionReport : sessions) {
            LOG.trace("Uploading: {}", sessionReport);
            try {
                uploadSession(sessionReport);
                // Runs only after a successful upload of this report.
                feedbackStore.removeSession(sessionReport);
            } catch (IOException e) {
                LOG.error("Failed to upload session: {}", e);
                result = ListenableWorker.Result.failure();
            }
        }
        return result;
    }
}
