package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.UUID;

/**
 * Base abstract class that provides mechanism for sending data stream messages. Client subclasses it to provide custom data stream item.
 *
 * The basic payload of message includes properties which are part of DataStreamItem class:
 * <ul>
 * <li>Unique identifier of message formatted as UUID string
 * <li>Timestamp of message creation
 * <li>Identifier of message type
 * <li>Version of application on host device
 * <li>Version of SDK on host device
 * <li>Body of message
 * </ul>
 *
 * <p>Usage:<br/>
 *
 * Create subclass of this class that will accept message body and which can be passed to method, responsible for storing data stream
 * message
 *
 * @param <T>
 *            Type of data stream item payload object.
 */
@SuppressWarnings("unused")
public abstract class DataStreamItem<T> implements JsonSerializer<T>, Parcelable {

    /**
     * Fields are transient so Gson's reflective serialization skips them. serialize writes id, ts
     * and typ explicitly.
     */
    public final transient String uuid;
    public final transient Date timestamp;

    /**
     * Type identity which is used to distinguish between data stream items.
     */
    public final transient int type;

    /**
     * data is neither written to nor read from a Parcel by this class.
     */
    public transient T data;

    /**
     * Version of host application which used SDK to create this data stream item.
     */
    public final transient String appVersion;
    /**
     * Version of SDK which was used to create this data stream item.
     */
    public final transient String sdkVersion;

    /**
     * Initializes new instance of {@link DataStreamItem} class that will use passed data stream item type and configuration properties
     * of current SDK session.
     *
     * @param type
     *            Data stream item type.
     * @param content
     *            Data stream item payload.
     */
    public DataStreamItem(final int type, final T content) {
        this(type, content, JalterenCore.getConfiguration());
    }

    /**
     * Initializes new instance of {@link DataStreamItem} class that will use passed data stream item type and configuration of application
     * which will use passed configuration object.
     *
     * @param type
     *            Data stream item type.
     * @param content
     *            Data stream item payload.
     * @param configuration
     *            Configuration of host application.
     */
    public DataStreamItem(final int type, final T content, final Configuration configuration) {
        // Each item gets a fresh random UUID, so two items with equal content are still unequal.
        this.uuid = UUID.randomUUID().toString();
        this.timestamp = new Date();
        this.type = type;
        this.data = content;
        // configuration must be non-null, since its getters are called here.
        this.appVersion = configuration.getAppVersion();
        this.sdkVersion = configuration.getSdkVersion();
    }

    /**
     * Reads data stream item from parcelable object.
     *
     * @param src
     *            Parcelable object with data stream item data.
     */
    public DataStreamItem(Parcel src) {
        // Read order must match writeToParcel: uuid, timestamp millis, type, appVersion,
        // sdkVersion.
        this.uuid = src.readString();
        this.timestamp = new Date(src.readLong());
        this.type = src.readInt();
        this.appVersion = src.readString();
        this.sdkVersion = src.readString();
    }

    /**
     * Implement this method to add data specific for this data stream message.
     * @param writer Json object to add the data to.
     */
    public abstract void addPayload(JsonObject writer);

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataStreamItem)) {
            return false;
        }

        DataStreamItem<?> that = (DataStreamItem<?>) o;

        // Every field is compared, including the random uuid, so in practice only the same item or
        // one restored from it can be equal.
        if (type != that.type) {
            return false;
        }
        if (!uuid.equals(that.uuid)) {
            return false;
        }
        if (!timestamp.equals(that.timestamp)) {
            return false;
        }
        if (!appVersion.equals(that.appVersion)) {
            return false;
        }
        if (!sdkVersion.equals(that.sdkVersion)) {
            return false;
        }
        return data.equals(that.data);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the two consistent.
        int result = uuid.hashCode();
        result = 31 * result + type;
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + appVersion.hashCode();
        result = 31 * result + sdkVersion.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }

    /**
     * A method called to serialize a type into a JSON value.
     *
     * @param src
     *            the object that needs to be converted to Json.
     * @param typeOfSrc
     *            the actual type (fully genericized version) of the source object
     * @param context
     *            context for serialization
     * @return a JsonElement corresponding to the specified object.
     */
    @Override
    public final JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        // Values come from this item, not from src.
        JsonObject json = new JsonObject();
        json.addProperty("id", uuid);
        // ts is whole seconds. For example, getTime() of 12345 ms gives 12.
        json.addProperty("ts", timestamp.getTime() / 1000);
        json.addProperty("typ", this.type);
        // addPayload runs after the base fields, so a subclass writing id, ts or typ replaces
        // them.
        addPayload(json);

        return json;
    }

    /**
     * Gets the string representation of the item.
     *
     * @return String representation of the item.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "id='" + uuid + '\'' + ", type=" + this.type + ", ts=" + timestamp + ", appVersion='"
                + appVersion + '\'' + ", sdkVersion='" + sdkVersion + '\'' + ", data=" + data + '}';
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // 0 means no file descriptors are marshaled.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest
     *            The Parcel in which the object should be written.
     * @param flags
     *            Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeString(this.uuid);
        dest.writeLong(this.timestamp.getTime());
        dest.writeInt(this.type);
        dest.writeString(this.appVersion);
        dest.writeString(this.sdkVersion);
    }
}
