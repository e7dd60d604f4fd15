/*
 * Serializes a list of GeoPoints into GML XML text, either as a LineString or as a Polygon whose
 * exterior LinearRing holds the same points. Each public method builds a tree of Simple XML
 * annotated holder objects and writes it with a Persister into a StringWriter. The holders'
 * constructors flatten the route into one space-separated posList string of latitude then
 * longitude. Because the holders are built before the try block, a problem with the point list
 * escapes the caller, while serialization errors are caught and printed.
 */
package com.jalteren.sdk.utils;

import com.jalteren.sdk.model.GeoPoint;

import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GmlUtil {

    /**
     * Returns the serialized LineString; on a serialization exception the stack trace is printed
     * and whatever the writer holds so far is returned, which may be partial or empty.
     */
    public static String convertRouteToGml(List<GeoPoint> route) {
        Serializer serializer = new Persister();
        GeoPoints points = new GeoPoints(route);
        Writer writer = new StringWriter();
        try {
            serializer.write(points, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    public static String convertRouteToPolygonGml(List<GeoPoint> route) {
        Serializer serializer = new Persister();
        // The nesting Polygon, exterior, LinearRing, posList built here is the element hierarchy
        // of the output.
        LinearRing linearRing = new LinearRing(route);
        Exterior exterior = new Exterior(linearRing);
        PolygonPoints points = new PolygonPoints(exterior);
        Writer writer = new StringWriter();
        try {
            serializer.write(points, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    @Root(name = "LineString", strict = false)
    @Namespace(reference = "http://www.opengis.net/gml")
    private static class GeoPoints {
        @Element(name = "posList")
        private String listOfPoints;

        public GeoPoints(List<GeoPoint> route) {
            // Space separated "lat lon" pairs; the leading space is dropped
            StringBuilder sbPoints = new StringBuilder();
            for (GeoPoint point : route) {
                sbPoints.append(" ")
                        .append(point.getLatitude())
                        .append(" ")
                        .append(point.getLongitude());
            }
            // For points (1.5, 2.5) and (3.0, 4.0) the builder holds " 1.5 2.5 3.0 4.0" and this
            // yields "1.5 2.5 3.0 4.0"; an empty route leaves the builder empty, so substring(1)
            // throws from the constructor.
            listOfPoints = sbPoints.substring(1);
        }

        public String getListOfPoints() {
            return listOfPoints;
        }
    }

    @Root(strict = false)
    private static class Exterior {
        @Element(name = "LinearRing")
        private LinearRing linearRing;

        private Exterior(LinearRing linearRing) {
            this.linearRing = linearRing;
        }
    }

    @Root(name = "Polygon", strict = false)
    @Namespace(reference = "http://www.opengis.net/gml")
    private static class PolygonPoints {
        @Element(name = "exterior")
        private Exterior exterior;

        private PolygonPoints(Exterior exterior) {
            this.exterior = exterior;
        }
    }

    @Root(strict = false)
    public static class LinearRing {
        @Element(name = "posList")
        private String listOfPoints;

        public String getListOfPoints() {
            return listOfPoints;
        }

        public LinearRing(List<GeoPoint> route) {
            StringBuilder sbPoints = new StringBuilder();
            for (GeoPoint point : route) {
                sbPoints.append(" ")
                        .append(point.getLatitude())
                        .append(" ")
                        .append(point.getLongitude());
            }
            // Same flattening as GeoPoints: points keep route order, none is added or removed, and
            // an empty route throws here too.
            listOfPoints = sbPoints.substring(1);
        }
    }
}
