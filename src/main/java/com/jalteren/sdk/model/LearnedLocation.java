/*
 * Extends Location with learned statistics read from JSON by Gson names: a terminal id that getId
 * returns, a prior, a hide flag, a count, a latest-time string, and hour- and day-keyed likelihood
 * maps. Instances round-trip through an Android Parcel. writeToParcel writes the parent's fields
 * and then its own in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that order. equals and hashCode cover the parent's state plus all seven own fields.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents learned location nodes.
 * A location node can be hidden.
 */
public class LearnedLocation extends Location implements Parcelable {

    /**
     * @exclude
     */
    public static final Parcelable.Creator<LearnedLocation> CREATOR = new Parcelable.Creator<LearnedLocation>() {
        // Rebuilds an instance through the Parcel constructor, which must read exactly what
        // writeToParcel wrote.
        public LearnedLocation createFromParcel(Parcel source) {
            return new LearnedLocation(source);
        }

        public LearnedLocation[] newArray(int size) {
            return new LearnedLocation[size];
        }
    };

    @SerializedName("terminalId")
    public String terminalId;

    @SerializedName("prior")
    public double prior;

    @SerializedName("hide")
    public boolean hide;

    @SerializedName("count")
    public int count;

    @SerializedName("latestTime")
    public String latestTime;

    @SerializedName("hourConditionalLikelihoods")
    public Map<String, Double> hourConditionalLikelihoods;

    @SerializedName("dayConditionalLikelihoods")
    public Map<String, Double> dayConditionalLikelihoods;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(parcel) before
        // anything else. The writes below keep the order terminalId, prior, count, latestTime,
        // hide, hour map, day map, which is also the read order.
        super.writeToParcel(dest, flags);
        dest.writeString(terminalId);
        dest.writeDouble(prior);
        dest.writeInt(count);
        dest.writeString(latestTime);
        ParcelableUtils.writeBoolean(dest, hide);
        dest.writeMap(hourConditionalLikelihoods);
        dest.writeMap(dayConditionalLikelihoods);
    }

    /**
     * Returns unique node's ID
     */
    @Override
    public String getId() {
        // Returns the terminalId string, which is null when the JSON had no terminalId.
        return terminalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The runtime class must be exactly LearnedLocation, so an instance of a subclass matches
        // only itself, through the identity check above.
        if (o == null || LearnedLocation.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LearnedLocation that = (LearnedLocation) o;

        if (hide != that.hide) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which is
        // consistent with the bit-pattern hash of prior.
        if (Double.compare(that.prior, prior) != 0) return false;
        if (count != that.count) return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null)
            return false;
        if (hourConditionalLikelihoods != null ? !hourConditionalLikelihoods.equals(that.hourConditionalLikelihoods) : that.hourConditionalLikelihoods != null)
            return false;
        if (dayConditionalLikelihoods != null ? !dayConditionalLikelihoods.equals(that.dayConditionalLikelihoods) : that.dayConditionalLikelihoods != null)
            return false;
        return latestTime != null ? latestTime.equals(that.latestTime) : that.latestTime == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        result = 31 * result + (hourConditionalLikelihoods != null ? hourConditionalLikelihoods.hashCode() : 0);
        result = 31 * result + (dayConditionalLikelihoods != null ? dayConditionalLikelihoods.hashCode() : 0);
        result = 31 * result + (hide ? 1 : 0);
        long temp = Double.doubleToLongBits(prior);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // an int shifted by 32 is unchanged, so this term is always 0
        result = 31 * result + (count ^ (count >>> 32));
        result = 31 * result + (latestTime != null ? latestTime.hashCode() : 0);
        return result;
    }

    public LearnedLocation(Parcel parcel) {
        super(parcel);
        this.terminalId = parcel.readString();
        this.prior = parcel.readDouble();
        this.count = parcel.readInt();
        this.latestTime = parcel.readString();
        this.hide = ParcelableUtils.readBoolean(parcel);
        //Create HashMap objects
        this.hourConditionalLikelihoods = new HashMap<String, Double>();
        this.dayConditionalLikelihoods = new HashMap<String, Double>();
        //fill the HashMaps
        parcel.readMap(this.hourConditionalLikelihoods, Double.class.getClassLoader());
        parcel.readMap(this.dayConditionalLikelihoods, Double.class.getClassLoader());
    }
}
