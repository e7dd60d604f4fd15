/*
 * An immutable pair of query text and an optional point. The one-argument constructor sets the
 * point to null, and toString then prints the text followed by @null.
 */
package app.data;

import com.jalteren.sdk.model.GeoPoint;

public class SearchQuery {
    public final String text;
    public final GeoPoint point;

    public SearchQuery(String text) {
        this(text, null);
    }

    public SearchQuery(String text, GeoPoint point) {
        this.text = text;
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text + " @" + point;
    }
}
