/*
 * Creates the FeedbackManager from a Context and the ICacheManager qualified by the name
 * RouteIssue.
 */
package app.di;

import android.content.Context;

import app.feedback2.FeedbackManager;
import com.jalteren.sdk.cache.ICacheManager;

import javax.inject.Named;
import javax.inject.Singleton;

public class RouteCacheModule {
    public RouteCacheModule() {
        super();
    }

    @Singleton
    public FeedbackManager provideRouteIssueCache(Context context, @Named(value = "RouteIssue") ICacheManager cacheManager) {
        return new FeedbackManager(context, cacheManager);
    }
}
