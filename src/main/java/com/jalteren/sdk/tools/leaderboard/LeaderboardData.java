/*
 * Leaderboard result read from JSON through the SerializedName keys and passed between components
 * as a Parcelable. It holds global activity counts, the top profiles, the profiles around the
 * user, and the user's own profile. The getters turn null lists into empty ones, so equals,
 * hashCode, toString, search and clone see a null list and an empty list alike. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardData implements Parcelable, Cloneable {

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<LeaderboardData> CREATOR = new Creator<LeaderboardData>() {
        @Override
        public LeaderboardData createFromParcel(Parcel source) {
            return new LeaderboardData(source);
        }

        @Override
        public LeaderboardData[] newArray(int size) {
            return new LeaderboardData[size];
        }
    };
    /**
     * Parsed by ActivityCollectionJsonAdapter rather than Gson's default list handling.
     */
    @SerializedName("countByRules")
    @JsonAdapter(ActivityCollectionJsonAdapter.class)
    public final ActivityCollection globalActivities;
    @SerializedName("top")
    public final List<CommunityProfile> top;
    @SerializedName("surroundedBy")
    public final List<CommunityProfile> surroundedBy;
    @SerializedName("me")
    public final CommunityProfile me;

    /**
     * Immutable empty lists and no own profile.
     */
    public LeaderboardData() {
        this(new ActivityCollection(), Collections.<CommunityProfile>emptyList(), Collections.<CommunityProfile>emptyList(), null);
    }

    public LeaderboardData(ActivityCollection globalActivities, List<CommunityProfile> top, List<CommunityProfile> surroundedBy, CommunityProfile me) {
        this.globalActivities = globalActivities;
        this.top = top;
        this.surroundedBy = surroundedBy;
        this.me = me;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The list creator makes the
     * activities come back as an ActivityCollection, so the cast holds.
     */
    public LeaderboardData(Parcel in) {
        this.globalActivities = (ActivityCollection) ParcelableUtils.readTypedList(in, Activity.CREATOR, new ParcelableUtils.IListCreator() {
            @Override
            public List createList() {
                return new ActivityCollection();
            }
        });
        this.top = ParcelableUtils.<CommunityProfile>readTypedListIntoArrayList(in, CommunityProfile.CREATOR);
        this.surroundedBy = ParcelableUtils.<CommunityProfile>readTypedListIntoArrayList(in, CommunityProfile.CREATOR);
        this.me = ParcelableUtils.readParcelable(in, CommunityProfile.class.getClassLoader());
    }

    /**
     * Looks through top, then surroundedBy, then me, keeping matches in that order. One user can
     * appear in several places, for example in top and as me, so the result may hold the same user
     * twice. A null or empty id gives an immutable empty list.
     */
    public List<CommunityProfile> findProfilesByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return Collections.emptyList();
        }

        List<CommunityProfile> result = new ArrayList<>();
        for (CommunityProfile top : getTop()) {
            if (top.getUserId().equals(userId))
                result.add(top);
        }

        for (CommunityProfile surroundedBy : getSurroundedBy()) {
            if (surroundedBy.getUserId().equals(userId))
                result.add(surroundedBy);
        }

        if (getMe() != null && getMe().getUserId().equals(userId))
            result.add(getMe());

        return result;
    }

    /**
     * When the field is null, each call returns a new empty collection, so changes to the returned
     * object are not kept.
     */
    public ActivityCollection getGlobalActivities() {
        if (globalActivities == null)
            return new ActivityCollection();

        return globalActivities;
    }

    public CommunityProfile getMe() {
        return me;
    }

    public List<CommunityProfile> getSurroundedBy() {
        if (surroundedBy == null)
            return Collections.emptyList();

        return surroundedBy;
    }

    public List<CommunityProfile> getTop() {
        if (top == null)
            return Collections.emptyList();

        return top;
    }

    /**
     * Built from the getters, so a null list hashes like an empty one and stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        int result = getGlobalActivities().hashCode();
        result = 31 * result + getTop().hashCode();
        result = 31 * result + getSurroundedBy().hashCode();
        result = 31 * result + (getMe() != null ? getMe().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LeaderboardData.class != o.getClass()) return false;

        LeaderboardData that = (LeaderboardData) o;

        // The last clause is a null-safe equality check on me.
        return getGlobalActivities().equals(that.getGlobalActivities()) && getTop().equals(that.getTop()) && getSurroundedBy().equals(that.getSurroundedBy()) && !(getMe() != null ? !getMe().equals(that.getMe()) : that.getMe() != null);

    }

    @Override
    public String toString() {
        return LeaderboardData.class.getSimpleName()
                + " = {activities=" + getGlobalActivities()
                + ", top=" + getTop()
                + ", surroundedBy=" + getSurroundedBy()
                + ", me=" + getMe()
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as stored, and their order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeTypedList(dest, globalActivities);
        ParcelableUtils.writeTypedList(dest, top);
        ParcelableUtils.writeTypedList(dest, surroundedBy);
        ParcelableUtils.writeParcelable(dest, flags, me);
    }

    /**
     * Deep copy: each profile and the activity collection are cloned, and null lists become new
     * empty ArrayLists, so the copy still equals the original.
     */
    @Override
    public LeaderboardData clone() {
        ActivityCollection activities = getGlobalActivities().clone();
        ArrayList<CommunityProfile> top = new ArrayList<>(getTop().size());
        for (CommunityProfile p : getTop()) {
            top.add(p.clone());
        }

        ArrayList<CommunityProfile> surrounded = new ArrayList<>(getSurroundedBy().size());
        for (CommunityProfile p : getSurroundedBy()) {
            surrounded.add(p.clone());
        }

        CommunityProfile me = getMe() != null ? getMe().clone() : null;

        return new LeaderboardData(activities, top, surrounded, me);
    }
}
