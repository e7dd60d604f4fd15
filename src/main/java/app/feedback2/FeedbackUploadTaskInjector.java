/*
 * Sets the FeedbackManager that ZentatecFeedbackUploadTask uses by assigning its feedbackStore
 * field directly.
 */
package app.feedback2;

import com.jalteren.android.app.zentatec.feedback.ZentatecFeedbackUploadTask;

public final class FeedbackUploadTaskInjector {
    public static void injectFeedbackStore(ZentatecFeedbackUploadTask instance, FeedbackManager feedbackStore) {
        instance.feedbackStore = feedbackStore;
    }
}
