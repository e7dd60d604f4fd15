/*
 * Member-injection setters for ShareContactFragment; each stores one dependency in the matching
 * public field.
 */
package app.leaderboard;

import android.content.Context;

import app.ui.settings.MapPreferences;
import app.model.Listener;

import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Injects dependencies into ShareContactFragment.
 */
public final class ShareMembersInjector {
    public static void setContext(ShareContactFragment instance, Context context) {
        instance.context = context;
    }

    /**
     * The event bus is stored in the fragment's eventBus field.
     */
    public static void setEventBus(ShareContactFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * The Lazy wrapper is stored as is, which defers creating the leaderboard service until get is
     * called.
     */
    public static void setLeaderboardServiceProvider(ShareContactFragment instance, Lazy<LeaderboardService> leaderboardServiceProvider) {
        instance.leaderboardServiceProvider = leaderboardServiceProvider;
    }

    /**
     * The remote qualifier selects which MapPreferences binding fills remotePreferences.
     */
    @Named("remote")
    public static void setRemotePreferences(ShareContactFragment instance, MapPreferences remotePreferences) {
        instance.remotePreferences = remotePreferences;
    }
}
