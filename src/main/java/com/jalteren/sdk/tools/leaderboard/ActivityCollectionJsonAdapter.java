/*
 * Converts an ActivityCollection to and from a JSON object whose names are type numbers as text
 * and whose values are counts, e.g. entries (1,5), (2,3) become {"1":5,"2":3}. A JSON null maps to
 * a null collection and back.
 */
package com.jalteren.sdk.tools.leaderboard;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.utils.ValueConverter;

import java.io.IOException;

public class ActivityCollectionJsonAdapter extends TypeAdapter<ActivityCollection> {
    @Override
    public ActivityCollection read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        final ActivityCollection activities = new ActivityCollection();

        reader.beginObject();

        while (reader.hasNext()) {
            // A name that does not parse as an int is stored with type -1, the fallback passed
            // here; nextLong throws if the value is not numeric.
            final int type = ValueConverter.tryParseInt(reader.nextName(), -1);
            final long count = reader.nextLong();

            final Activity activity = new Activity(type, count);

            activities.add(activity);
        }

        reader.endObject();

        return activities;
    }

    @Override
    public void write(JsonWriter writer, ActivityCollection value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();

        for (Activity activity : value) {
            writer
                    .name(String.valueOf(activity.getType()))
                    .value(activity.getCount());
        }

        writer.endObject();
    }
}
