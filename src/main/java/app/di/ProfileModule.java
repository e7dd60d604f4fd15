/*
 * Builds a new FeedbackHelper from a Context each time provideProfileStore is called.
 */
package app.di;

import android.content.Context;

import app.util.FeedbackHelper;

import javax.inject.Singleton;

public class ProfileModule {
    @Singleton
    public FeedbackHelper provideProfileStore(Context context) {
        return new FeedbackHelper(context);
    }
}
