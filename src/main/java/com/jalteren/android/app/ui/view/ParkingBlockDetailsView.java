/*
 * Detail panel for a parking block. setModel fills in the address title, a colored availability
 * status, and the quoted duration of the cheapest priced rate. Prices come from the block's
 * segments: segments with calculated rates are kept, their priced rates are gathered with the
 * static predicates and function below, and the result is sorted by cost. The route button posts a
 * RouteRequest on the injected event bus, tracks an analytics event and opens the route screen
 * toward the block. Injection happens in onFinishInflate, so the panel must be inflated before the
 * route button is used.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.ParkingAnalyticsEvent;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.GeoUtils;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.Listener;

import jalteren.android.ui.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ParkingBlockDetailsView extends MapItemDetailsViewBase<ParkingBlock>
{
    @Inject
    public Listener eventBus;

    @BindView(R.id.parking_block_title)
    public TextView titleText;

    @BindView(R.id.parking_block_status)
    public TextView statusText;

    @BindView(R.id.parking_block_pricing)
    public TextView priceText;

    @BindView(R.id.route_to)
    public Button routeToButton;

    public ParkingBlockDetailsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setModel(final ParkingBlock model)
    {
        // The base call runs first, so a null block throws before any view is touched.
        super.setModel(model);

        this.updateTitle(model);
        this.updateStatus(model);
        this.updatePrice(model);
    }

    /**
     * Neither scroll accessor returns a view for this panel.
     */
    @Override
    public View getScrollView()
    {
        return null;
    }

    @Override
    public View getScrolledView()
    {
        return null;
    }

    public final void updateTitle(ParkingBlock parkingBlock)
    {
        titleText.setText(parkingBlock.getAddress());
    }

    /**
     * An unavailable block with bucket 1 or less shows unavailable in red. Bucket 2 shows limited
     * in orange whether or not parking is available. Every other case shows available in green,
     * including an unavailable block with bucket 3.
     */
    public final void updateStatus(ParkingBlock parkingBlock)
    {
        int bucket = parkingBlock.getBucket();

        if (!parkingBlock.isParkingAvailable() && bucket <= 1)
        {
            statusText.setText(R.string.parking_block_availability_unavailable);
            statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.red500));
        }
        else if (bucket == 2)
        {
            statusText.setText(R.string.parking_block_availability_limited);
            statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.orange500));
        }
        else
        {
            statusText.setText(R.string.parking_block_availability_available);
            statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.green500));
        }
    }

    /**
     * Shows the quoted duration of the lowest-cost priced rate. The view is hidden when parking is
     * unavailable or no segment has a priced rate. With priced rates costing 1.5 and 0.75, the
     * sort puts 0.75 first and its quoted duration is shown.
     */
    public final void updatePrice(ParkingBlock parkingBlock)
    {
        // For unavailable blocks the price view is hidden.
        if (!parkingBlock.isParkingAvailable())
        {
            priceText.setVisibility(GONE);
            return;
        }

        List<ParkingBlock.CalculatedRate> calculatedRates = CollectionUtils.flatMap(CollectionUtils.filter(parkingBlock.getSegments(), segmentHasRates), segmentPricedRates);

        if (calculatedRates.isEmpty())
        {
            priceText.setVisibility(GONE);
            return;
        }

        // Sorts ascending by cost, so a rate kept only for its quoted duration, with cost 0, comes
        // ahead of any positive cost.
        Collections.sort(calculatedRates, new Comparator<ParkingBlock.CalculatedRate>()
        {
            @Override
            public int compare(final ParkingBlock.CalculatedRate lhs, final ParkingBlock.CalculatedRate rhs)
            {
                return Float.compare(lhs.getRateCost(), rhs.getRateCost());
            }
        });

        ParkingBlock.CalculatedRate rate = calculatedRates.get(0);
        priceText.setText(rate.getQuotedDuration());
        priceText.setVisibility(VISIBLE);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        if (isInEditMode())
        {
            return;
        }

        // Injection runs after the base class has bound the views and is skipped in layout
        // previews, where eventBus stays null.
        AppComponentHolder.INSTANCE.main().inject(this);

        // Gives the title a leading tinted icon.
        Drawable drawable = CompatUtils.getTintedDrawable(getContext(), 2131231051, R.color.map_items_details_parking_icon_tint);

        titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Needs a model, since the destination is the point GeoUtils.getCenter computes from the
     * block's from and to points. The origin and the last argument are passed as null, and the
     * block's address is passed with the destination.
     */
    @OnClick(R.id.route_to)
    public void routeTo() {
        this.eventBus.post(new RouteRequest());

        CompositeAnalyticsTracker.getInstance().track(ParkingAnalyticsEvent.createOff());

        final GeoPoint center = GeoUtils.getCenter(this.item.getFromPoint(), this.item.getToPoint());

        RouteOnMapActivity.startWithOriginAndDestination(getContext(),
                                                         null,
                                                         com.jalteren.sdk.ui.util.GeoUtils.geoPointToLatLng(center),
                                                         this.item.getAddress(),
                                                         null);
    }

    /**
     * Keeps only segments with at least one calculated rate.
     */
    public static final CollectionUtils.IPredicate<ParkingBlock.Segment> segmentHasRates = new CollectionUtils.IPredicate<ParkingBlock.Segment>()
    {
        @Override
        public boolean apply(ParkingBlock.Segment input)
        {
            return !input.getCalculatedRates().isEmpty();
        }
    };

    /**
     * A rate counts as priced when its cost is nonzero or it has a non-empty quoted duration.
     */
    public static final CollectionUtils.IPredicate<ParkingBlock.CalculatedRate> rateIsPriced = new CollectionUtils.IPredicate<ParkingBlock.CalculatedRate>()
    {
        @Override
        public boolean apply(ParkingBlock.CalculatedRate input)
        {
            return input.getRateCost() != 0 || !TextUtils.isEmpty(input.getQuotedDuration());
        }
    };

    /**
     * Returns rateIsPriced without its type argument.
     */
    public static CollectionUtils.IPredicate getPricedRatePredicate()
    {
        return rateIsPriced;
    }

    /**
     * Maps a segment to only its priced rates; updatePrice flattens these per-segment lists into
     * one list.
     */
    public static final CollectionUtils.IFunction<ParkingBlock.Segment, List<ParkingBlock.CalculatedRate>> segmentPricedRates = new CollectionUtils.IFunction<ParkingBlock.Segment, List<ParkingBlock.CalculatedRate>>()
    {
        @Override
        public List<ParkingBlock.CalculatedRate> apply(ParkingBlock.Segment input)
        {
            return CollectionUtils.filter(input.getCalculatedRates(), getPricedRatePredicate());
        }
    };
}
