package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * A community member: user id, display name, avatar and activity counts.
 */
public class UserDetails implements Parcelable {

    public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(final Parcel source) {
            return new UserDetails(source);
        }

        @Override
        public UserDetails[] newArray(final int size) {
            return new UserDetails[size];
        }
    };

    @SerializedName("userId")
    public String userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("avatarId")
    public String avatarId;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    @SerializedName("activities")
    public ActivityCollection activities;

    public UserDetails(String userId, String userName, String avatarId, String avatarUrl, ActivityCollection activities) {
        this.userId = userId;
        this.userName = userName;
        this.avatarId = avatarId;
        this.avatarUrl = avatarUrl;
        this.activities = activities;
    }

    public UserDetails(final Parcel in) {
        userId = ParcelableUtils.readString(in);
        userName = ParcelableUtils.readString(in);
        avatarId = ParcelableUtils.readString(in);
        avatarUrl = ParcelableUtils.readString(in);
        activities = new ActivityCollection();
        in.readTypedList(activities, Activity.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelableUtils.writeString(dest, userId);
        ParcelableUtils.writeString(dest, userName);
        ParcelableUtils.writeString(dest, avatarId);
        ParcelableUtils.writeString(dest, avatarUrl);
        dest.writeTypedList(getActivities());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    /** The activity counts; never null. */
    public ActivityCollection getActivities() {
        if (activities == null) {
            activities = new ActivityCollection();
        }
        return activities;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final UserDetails that = (UserDetails) o;
        return equal(userId, that.userId) && equal(userName, that.userName)
                && equal(avatarId, that.avatarId) && equal(avatarUrl, that.avatarUrl)
                && getActivities().equals(that.getActivities());
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
