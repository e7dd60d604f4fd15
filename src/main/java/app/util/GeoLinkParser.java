/*
 * Turns a shared map link, from an Intent's data or a Uri, into a ParsedLocation with an optional
 * point, a name or search text, and an exact-match flag. parseUri picks its path by scheme.
 * google.navigation and geo links read their q parameter. http and https links take the q or daddr
 * text, then try the sll, ll and center parameters in that order for coordinates. Query strings
 * are split by parseQueryString and each part is form-decoded by decodeUrlComponent. A result
 * comes back only when it has a valid point or non-empty text; otherwise the result is null.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalteren.sdk.model.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility for parsing geographic map links created by various location sharing apps
 *
 */

public abstract class GeoLinkParser {
    // 32.0671052,34.7816728
    public static final Pattern COORDINATE_PATTERN = Pattern.compile("(?!0,0)((\\-?\\d+(?:\\.\\d+)?),(\\-?\\d+(?:\\.\\d+)?))");
    // 37.422711,-122.085689(Googleplex) or 32.067105,34.781673
    // -> Group1: Coords, Group2: Lat, Group3: Lng, Group4: label
    public static final Pattern LABELED_COORDINATE_PATTERN = Pattern.compile("^((\\-?\\d+(?:\\.\\d+)?),(\\-?\\d+(?:\\.\\d+)?))(?:\\((.*)\\))?");

    public static boolean isUsable(GeoPoint point) {
        return isValidPoint(point);
    }

    public static boolean isValidPoint(GeoPoint point) {
        // On top of GeoPoint.isValid, a point with a latitude or a longitude of exactly zero is
        // rejected, not only the point 0,0.
        return GeoPoint.isValid(point) && point.getLatitude() != 0 && point.getLongitude() != 0;
    }

    public static ParsedLocation parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Only the data Uri is read; extras are not looked at.
        return parseUri(intent.getData());
    }

    public static ParsedLocation parseUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }

        String query;
        GeoPoint point = null;
        String label = null;
        boolean isExactMatch = false;

        switch (uri.getScheme()) {
            case "google.navigation": {
                // The encoded part keeps its escapes, so parseQueryString can split on & and =
                // before decoding. With no "?", indexOf gives -1 and the whole part is parsed.
                String ssp = uri.getEncodedSchemeSpecificPart();
                if (!TextUtils.isEmpty(ssp)) {
                    Map<String, String> params = parseQueryString(ssp.substring(ssp.indexOf("?") + 1));
                    query = params.get("q");
                    if (!TextUtils.isEmpty(query)) {
                        Matcher matcher = COORDINATE_PATTERN.matcher(query);
                        // find() takes the first coordinate pair anywhere in the text, so "Home
                        // 32.0671052,34.7816728" gives that pair.
                        if (matcher.find()) {
                            GeoPoint maybePoint = GeoPoint.parse(matcher.group());
                            point = maybePoint != null ? maybePoint : null;
                        }
                        // If the query was not coordinates, use the resulting parameter as the label
                        if (point != null) {
                            query = null;
                        }
                    }
                } else {
                    query = null;
                }
                break;
            }
            case "geo": {
                Map<String, String> params = getQueryParams(uri);
                query = params.get("q");
                if (!TextUtils.isEmpty(query)) {
                    // The pattern is anchored at the start, so "37.422711,-122.085689(Googleplex)"
                    // gives the point and the label Googleplex, while text that starts with a name
                    // does not match.
                    final Matcher matcher = LABELED_COORDINATE_PATTERN.matcher(query);
                    if (matcher.find()) {
                        GeoPoint maybePoint = GeoPoint.parse(matcher.group(1));
                        point = maybePoint != null ? maybePoint : null;
                        label = matcher.group(4);
                        // Only treat as an exact match if the point is usable and there is a label
                        isExactMatch = isUsable(point) && !TextUtils.isEmpty(label);
                    }
                }
                if (point == null) {
                    // This fallback reads the decoded part after "geo:", so
                    // "geo:32.0671052,34.7816728?z=11" still yields the point when q is absent.
                    Matcher matcher = COORDINATE_PATTERN.matcher(uri.getSchemeSpecificPart());
                    if (matcher.find()) {
                        GeoPoint maybePoint = GeoPoint.parse(matcher.group());
                        point = maybePoint != null ? maybePoint : null;
                    }
                }
                // A label found in the query replaces the raw query
                if (label != null) {
                    query = label;
                }
                break;
            }
            case "http":
            case "https": {
                Map<String, String> params = getQueryParams(uri);
                query = params.get("q");
                if (TextUtils.isEmpty(query)) {
                    // daddr is used only when q is missing or empty. Both can be null, which
                    // leaves only a point.
                    query = params.get("daddr");
                }
                String value = params.get("sll");
                // try using the source location of the search (somewhere close)
                if (!TextUtils.isEmpty(value)) {
                    Matcher matcher = COORDINATE_PATTERN.matcher(value);
                    if (matcher.find()) {
                        GeoPoint maybePoint = GeoPoint.parse(matcher.group());
                        point = maybePoint != null ? maybePoint : null;
                    }
                }
                if (point == null) {
                    // Like above, use the approximate center (usually the searched location)
                    value = params.get("ll");
                    if (!TextUtils.isEmpty(value)) {
                        final Matcher matcher = COORDINATE_PATTERN.matcher(value);
                        if (matcher.find()) {
                            GeoPoint maybePoint = GeoPoint.parse(matcher.group());
                            point = maybePoint != null ? maybePoint : null;
                        }
                    }
                }

                if (point == null) {
                    // Use the center of the map as a last fallback
                    value = params.get("center");
                    if (!TextUtils.isEmpty(value)) {
                        final Matcher matcher = COORDINATE_PATTERN.matcher(value);
                        if (matcher.find()) {
                            GeoPoint maybePoint = GeoPoint.parse(matcher.group());
                            point = maybePoint != null ? maybePoint : null;
                        }
                    }
                }
                break;
            }
            default:
                query = null;
                break;
        }

        // A point that fails isValidPoint is still returned when text exists;
        // ParsedLocation.getValidPoint filters it out later.
        if (isValidPoint(point) || !TextUtils.isEmpty(query)) {
            return new ParsedLocation(point, query, isExactMatch);
        }

        return null;
    }

    /**
     * @return The decoded query parameters of the given URI
     */
    public static Map<String, String> getQueryParams(Uri uri) {
        return parseQueryString(uri.getEncodedQuery());
    }

    public static Map<String, String> parseQueryString(String queryString) {
        // A null string gives an immutable empty map, so callers must not add to it.
        if (queryString == null) {
            return Collections.emptyMap();
        }
        Map<String, String> map = new HashMap<>();
        int startIndex = 0;
        // Each pass handles one pair that ends at the next & or at the end of the string. For
        // "a=1&b&c=x=y" the map becomes a→1, b→null and c→"x=y". A repeated key keeps the last
        // value, and a part that fails to decode is stored as null.
        do {
            int ampIndex = queryString.indexOf('&', startIndex);
            int endIndex = ampIndex != -1 ? ampIndex : queryString.length();
            int eqIndex = queryString.indexOf('=', startIndex);
            // If the = index was found but is past/outside this pair, consider this a struct without a value
            if (eqIndex > endIndex || eqIndex == -1) {
                eqIndex = endIndex;
            }
            final String key = decodeUrlComponent(queryString.substring(startIndex, eqIndex));
            final String value = eqIndex != endIndex ? decodeUrlComponent(queryString.substring(eqIndex + 1, endIndex)) : null;
            map.put(key, value);
            // When no & is left, ampIndex is -1 and startIndex becomes 0, which ends the loop.
            startIndex = ampIndex + 1;
        } while (startIndex != 0);
        return map;
    }

    /**
     * Form-decoding turns '+' into a space. An unsupported charset or a malformed escape gives null.
     */
    public static String decodeUrlComponent(String value) {
        if (value == null) return null;
        try {
            // Use UTF-8 for decoding
            // Use application/x-www-form-urlencoded semantics
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException uee) {
            return null;
        }
    }

    public static class ParsedLocation {
        public final GeoPoint point;
        public final String name;
        public final boolean exact;

        public ParsedLocation(GeoPoint point, String name, boolean exact) {
            this.point = point;
            this.name = name;
            this.exact = exact;
        }

        public String getDisplayName() {
            if (TextUtils.isEmpty(name)) {
                // With no name, the point's own text is shown, or an empty string when there is no
                // point either.
                return point != null ? point.toString() : "";
            }
            return name;
        }

        public GeoPoint getValidPoint() {
            if (!isUsable(point)) {
                return null;
            }
            return point;
        }

        public boolean isExactMatch() {
            // The point and the name are checked again, so a true flag alone never makes an exact
            // match.
            return exact && isUsable(point) && !TextUtils.isEmpty(name);
        }

        @Override
        public String toString() {
            return "name: " + getDisplayName() + " point:" + getValidPoint() +
                    " isExact? " + isExactMatch();
        }
    }
}
