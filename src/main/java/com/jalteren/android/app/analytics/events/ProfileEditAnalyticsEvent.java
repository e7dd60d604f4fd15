/*
 * Records which parts of a community profile the user edited: the avatar, the profile name, or
 * both. The two flags are added to toString and to the JSON under "ChangedAvatar" and
 * "ChangedProfileName". writeToParcel writes them after the base fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ProfileEditAnalyticsEvent extends AnalyticsEvent implements Parcelable {
    /**
     * Both flags start false and are set through the setters before the event is sent.
     */
    public boolean changedAvatar = false;
    public boolean changedProfileName = false;
    public ProfileEditAnalyticsEvent(){
        // Uses the same category and event pair as LeaderboardAnalyticsEvent, so in the JSON only
        // the ChangedAvatar and ChangedProfileName keys tell the two apart.
        super("Community", "Leaderboard");
    }

    public ProfileEditAnalyticsEvent(Parcel source){
        // The base fields are read first, then changedAvatar, then changedProfileName, mirroring
        // writeToParcel. Reordering either side would swap the values.
        super(source);
        this.changedAvatar = ParcelableUtils.readBoolean(source);
        this.changedProfileName = ParcelableUtils.readBoolean(source);
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":ChangedAvatar:" + this.changedAvatar;
        s += ":ChangedProfileName:" + this.changedProfileName;

        return s;
    }

    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        if (json == null) {
            return null;
        }

        try {
            json.put("ChangedAvatar", this.changedAvatar);
            json.put("ChangedProfileName", this.changedProfileName);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }

    //region Setters
    public void setChangedAvatar(boolean newAvatar) {
        this.changedAvatar = newAvatar;
    }

    public void setChangedProfileName(boolean changedProfileName) {
        this.changedProfileName = changedProfileName;
    }
    //endregion

    //region Parcelable
    public static final Creator<ProfileEditAnalyticsEvent> CREATOR = new Creator<ProfileEditAnalyticsEvent>() {
        public ProfileEditAnalyticsEvent createFromParcel(Parcel source) {
            return new ProfileEditAnalyticsEvent(source);
        }

        public ProfileEditAnalyticsEvent[] newArray(int size) {
            return new ProfileEditAnalyticsEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor: base fields, then changedAvatar, then
        // changedProfileName.
        super.writeToParcel(parcel, i);
        ParcelableUtils.writeBoolean(parcel, this.changedAvatar);
        ParcelableUtils.writeBoolean(parcel, this.changedProfileName);
    }
    //endregion parcelable

}
