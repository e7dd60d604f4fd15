package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.Collections;
import java.util.List;

/**
 * An on-street parking block: a stretch of street given by its points, with its parking
 * availability, occupancy bucket and the rates of its segments.
 */
public class ParkingBlock implements Parcelable {

    public static final Parcelable.Creator<ParkingBlock> CREATOR = new Parcelable.Creator<ParkingBlock>() {
        @Override
        public ParkingBlock createFromParcel(final Parcel source) {
            return new ParkingBlock(source);
        }

        @Override
        public ParkingBlock[] newArray(final int size) {
            return new ParkingBlock[size];
        }
    };

    @SerializedName("id")
    public String id;
    @SerializedName("address")
    public String address;
    @SerializedName("bucket")
    public int bucket;
    @SerializedName("parkingAvailable")
    public boolean parkingAvailable;
    @SerializedName("points")
    public List<GeoPoint> points;
    @SerializedName("segments")
    public List<Segment> segments;

    public ParkingBlock() {
    }

    public ParkingBlock(final Parcel in) {
        id = ParcelableUtils.readString(in);
        address = ParcelableUtils.readString(in);
        bucket = in.readInt();
        parkingAvailable = in.readInt() != 0;
        points = ParcelableUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
        segments = ParcelableUtils.readTypedListIntoArrayList(in, Segment.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads in this order.
        ParcelableUtils.writeString(dest, id);
        ParcelableUtils.writeString(dest, address);
        dest.writeInt(bucket);
        dest.writeInt(parkingAvailable ? 1 : 0);
        ParcelableUtils.writeTypedList(dest, points);
        ParcelableUtils.writeTypedList(dest, segments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    /** Occupancy bucket of the block. */
    public int getBucket() {
        return bucket;
    }

    public boolean isParkingAvailable() {
        return parkingAvailable;
    }

    public List<GeoPoint> getPoints() {
        return points != null ? points : Collections.<GeoPoint>emptyList();
    }

    public List<Segment> getSegments() {
        return segments != null ? segments : Collections.<Segment>emptyList();
    }

    /** The first point of the block, or null without points. */
    public GeoPoint getFromPoint() {
        return getPoints().isEmpty() ? null : getPoints().get(0);
    }

    /** The last point of the block, or null without points. */
    public GeoPoint getToPoint() {
        return getPoints().isEmpty() ? null : getPoints().get(getPoints().size() - 1);
    }

    /** The midpoint between the first and the last point, or null without points. */
    public GeoPoint getCenter() {
        final GeoPoint from = getFromPoint();
        final GeoPoint to = getToPoint();
        if (from == null) {
            return null;
        }
        return new GeoPoint((from.getLatitude() + to.getLatitude()) / 2,
                (from.getLongitude() + to.getLongitude()) / 2);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ParkingBlock that = (ParkingBlock) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * A part of the block with its own opening state and rates.
     */
    public static final class Segment implements Parcelable {

        public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
            @Override
            public Segment createFromParcel(final Parcel source) {
                return new Segment(source);
            }

            @Override
            public Segment[] newArray(final int size) {
                return new Segment[size];
            }
        };

        @SerializedName("isOpen")
        public boolean open;
        /** Street side of the segment: "RIGHT", "LEFT" or centre. */
        @SerializedName("side")
        public String side;
        @SerializedName("calculatedRates")
        public List<CalculatedRate> calculatedRates;

        public Segment() {
        }

        public Segment(final Parcel in) {
            open = in.readInt() != 0;
            side = ParcelableUtils.readString(in);
            calculatedRates = ParcelableUtils.readTypedListIntoArrayList(in, CalculatedRate.CREATOR);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(open ? 1 : 0);
            ParcelableUtils.writeString(dest, side);
            ParcelableUtils.writeTypedList(dest, calculatedRates);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean isOpen() {
            return open;
        }

        public String getSide() {
            return side;
        }

        public List<CalculatedRate> getCalculatedRates() {
            return calculatedRates;
        }
    }

    /**
     * The cost of parking for a quoted duration.
     */
    public static final class CalculatedRate implements Parcelable {

        public static final Parcelable.Creator<CalculatedRate> CREATOR = new Parcelable.Creator<CalculatedRate>() {
            @Override
            public CalculatedRate createFromParcel(final Parcel source) {
                return new CalculatedRate(source);
            }

            @Override
            public CalculatedRate[] newArray(final int size) {
                return new CalculatedRate[size];
            }
        };

        @SerializedName("rateCost")
        public float cost;
        @SerializedName("quotedDuration")
        public String quotedDuration;

        public CalculatedRate() {
        }

        public CalculatedRate(final Parcel in) {
            cost = in.readFloat();
            quotedDuration = ParcelableUtils.readString(in);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeFloat(cost);
            ParcelableUtils.writeString(dest, quotedDuration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public float getRateCost() {
            return cost;
        }

        public String getQuotedDuration() {
            return quotedDuration;
        }
    }
}
