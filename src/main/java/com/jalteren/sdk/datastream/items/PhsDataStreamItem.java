/*
 * Wraps one Phs position sample as a stream item. addPayload copies its time, position, heading,
 * speed, accuracy, act and vehicle id into JSON under short keys. writeToParcel and the Parcel
 * constructor move the same fields through a Parcel, and the constructor reads them in exactly the
 * order they were written before passing them to the Phs constructor.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.phs.Phs;

public class PhsDataStreamItem extends DataStreamItem<Phs>
{
    public PhsDataStreamItem(Phs dataObjectType) {
        super(2, dataObjectType);
    }

    @Override
    public void addPayload(JsonObject payload) {
        // Integer division by 1000L truncates, so a getTime of 1999 gives 1 and one of 2000 gives
        // 2.
        payload.addProperty("ts", this.data.getTime() / 1000L);
        payload.addProperty("lat", this.data.getLatitude());
        payload.addProperty("lon", this.data.getLongitude());
        payload.addProperty("act", this.data.getAct());
        payload.addProperty("hd", this.data.getHeading());
        payload.addProperty("sp", this.data.getSpeed());
        payload.addProperty("ha", this.data.getHorizontalAccuracy());
        payload.addProperty("vid", this.data.getAnonymousVehicleId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeDouble(this.data.getLatitude());
        parcel.writeDouble(this.data.getLongitude());
        parcel.writeFloat(this.data.getHeading());
        // Speed is written in meters per second (mph / 2.2369363)
        parcel.writeFloat(this.data.getSpeed() / 2.2369363F);
        parcel.writeFloat(this.data.getHorizontalAccuracy());
        parcel.writeLong(this.data.getTime());
        // writeString is called on the Parcel directly rather than through ParcelableUtils, so the
        // constructor must read it back with readString.
        parcel.writeString(this.data.getAnonymousVehicleId());
        parcel.writeFloat(this.data.getAct());
    }

    @SuppressWarnings("rawtypes")
    public final static Parcelable.Creator<PhsDataStreamItem> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel source) {
            return new PhsDataStreamItem(source);
        }

        public Object[] newArray(int size) {
            return new PhsDataStreamItem[size];
        }

    };

    public PhsDataStreamItem(Parcel parcel) {
        super(parcel);
        double lat = parcel.readDouble();
        double lon = parcel.readDouble();
        float heading = parcel.readFloat();
        // This float is the speed after the division in writeToParcel, and it is passed to Phs
        // unchanged; a speed of 22.369363 is written, and read back, as 10.0.
        float speedMS = parcel.readFloat();
        float horizontalAccuracy = parcel.readFloat();
        long time = parcel.readLong();
        String vehicleId = parcel.readString();
        float act = parcel.readFloat();
        data = new Phs(lat, lon, heading, speedMS, horizontalAccuracy, time, vehicleId, act);
    }
}
