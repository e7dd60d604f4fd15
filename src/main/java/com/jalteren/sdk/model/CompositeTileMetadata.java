package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Metadata of a composite map image: the keys (and URLs) of the images drawn for the request, and
 * the routes and incidents shown in them.
 */
public class CompositeTileMetadata {

    @SerializedName("images")
    public List<Image> images;

    @SerializedName("routes")
    public List<Route> routes;

    @SerializedName("incidents")
    public List<Incident> incidents;

    public List<Image> getImages() {
        return CollectionUtils.asReadOnlyList(images);
    }

    public List<Route> getRoutes() {
        return CollectionUtils.asReadOnlyList(routes);
    }

    public List<Incident> getIncidents() {
        return CollectionUtils.asReadOnlyList(incidents);
    }

    /** One composite image; the key is what the image request takes. */
    public static class Image {
        @SerializedName("imageKey")
        public String imageKey;

        @SerializedName("imageUrl")
        public String imageUrl;

        public String getImageKey() {
            return imageKey;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** A route drawn in the image, in the units of the request. */
    public static class Route {
        @SerializedName("id")
        public String id;

        @SerializedName("travelTimeMinutes")
        public int travelTimeMinutes;

        @SerializedName("totalDistance")
        public double totalDistance;

        @SerializedName("summary")
        public String summary;

        public String getId() {
            return id;
        }

        public int getTravelTime() {
            return travelTimeMinutes;
        }

        public double getTotalDistance() {
            return totalDistance;
        }

        public String getSummary() {
            return summary;
        }
    }

    /** An incident drawn in the image; times are the server's text. */
    public static class Incident {
        @SerializedName("id")
        public long id;

        @SerializedName("version")
        public int version;

        @SerializedName("type")
        public int type;

        @SerializedName("eventCode")
        public int eventCode;

        @SerializedName("latitude")
        public Double latitude;

        @SerializedName("longitude")
        public Double longitude;

        @SerializedName("shortDesc")
        public String shortDescription;

        @SerializedName("fullDesc")
        public String fullDescription;

        @SerializedName("startTime")
        public String startTime;

        @SerializedName("endTime")
        public String endTime;

        @SerializedName("delayImpact")
        public DelayImpact delayImpact;

        public long getId() {
            return id;
        }

        public int getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public int getEventCode() {
            return eventCode;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getFullDescription() {
            return fullDescription;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public DelayImpact getDelayImpact() {
            return delayImpact;
        }
    }

    /** Minutes an incident adds to the typical and to the free-flow travel time. */
    public static class DelayImpact {
        @SerializedName("fromTypicalMinutes")
        public double fromTypicalMinutes;

        @SerializedName("fromFreeFlowMinutes")
        public double fromFreeFlowMinutes;

        public double getTypicalMinutes() {
            return fromTypicalMinutes;
        }

        public double getFreeFlowMinutes() {
            return fromFreeFlowMinutes;
        }
    }
}
