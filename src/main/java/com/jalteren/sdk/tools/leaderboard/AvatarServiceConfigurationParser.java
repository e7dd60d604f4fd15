/*
 * Turns the avatar configuration JSON into AvatarInfo records, one for each avatar and size. The
 * constructor builds a URL template from the host setting and a density resource string. parse
 * reads the primary_colors map first, then walks the avatars array, resolving each color name
 * through that map and filling the template with the size name and resourceId.
 * AvatarServiceConfigurationLoader uses host to build its config URL and passes the downloaded
 * text to parse.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Configuration parser.
 */
public class AvatarServiceConfigurationParser {
    /**
     * Template of the url.
     */
    public final String urlTemplate;
    /**
     * List of possible sizes.
     */
    public final AvatarSize[] sizes;

    /**
     * Constructor.
     * @param context   context.
     */
    public AvatarServiceConfigurationParser(final Context context) {
        new Gson();
        this.sizes = AvatarSize.values();
        // The template has two positional slots: %1$s takes the size name and %2$s the resourceId,
        // so size "m" with resourceId "a7" gives a path ending in /m/a7.png.
        this.urlTemplate = host(context) + "/android/" + context.getString(R.string.density_descriptor) + "/%1$s/%2$s.png";
    }

    /** The avatar service's host: the app's setting (e.g. a stand-in server on this machine), else the built-in one. */
    public static String host(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.jalteren.sdk.tools.leaderboard.avatarServer", "http://leaderboardavatar.example");
    }

    /**
     * Text with no JSON object, or without a primary_colors object or an avatars array, ends in a
     * runtime exception rather than an empty list.
     */
    public List<AvatarInfo> parse(final String configFile) {
        final List<AvatarInfo> list = new ArrayList<>();

        // Only the first top-level JSON value is read, and anything after it is ignored.
        JsonObject data = new JsonStreamParser(configFile).next().getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> colors = data.getAsJsonObject("primary_colors").entrySet();
        Map<String, String> primaryColors = new HashMap<>(colors.size());

        for (Map.Entry<String, JsonElement> entry : colors) {
            primaryColors.put(entry.getKey(), entry.getValue().getAsString());
        }

        JsonArray avatars = data.getAsJsonArray("avatars");

        for (int i = 0; i < avatars.size(); ++i) {
            JsonObject avatarDescription = avatars.get(i).getAsJsonObject();
            String id = null;
            String resourceId = null;
            String avatarUrl = null;
            String color = null;
            boolean offensive = false;

            for (Map.Entry<String, JsonElement> entry : avatarDescription.entrySet()) {
                final String key = entry.getKey();
                final JsonElement value = entry.getValue();

                switch (key) {
                    case "id":
                        id = value.getAsString();
                        break;
                    case "resourceId":
                        resourceId = value.getAsString();
                        break;
                    case "primary_color":
                        // An avatar's color is a key into primary_colors; a key missing from that
                        // map leaves the color null.
                        color = primaryColors.get(value.getAsString());
                        break;
                    case "offensive":
                        offensive = value.getAsBoolean();
                        break;
                    default:
                        break;
                }
            }

            // An avatar with a non-empty id yields one entry for each size except UNKNOWN, so four
            // with the current enum; an avatar without an id yields none, and a missing resourceId
            // puts the text "null" into the URL.
            for (AvatarSize size : sizes) {
                if (!TextUtils.isEmpty(id) &&
                    size != AvatarSize.UNKNOWN) {
                    avatarUrl = String.format(Locale.US, urlTemplate, size.getName(), resourceId);
                    AvatarInfo info = new AvatarInfo(id, size, color, offensive, avatarUrl);

                    list.add(info);
                }
            }
        }

        return list;
    }
}
