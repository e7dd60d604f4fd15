/*
 * Bus event carrying a community profile and whether it came from LeaderboardManager's local cache
 * update.
 */
package app.leaderboard;

import com.jalteren.sdk.tools.leaderboard.CommunityProfile;

public class ProfileUpdateEvent {
    public final CommunityProfile profile;
    public final boolean local;

    public ProfileUpdateEvent(CommunityProfile communityProfile, boolean isTheSame, boolean remote) {
        this.profile = communityProfile;
        this.local = isTheSame;
    }
}
