/*
 * Holds two string-to-string property maps for a user, one under the "app" JSON key and one under
 * "shared", and passes them across a Parcel. Writers go through putAppProperty and
 * putSharedProperty, which ignore empty keys and create the map on first use; readers get
 * read-only views that show an empty map when a field is null. The parcel form is, for each map in
 * turn, its size followed by that many key and value strings, and the Parcel constructor rebuilds
 * both maps through the same put methods.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserProperties implements Parcelable {
    @SerializedName("app")
    public Map<String, String> appProperties;

    @SerializedName("shared")
    public Map<String, String> sharedProperties;

    /**
     * Starts with empty maps; the Parcel constructor does not, so a map that had no entries when
     * parcelled comes back as a null field.
     */
    public UserProperties() {
        appProperties = new HashMap<String, String>();
        sharedProperties = new HashMap<String, String>();
    }

    public UserProperties(Parcel in) {
        int mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            // Arguments are evaluated left to right, so the key is read before its value; both are
            // read even when the key is empty and the pair is then dropped, which keeps the parcel
            // position in step.
            putAppProperty(ParcelableUtils.readString(in), ParcelableUtils.readString(in));
        }

        // The shared count follows straight after the last app entry.
        mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            putSharedProperty(ParcelableUtils.readString(in), ParcelableUtils.readString(in));
        }
    }

    public static final Creator<UserProperties> CREATOR = new Creator<UserProperties>() {
        @Override
        public UserProperties createFromParcel(Parcel in) {
            return new UserProperties(in);
        }

        @Override
        public UserProperties[] newArray(int size) {
            return new UserProperties[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserProperties.class != o.getClass()) return false;

        final UserProperties that = (UserProperties) o;

        // A null map and an empty map compare unequal here, though getAllAppProperties presents
        // both as empty.
        if (appProperties != null ? !appProperties.equals(that.appProperties) : that.appProperties != null) return false;
        if (sharedProperties != null ? !sharedProperties.equals(that.sharedProperties) : that.sharedProperties != null)
            return false;

        return true;
    }

    public Map<String, String> getAllAppProperties() {
        // Returns a read-only view of the live map, so later puts show through it; a null field
        // gives an empty map rather than null.
        Map<String, String> map = appProperties != null ? appProperties : Collections.<String, String>emptyMap();
        return Collections.unmodifiableMap(map);
    }

    public Map<String, String> getAllSharedProperties() {
        Map<String, String> map = sharedProperties != null ? sharedProperties : Collections.<String, String>emptyMap();
        return Collections.unmodifiableMap(map);
    }

    @Override
    public int hashCode() {
        int result = appProperties != null ? appProperties.hashCode() : 0;
        result = 31 * result + (sharedProperties != null ? sharedProperties.hashCode() : 0);

        return result;
    }

    public String putAppProperty(String key, String value) {
        // Null or empty keys are ignored and return null, the same result as adding a new key, so
        // the return value cannot tell these cases apart.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (appProperties == null) {
            appProperties = new HashMap<String, String>();
        }

        // Returns the value previously stored under the key, or null if there was none.
        return appProperties.put(key, value);
    }

    public String putSharedProperty(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (sharedProperties == null) {
            sharedProperties = new HashMap<String, String>();
        }

        return sharedProperties.put(key, value);
    }

    @Override
    public String toString() {
        return UserProperties.class.getSimpleName() + " = {" +
        "appProperties=" + appProperties +
                ", sharedProperties=" + sharedProperties +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null map is written as a zero count, so it reads back the same way an empty map does.
        if (appProperties == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(appProperties.size());
            // Each key is followed by its value, which is the pairing the Parcel constructor
            // expects; the reader does not depend on the map's iteration order.
            for (Map.Entry<String, String> entry : appProperties.entrySet()) {
                ParcelableUtils.writeString(dest, entry.getKey());
                ParcelableUtils.writeString(dest, entry.getValue());
            }
        }

        if (sharedProperties == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(sharedProperties.size());
            for (Map.Entry<String, String> entry : sharedProperties.entrySet()) {
                ParcelableUtils.writeString(dest, entry.getKey());
                ParcelableUtils.writeString(dest, entry.getValue());
            }
        }
    }
}
