/*
 * Wraps a log message string as a stream item. addPayload puts the string into the JSON under
 * "msg". writeToParcel writes the base fields and then the string through ParcelableUtils, and the
 * Parcel constructor reads them back in that same order.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class LogDataStreamItem extends DataStreamItem<String>
{
    public LogDataStreamItem(String dataObjectType) {
        super(6, dataObjectType);
    }

    @Override
    public void addPayload(JsonObject payload) {
        payload.addProperty("msg", this.data);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelableUtils.writeString(parcel, this.data);
    }

    @SuppressWarnings("rawtypes")
    public final static Parcelable.Creator<LogDataStreamItem> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel source) {
            return new LogDataStreamItem(source);
        }

        public Object[] newArray(int size) {
            return new LogDataStreamItem[size];
        }

    };

    /**
     * super reads the base fields first, matching writeToParcel, so the next read lines up with
     * the string that was written last.
     */
    public LogDataStreamItem(Parcel parcel) {
        super(parcel);
        data = ParcelableUtils.readString(parcel);
    }
}
