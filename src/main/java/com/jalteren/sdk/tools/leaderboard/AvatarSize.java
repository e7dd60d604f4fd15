package com.jalteren.sdk.tools.leaderboard;

/**
 * Enumeration of possible sizes.
 */
public enum AvatarSize {
    UNKNOWN(""),
    SMALL("s"),
    MEDIUM("m"),
    LARGE("l"),
    EXTRA_LARGE("xl");

    public final String name;

    AvatarSize(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Converts from the name to the value.
     * @param name  name of the object.
     * @return corresponding avatar size.
     */
    public static AvatarSize fromString(final String name) {
        for (AvatarSize possibleSize : AvatarSize.values()) {
            if (possibleSize.getName().equals(name)) {
                return possibleSize;
            }
        }

        return AvatarSize.UNKNOWN;
    }
}
