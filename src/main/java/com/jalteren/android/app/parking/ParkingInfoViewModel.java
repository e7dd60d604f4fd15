/*
 * Turns a parking lot or a parking block into one map item with a title, a status text and color,
 * a quoted duration, a pair of drawables and an id. Each of the two object constructors fills one
 * of lot and block, leaves the other null, and calls the update methods. Those methods set the
 * display fields and may clear available. The static predicates and function feed the block's
 * cheapest-rate search. Equality compares lot ids or block ids, and the item can be sent through a
 * Parcel.
 */
package com.jalteren.android.app.parking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jalteren.android.ui.R;

/**
 * Local model for parking block/lots
 */
public class ParkingInfoViewModel implements Parcelable {
    public int id;
    public final LatLng position;
    public int iconResId;
    public int badgeResId;
    public final ParkingLot lot;
    public final ParkingBlock block;
    public String title;
    public String quotedDuration;
    public boolean selected;
    public String statusText;
    public int colorResId;
    /**
     * Starts true before any constructor body runs. The status methods set it false for
     * unavailable blocks and for full or out-of-range lots, and isMappable reads it.
     */
    public boolean available = true;
    /**
     * Keeps segments whose calculated rate list is non-null and non-empty, so SEGMENT_RATES,
     * applied after it, gets a non-null list.
     */
    public static final CollectionUtils.IPredicate<ParkingBlock.Segment> SEGMENT_HAS_RATES = new CollectionUtils.IPredicate<ParkingBlock.Segment>() {
        @Override
        public boolean apply(ParkingBlock.Segment s) {
            return s.getCalculatedRates() != null && !s.getCalculatedRates().isEmpty();
        }
    };
    /**
     * A rate passes if its cost is non-zero or its quoted duration is non-empty, so a cost of 0
     * with an empty duration is dropped.
     */
    public static final CollectionUtils.IPredicate<ParkingBlock.CalculatedRate> RATE_VALID = new CollectionUtils.IPredicate<ParkingBlock.CalculatedRate>() {
        @Override
        public boolean apply(ParkingBlock.CalculatedRate r) {
            return r.getRateCost() != 0 || !TextUtils.isEmpty(r.getQuotedDuration());
        }
    };
    /**
     * Maps a segment to its valid rates only; flatMap then joins the lists of all segments.
     */
    public static final CollectionUtils.IFunction<ParkingBlock.Segment, List<ParkingBlock.CalculatedRate>> SEGMENT_RATES = new CollectionUtils.IFunction<ParkingBlock.Segment, List<ParkingBlock.CalculatedRate>>() {
        @Override
        public List<ParkingBlock.CalculatedRate> apply(ParkingBlock.Segment segment) {
            return CollectionUtils.filter(segment.getCalculatedRates(), getValidRatePredicate());
        }
    };

    public static CollectionUtils.IPredicate getValidRatePredicate() {
        return RATE_VALID;
    }

    public ParkingInfoViewModel(ParkingLot lot, Context context) {
        // The update methods run before lot is assigned and read only the argument, so they don't
        // depend on this.lot.
        updateLotTitle(lot);
        updateLotRate(lot, context);
        updateLotStatus(lot, context);
        this.id = lot.getId();
        this.position = GeoUtils.geoPointToLatLng(lot.getGeoPoint());
        // drawable resource ids
        this.iconResId = 2131231002;
        this.badgeResId = 2131231003;
        this.lot = lot;
        this.block = null;
    }

    public ParkingInfoViewModel(ParkingBlock block, Context context) {
        updateBlockTitle(block);
        updateBlockStatus(block, context);
        updateCheapestRate(block, context);
        // Numeric block ids are negated, e.g. "7" becomes -7, so a block "7" and a lot with id 7
        // get different ids. A non-numeric id falls back to the block's hash code.
        Integer id = ValueConverter.tryParseInt(block.getId());
        if (id != null) {
            this.id = 0 - id;
        } else {
            this.id = block.hashCode();
        }

        this.position = GeoUtils.geoPointToLatLng(block.getCenter());
        // drawable resource ids
        this.iconResId = 2131231030;
        this.badgeResId = 2131231032;
        this.block = block;
        this.lot = null;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public ParkingBlock getBlock() {
        return block;
    }

    public ParkingLot getLot() {
        return lot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ParkingInfoViewModel.class != o.getClass()) return false;

        ParkingInfoViewModel that = (ParkingInfoViewModel) o;

        // Two lots match by lot id and two blocks by block id. A lot compared with a block returns
        // false.
        if (lot != null && that.isLot()) {
            return lot.getId() == that.getLot().getId();
        } else if (block != null && !that.isLot()) {
            return block.getId().equals(that.getBlock().getId());
        }
        return false;
    }

    public String getQuotedDuration() {
        return quotedDuration;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getColorResId() {
        return colorResId;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getBadgeResId() {
        return badgeResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLot() {
        return lot != null;
    }

    /**
     * An item is not mappable if it is a block with no availability, a lot that is full or reports
     * an out-of-range occupancy, or has no position.
     */
    public boolean isMappable() {
        return available && position != null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void updateBlockStatus(ParkingBlock block, Context context) {
        // The availability flag or a bucket above 1 counts as open. Bucket 2 is limited and
        // orange, and any other open case is available and green. For example, bucket 3 with the
        // flag false is still green, while bucket 0 with the flag false is red and clears
        // available.
        int bucket = block.getBucket();
        if (block.isParkingAvailable() || bucket > 1) {
            if (bucket == 2) {
                statusText = context.getString(R.string.parking_block_availability_limited);
                colorResId = R.color.orange500;
            } else {
                statusText = context.getString(R.string.parking_block_availability_available);
                colorResId = R.color.green500;
            }
        } else {
            available = false;
            statusText = context.getString(R.string.parking_block_availability_unavailable);
            colorResId = R.color.red500;
        }
    }

    public final void updateLotStatus(ParkingLot lot, Context context) {
        // Without occupancy data the lot is shown green with no status text, and it stays
        // available.
        if (lot.getOccupancy() == null) {
            colorResId = R.color.green500;
            return;
        }
        int percentage = lot.getOccupancy().getPercentage();

        // A percentage outside 0 to 100 is shown as unavailable in red.
        if (percentage < 0 || percentage > 100) {
            available = false;
            statusText = context.getString(R.string.parking_block_availability_unavailable);
            colorResId = R.color.red500;
        } else {
            // Formats the fraction as a whole percent, e.g. 45 becomes 0.45 and prints as 45% in
            // an English locale. Exactly 100 keeps the text but turns red and clears available.
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            statusText = context.getString(R.string.parking_lot_status_percent_full, percentFormat.format(((double) percentage) / 100.0));
            if (percentage != 100) {
                colorResId = R.color.green500;
            } else {
                available = false;
                colorResId = R.color.red500;
            }
        }
    }

    public final void updateCheapestRate(ParkingBlock block, Context context) {
        // Blocks without availability keep quotedDuration null.
        if (!block.isParkingAvailable()) {
            return;
        }
        final List<ParkingBlock.CalculatedRate> calculatedRates = CollectionUtils.flatMap(CollectionUtils.filter(block.getSegments(), SEGMENT_HAS_RATES),
                SEGMENT_RATES);
        // If no segment has a valid rate, quotedDuration stays null.
        if (calculatedRates.isEmpty()) {
            return;
        }
        // Sorts ascending by cost and takes the first. For example, costs 2.0, 0.0 and 1.5 pick
        // the 0.0 rate's duration; a 0.0 rate only gets here if it has a non-empty duration.
        Collections.sort(calculatedRates, new Comparator<ParkingBlock.CalculatedRate>() {
            @Override
            public int compare(ParkingBlock.CalculatedRate o1, ParkingBlock.CalculatedRate o2) {
                return Double.compare(o1.getRateCost(), o2.getRateCost());
            }
        });

        quotedDuration = calculatedRates.get(0).getQuotedDuration();
    }

    public final void updateLotRate(ParkingLot lot, Context context) {
        if (lot.getCalculatedRates() != null && lot.getCalculatedRates().size() != 0){
            final List<ParkingLot.CalculatedRate> calculatedRates = lot.getCalculatedRates();
            ParkingLot.CalculatedRate lowest = calculatedRates.get(0);

            // Scans linearly for the lowest cost. On a tie the earlier rate is kept, because only
            // a strictly lower cost replaces it.
            for (int i = 1; i < calculatedRates.size(); i++) {
                ParkingLot.CalculatedRate test = calculatedRates.get(i);
                if (test.cost < lowest.cost) {
                    lowest = test;
                }
            }

            // The rate card's first line when there is one, else the cheapest rate's quote.
            quotedDuration = lot.getRateCard().isEmpty() ? lowest.quotedDuration : lot.getRateCard().get(0);
        }
        else
        {
            // No rates means no quote, even if the rate card has lines.
            quotedDuration = null;
        }
    }

    public final void updateBlockTitle(final ParkingBlock block) {
        title = block.getAddress();
    }

    public final void updateLotTitle(final ParkingLot lot) {
        title = lot.getName();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in this exact order, so both must change
        // together. selected is not written, so a restored item starts unselected.
        dest.writeInt(id);
        dest.writeInt(iconResId);
        dest.writeInt(badgeResId);
        dest.writeInt(colorResId);
        dest.writeInt(available ? 1 : 0);
        dest.writeString(title);
        dest.writeString(statusText);
        dest.writeString(quotedDuration);
        ParcelableUtils.writeParcelable(dest, 0, position);
        ParcelableUtils.writeParcelable(dest, 0, lot);
        ParcelableUtils.writeParcelable(dest, 0, block);
    }

    public static final Creator<ParkingInfoViewModel> CREATOR = new Creator<ParkingInfoViewModel>() {
        @Override
        public ParkingInfoViewModel createFromParcel(Parcel in) {
            return new ParkingInfoViewModel(in);
        }

        @Override
        public ParkingInfoViewModel[] newArray(int size) {
            return new ParkingInfoViewModel[size];
        }
    };

    public ParkingInfoViewModel(Parcel in) {
        id = in.readInt();
        iconResId = in.readInt();
        badgeResId = in.readInt();
        colorResId = in.readInt();
        available = in.readInt() != 0;
        title = in.readString();
        statusText = in.readString();
        quotedDuration = in.readString();
        position = ParcelableUtils.readParcelable(in, LatLng.class.getClassLoader());
        lot = ParcelableUtils.readParcelable(in, ParkingLot.class.getClassLoader());
        block = ParcelableUtils.readParcelable(in, ParkingBlock.class.getClassLoader());
    }
}
