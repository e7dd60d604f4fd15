package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * Represents total community profile.
 */
public class CommunityProfile implements Parcelable, Cloneable {

    /**
     * User details.
     */
    @SerializedName("userInfo")
    public UserDetails userDetails;

    /**
     * User score.
     */
    @SerializedName("userScore")
    public UserScore userScore;

    public transient AuthenticationProvider authenticator;

    public CommunityProfile() {
        this(null, null, JalterenCore.getAuthenticator());
    }

    /**
     * Ensures that the user details variable is populated.
     */
    public final void ensureUserDetails() {
        if (userDetails != null) {
            return;
        }

        if (authenticator == null) {
            authenticator = JalterenCore.getAuthenticator();
        }

        userDetails = new UserDetails(authenticator.getUserId(), "", "", null, new ActivityCollection());
    }

    /**
     * Checks for equality.
     *
     * @param o the object to compare.
     * @return true if the same.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommunityProfile that = (CommunityProfile) o;

        boolean sameDetails = userDetails != null ? userDetails.equals(that.userDetails) : that.userDetails == null;
        boolean sameScore = userScore != null ? userScore.equals(that.userScore) : that.userScore == null;

        return sameDetails && sameScore;
    }

    public ActivityCollection getActivities() {
        return userDetails == null ? new ActivityCollection() : userDetails.getActivities();
    }

    /**
     * Gets avatar id.
     *
     * @return avatar id.
     */
    public String getAvatar() {
        return userDetails != null ? userDetails.avatarId : null;
    }

    /**
     * Avatar URL.
     *
     * @return avatar url.
     */
    public String getAvatarUrl() {
        return userDetails != null ? userDetails.avatarUrl : null;
    }

    /**
     * Gets display name.
     *
     * @return display name.
     */
    public String getDisplayName() {
        return userDetails != null ? userDetails.userName : null;
    }

    public long getRank() {
        return userScore != null ? userScore.rank : 0;
    }

    public long getScore() {
        return userScore != null ? userScore.score : 0L;
    }

    /**
     * Returns the user id specific to the current application build.
     *
     * @return user id.
     */
    public String getUserId() {
        ensureUserDetails();
        return userDetails.getUserId();
    }

    /**
     * Gets the hash code.
     *
     * @return hash code.
     */
    @Override
    public int hashCode() {
        int result = userDetails != null ? userDetails.hashCode() : 0;
        result = 31 * result + (userScore != null ? userScore.hashCode() : 0);
        return result;
    }

    /**
     * Checks if is current user.
     *
     * @return Logged in user.
     */
    public boolean isCurrentUser() {
        if (authenticator == null) {
            authenticator = JalterenCore.getAuthenticator();
        }

        return userDetails != null && userDetails.getUserId().equals(authenticator.getUserId());
    }

    /**
     * Sets the avatar id.
     *
     * @param avatar The avatar id.
     * @return this for chaining.
     */
    public CommunityProfile setAvatar(final String avatar) {
        ensureUserDetails();
        userDetails.avatarId = avatar;
        return this;
    }

    /**
     * Avatar URL.
     *
     * @param avatarUrl   new value.
     * @return this for chaining.
     */
    public CommunityProfile setAvatarUrl(final String avatarUrl) {
        ensureUserDetails();
        userDetails.avatarUrl = avatarUrl;
        return this;
    }

    /**
     * Sets the display name.
     *
     * @param displayName The display name.
     * @return The current model.
     */
    public CommunityProfile setDisplayName(final String displayName) {
        ensureUserDetails();
        userDetails.userName = displayName;
        return this;
    }

    /**
     * Returns a String that represents the current CommunityProfile.
     *
     * @return A String that represents the current CommunityProfile.
     */
    @Override
    public String toString() {
        return CommunityProfile.class.getSimpleName() + " = {userDetails=" + userDetails + ", userScore=" + userScore + "}";
    }

    /**
     * Implement the Parcelable interface
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelableUtils.writeParcelable(dest, flags, userDetails);
        ParcelableUtils.writeParcelable(dest, flags, userScore);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates instances of this class from a Parcel.
     */
    public static final Creator<CommunityProfile> CREATOR = new Creator<CommunityProfile>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had
         * previously been written by writeToParcel(Parcel, int).
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public CommunityProfile createFromParcel(final Parcel source) {
            return new CommunityProfile(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry initialized to null.
         */
        @Override
        public CommunityProfile[] newArray(final int size) {
            return new CommunityProfile[size];
        }
    };

    /**
     * Initializes a new instance of the CommunityProfile class.
     */
    public CommunityProfile(final UserDetails userDetails, final UserScore userScore, final AuthenticationProvider authenticator) {
        this.userDetails = userDetails;
        this.userScore = userScore;
        this.authenticator = authenticator;
    }

    /**
     * Copy this object to new instance, so you can safely modify the new instance.
     *
     * @return Copied object.
     */
    @Override
    public CommunityProfile clone() {
        return new CommunityProfile(
                userDetails == null ? null : new UserDetails(
                        userDetails.getUserId(),
                        userDetails.userName,
                        userDetails.avatarId,
                        userDetails.avatarUrl,
                        userDetails.getActivities().clone()),
                userScore == null ? null : new UserScore(userScore.rank, userScore.score),
                authenticator);
    }

    /**
     * Constructor used to create the object from a parcel
     *
     * @param input read the object from this parcel
     */
    public CommunityProfile(final Parcel input) {
        this.userDetails = (UserDetails) ParcelableUtils.readParcelable(input, UserDetails.class.getClassLoader());
        this.userScore = (UserScore) ParcelableUtils.readParcelable(input, UserScore.class.getClassLoader());
    }
}
