package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.sdk.tools.io.FileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Process to manage the data load.
 */
public class AvatarServiceConfigurationLoader {
    /**
     * URL of the avatar service configuration.
     */
    public final String configUrl;
    /**
     * Parser to create the avatar list.
     */
    public final AvatarServiceConfigurationParser parser;
    /**
     * Preferences.
     */
    public final AvatarServicePreferences preferences;
    /**
     * Adapter to store avatar information in a persistent way.
     */
    public final AvatarDataAdapter dataAdapter;
    /**
     * Connection time out.
     */
    public static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Constructor.
     * @param context   context.
     */
    public AvatarServiceConfigurationLoader(final Context context) {
        this(
            AvatarServiceConfigurationParser.host(context) + "/android/config.json",
            new AvatarServiceConfigurationParser(context),
            new AvatarServicePreferences(context),
            new AvatarDataAdapter(context));
    }

    /**
     * Constructor.
     * @param configUrl         config URL.
     * @param parser            parser.
     * @param preferences       preferences.
     * @param dataAdapter       data adapter.
     */
    public AvatarServiceConfigurationLoader(
            final String configUrl,
            final AvatarServiceConfigurationParser parser,
            final AvatarServicePreferences preferences,
            final AvatarDataAdapter dataAdapter) {
        this.configUrl = configUrl;
        this.parser = parser;
        this.preferences = preferences;
        this.dataAdapter = dataAdapter;
    }

    /**
     * Reads the response body, null on error.
     */
    public final String readBody(final HttpURLConnection con) {
        BufferedInputStream bis = null;
        String content = null;

        try {
            bis = new BufferedInputStream(con.getInputStream());

            StringBuilder builder = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(bis, Charset.forName("utf-8")));

            for (String line = br.readLine(); line != null; line = br.readLine()) {
                builder.append(line);
            }

            content = builder.toString();
        } catch (Exception ignored) {
        } finally {
            FileSystem.closeQuietly(bis);
        }

        return content;
    }

    /**
     * Download the configuration from the server if required.
     */
    public synchronized void ensureLoaded() {
        HttpURLConnection con = null;

        try {
            URL url = new URL(configUrl);
            con = (HttpURLConnection) url.openConnection();

            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);

            con.connect();

            final String tag = con.getHeaderField("ETag");
            final String previousTag = preferences.preferences.getString("etag", null);

            // the loader was called but the tag is a match, assume the system is up to date
            if (!TextUtils.isEmpty(previousTag) && previousTag.equals(tag)) {
                return;
            }

            // get the contents of the stream
            String config = readBody(con);

            List<AvatarInfo> list = parser.parse(config);
            dataAdapter.replaceAll(list);

            // store the new values
            preferences.preferences.edit().putString("etag", tag).apply();
        } catch (IOException e) {
            // ignore error
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
