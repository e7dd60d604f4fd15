/*
 * Holds a single AvatarInfo in one immutable field, wrapping it as an object.
 */
package app.leaderboard;

import com.jalteren.sdk.tools.leaderboard.AvatarInfo;

public final class AvatarWrapper {
    public final AvatarInfo avatarInfo;

    public AvatarWrapper(AvatarInfo avatarInfo) {
        this.avatarInfo = avatarInfo;
    }
}
