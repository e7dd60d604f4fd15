/*
 * Holds one feedback report as Gson-serializable string params plus JPEG screenshot bytes.
 * Equality and hashing cover both, so FeedbackManager can derive cache keys from the content.
 * Every report starts with a fixed client name param and a push-token param, and putParam adds the
 * rest.
 */
package app.feedback2;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class FeedbackReport {

    @JsonAdapter(ScreenshotAdapter.class)
    @SerializedName("screenshot")
    public byte[] screenshot;

    @SerializedName("params")
    public HashMap<String, String> params = new HashMap<>();

    public FeedbackReport() {
        params.put("clientName", "Example Navigator");
        params.put("clientPushToken", "null");
    }

    /**
     * Ignores a null or empty key or value, so a param is either absent or non-empty; a repeated
     * key replaces the earlier value.
     */
    public final FeedbackReport putParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }
        params.put(key, value);
        return this;
    }

    /**
     * Returns the live map, not a copy; changing entries through it changes hashCode and therefore
     * the cache key.
     */
    public final Map<String, String> getParams() {
        return params;
    }

    public final byte[] getScreenshot() {
        return screenshot;
    }

    public final FeedbackReport setScreenshot(byte[] screenshot) {
        this.screenshot = screenshot;
        return this;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedbackReport that = (FeedbackReport) o;

        if (params != null ? !params.equals(that.params) : that.params != null) return false;
        if (!Arrays.equals(screenshot, that.screenshot)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the map hash with the array content hash, matching equals, which compares
        // screenshot bytes element by element.
        int result = params != null ? params.hashCode() : 0;
        result = 31 * result + (screenshot != null ? Arrays.hashCode(screenshot) : 0);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{ params = ").append(params != null ? params : "(null)");
        // Logs only the screenshot length, so the byte contents stay out of log output.
        sb.append(", screenshot = ").append(screenshot != null ? "(" + screenshot.length + " bytes)" : "(null)");
        sb.append('}');
        return sb.toString();
    }

    // Serializes the screenshot as a JSON array of byte values.
    public static final class ScreenshotAdapter extends TypeAdapter<byte[]> {
        @Override
        public void write(JsonWriter out, byte[] value) throws IOException {
            // Both a null and an empty array are written as JSON null.
            if (value == null || value.length == 0) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (byte b : value) {
                // Java bytes are signed, so the written values run from -128 to 127.
                out.value((long) b);
            }
            out.endArray();
        }

        @Override
        public byte[] read(JsonReader in) throws IOException {
            ByteArrayOutputStream values = new ByteArrayOutputStream();
            in.beginArray();
            while (in.hasNext()) {
                // ByteArrayOutputStream.write keeps only the low eight bits, so a read -1 is
                // stored as 0xFF, the same byte that was written.
                values.write((int) in.nextLong());
            }
            in.endArray();
            return values.toByteArray();
        }
    }
}
