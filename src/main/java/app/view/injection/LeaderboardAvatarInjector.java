/*
 * Assigns an AvatarService and a Picasso instance to a LeaderboardAvatar's public fields, using
 * one static method for each. The Picasso setter carries the @Named qualifier "Community".
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.sdk.tools.leaderboard.AvatarService;

import com.squareup.picasso.Picasso;

import javax.inject.Named;

public final class LeaderboardAvatarInjector {
    public static void injectAvatarService(final LeaderboardAvatar instance,
        final AvatarService avatarService) {
        instance.avatarService = avatarService;
    }

    @Named("Community")
    public static void injectPicasso(final LeaderboardAvatar instance,
        final Picasso picasso) {
        instance.picasso = picasso;
    }
}
