/*
 * Builds the JSON envelope for an upload of stored data stream items. Gson calls serialize(),
 * which ignores its arguments. It writes request metadata, app and device details from
 * Configuration, and the items under "dat". The request id and timestamp are fixed when the object
 * is built, so serializing one instance twice yields the same rid and rts.
 */
package com.jalteren.sdk.datastream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DataStreamSerializer implements JsonSerializer {

    /**
     * Fields are transient so that reflective Gson serialization of this object skips them; output
     * comes only from serialize().
     */
    public final transient int dataFormat;
    public final transient List<JsonObject> items;
    public final transient Configuration config;
    public final transient Date timestamp;
    public final transient String requestId;

    public DataStreamSerializer(int dataFormat,
                                List<JsonObject> items,
                                Configuration config,
                                final AuthenticationProvider auth) {
        this.dataFormat = dataFormat;
        this.items = items;
        this.config = config;

        // Captured once here so every serialization of this batch shares the same time and id.
        this.timestamp = new Date();
        this.requestId = UUID.randomUUID().toString();
    }

    @Override
    public final JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject json = new JsonObject();
        json.addProperty("rid", requestId);
        // Milliseconds divided by 1000 with truncation gives whole seconds, e.g. 1,234,567 ms
        // becomes 1234.
        json.addProperty("rts", timestamp.getTime() / 1000L);

        json.addProperty("aid", config.getAppId());
        json.addProperty("os", config.getDevicePlatformVersion());

        json.addProperty("did", config.getVehicleId());
        json.addProperty("dp", "a");
        json.addProperty("df", dataFormat);
        json.addProperty("dm", config.getDeviceModel());
        json.addProperty("doem", config.getDeviceManufacturer());
        json.addProperty("src", "datastream");

        JsonObject jsonVersion = new JsonObject();
        jsonVersion.addProperty("app", config.getAppVersion());
        jsonVersion.addProperty("sdk", config.getSdkVersion());
        json.add("ver", jsonVersion);

        JsonArray dataset = new JsonArray();
        // A null item list yields an empty "dat" array rather than omitting the key; items keep
        // their list order.
        if (items != null) {
            for (JsonObject item : items) {
                dataset.add(item);
            }
        }

        json.add("dat", dataset);

        return json;
    }
}
