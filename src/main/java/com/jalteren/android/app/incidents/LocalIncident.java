/*
 * Wraps an Incident with a local status and a timestamp, and sends both through a Parcel after the
 * fields the parent writes. Equality and hashing add the two fields to the parent's. The start
 * time falls back to the timestamp while the status is Pending.
 */
package com.jalteren.android.app.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;

import app.incidents.LocalIncidentState;

import java.util.Date;

public class LocalIncident extends XDIncident implements Parcelable {
    public long timestamp;
    public LocalIncidentState status2;

    public static final Creator<LocalIncident> CREATOR = new Creator<LocalIncident>() {
        @Override
        public LocalIncident createFromParcel(Parcel parcel) {
            return new LocalIncident(parcel);
        }

        @Override
        public LocalIncident[] newArray(int size) {
            return new LocalIncident[size];
        }
    };

    public LocalIncident(LocalIncidentState status, long timestamp, Incident incident) {
        super(incident);
        this.status2 = status;
        this.timestamp = timestamp;
    }

    public LocalIncident(LocalIncidentState status, Incident incident){
        // A Pending incident built this way, with no parent start time, reports new Date(-1) as
        // its start.
        this(status, -1L, incident);
    }

    public LocalIncident(Parcel in) {
        super(in);
        // Fields are read in the order writeToParcel writes them, after the parent's. The status
        // travels as its enum ordinal, so reordering the LocalIncidentState constants changes what
        // stored parcels decode to.
        this.status2 = LocalIncidentState.values()[in.readInt()];
        this.timestamp = in.readLong();
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LocalIncidentState getStatus2() {
        return status2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LocalIncident.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LocalIncident that = (LocalIncident) o;
        return timestamp == that.timestamp &&
                status2 == that.status2;
    }

    public void setStatus(LocalIncidentState status) {
        this.status2 = status;
    }

    @Override
    public Date getStartTime() {
        // Only a Pending incident whose parent start time is null falls back to the timestamp. Any
        // other status returns the parent's value, even when it is null.
        Date startTime = status2 == LocalIncidentState.Pending ?
                super.getStartTime() != null ? super.getStartTime() : new Date(timestamp) :
                super.getStartTime();
        return startTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // status2 must be non-null here and in writeToParcel, since both dereference it.
        result = 31 * result + status2.hashCode();
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status2.ordinal());
        dest.writeLong(this.timestamp);
    }
}
