/*
 * Shows a parking lot's details: name, address, a pricing table, an hours note, accepted payment,
 * an occupancy ring with its percentage, an open or closed status chip, and a route button.
 * setModel passes the lot to one private setter per section, and each setter fills or hides its
 * own views. setPricing counts the table rows it inserts so the next model can remove exactly
 * those. The chip colour comes from computeStatus. routeTo posts a route request, records an
 * analytics event and opens the route screen with the lot as destination.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.ParkingAnalyticsEvent;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.Intents;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.Listener;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkingLotDetailsView extends MapItemDetailsViewBase<ParkingLot> {

    public static final Logger logger = LoggerFactory.getLogger( ParkingLotDetailsView.class );

    @BindView(R.id.dynamic_status)
    public TextView statusText;
    @BindView(R.id.address)
    public TextView addressText;
    @BindView(R.id.phone_number)
    public TextView phoneNumberText;
    @BindView(R.id.hours_header)
    public TextView hoursHeaderText;
    @BindView(R.id.hours)
    public TextView hoursText;
    @BindView(R.id.pricing_container)
    public TableLayout pricingContainer;
    /**
     * Number of rows the last setPricing call inserted after the table's first child; that first
     * child is never removed.
     */
    private int addedPricingRows;
    @BindView(R.id.payment_type_cash)
    public CheckedTextView paymentCash;
    @BindView(R.id.payment_type_card)
    public CheckedTextView paymentCard;


    @BindView(R.id.parking_fill_rate)
    public ParkingFillRateView fillRate;
    @BindView(R.id.parking_fill_rate_text)
    public TextView fillRateText;

    @Inject
    public Listener eventBus;

    @BindView(R.id.route_to)
    public Button routeToButton;
    @BindView(android.R.id.title)
    public TextView titleText;

    public ParkingLotDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        // Injection happens only outside edit mode, so eventBus stays null in layout previews.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void setModel(ParkingLot model) {
        super.setModel(model);

        setTitle(model);
        setAddress(model);
        setPricing(model);
        setPhoneNumber(model);
        setDynamicInfo(model);
        setHours(model);
        setPayments(model);
    }

    @Override
    public View getScrollView() {
        // detailsScrollView is a base-class field; the pricing table is reported as the content
        // being scrolled.
        return detailsScrollView;
    }

    @Override
    public View getScrolledView() {
        return pricingContainer;
    }

    private void setTitle(ParkingLot model) {
        titleText.setText(model.getName());
    }

    private void setAddress(ParkingLot openParkingLot) {
        final String address = openParkingLot.getAddressAsString();

        if (TextUtils.isEmpty(address)) {
            addressText.setVisibility(GONE);
        } else {
            addressText.setVisibility(VISIBLE);
            addressText.setText(address);
        }
    }

    private void setPricing(ParkingLot parkingLot) {
        // Old rows are removed first, even when the new lot has no rates, so a previous model's
        // prices never linger.
        if (addedPricingRows > 0) {
            pricingContainer.removeViews(1, addedPricingRows);
            addedPricingRows = 0;
        }
        if (parkingLot.getCalculatedRates() == null || parkingLot.getCalculatedRates().size() == 0) {
            return;
        }

        // Entry 0 of getHours is skipped. Each later entry is split on ": ", so "Each hour: 3.00"
        // gives the hour cell "Each hour" and the price "3.00", and the row is inserted at index
        // i, after the kept first child and the rows already added.
        for (int i = 1; i < parkingLot.getHours().size(); i++) {
            final String parkingRate = parkingLot.getHours().get(i);
            final String[] split = parkingRate.split(": ");
            final String hour = split[0];
            final String price = split[1];

            TableRow rate = createDetailRow(hour, price, i);
            pricingContainer.addView(rate, i);
            addedPricingRows++;
        }
    }

    private void setPhoneNumber(ParkingLot parkingLot) {
        // The lot does not provide a phone number, so it is always empty.
        String phoneNumber = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumberText.setVisibility(GONE);
        } else {
            phoneNumberText.setText(phoneNumber);
            if (Intents.Call.canOpenDialer(getContext())) {
                phoneNumberText.setOnClickListener(new MapItemDetailsViewBase.PhoneClickListener(phoneNumber));
            } else {
                CompatUtils.setTextAppearance(phoneNumberText, getContext(),
                        R.style.MapItemsDetails_TextAppearance_Subhead);
            }
        }
    }

    private void setDynamicInfo(ParkingLot parkingLot) {
        // No occupancy hides the status and skips the capacity ring, the open/closed text and the
        // colour alike.
        if (parkingLot.getOccupancy() == null) {
            statusText.setVisibility(GONE);
            return;
        } else {
            logger.error( "Capacity: {}", parkingLot.getOccupancy().getAvailable());
            statusText.setVisibility(VISIBLE);
            // Also shows the ring and fills its percentage text.
            setCapacityInformation(parkingLot.getOccupancy());
        }

        final Context context = getContext();
        String unknownStatus = context.getString(R.string.unknown);
        // The key is built from the open flag: true gives "parking_lot_status_opened", false gives
        // "parking_lot_status_closed", and null appends the lowercased localized unknown string.
        String status = "parking_lot_status_"
                + (parkingLot.getOpen() != null ? parkingLot.getOpen() ? "Opened" : "Closed" : unknownStatus).toLowerCase();
        final String text = CompatUtils.lookupEnumResourceString(context, status);

        // An empty or null lookup hides the chip before any colour is set.
        if (TextUtils.isEmpty(text)) {
            statusText.setVisibility(GONE);
            return;
        }

        statusText.setText(text);

        // computeStatus returns 0 for a lot that is open, priced and has free places, which gets
        // green, and 2 for one that is open and priced but full, which gets red. Any other result
        // hides the chip, even though its text was just set.
        switch (computeStatus(parkingLot)) {
            case 0:
                statusText.setBackgroundResource(R.color.green500);
                break;

            case 2:
                statusText.setBackgroundResource(R.color.red300);
                break;

            default:
                statusText.setVisibility(GONE);
                break;
        }
    }

    private void setHours(ParkingLot parkingLot) {
        // The header and the note are hidden together, so a header is never shown without its
        // text.
        if(parkingLot.getNote() == null || TextUtils.isEmpty(parkingLot.getNote())){
            hoursHeaderText.setVisibility(GONE);
            hoursText.setVisibility(GONE);
        } else {
            String hours  = parkingLot.getNote();
            hoursHeaderText.setVisibility(VISIBLE);
            hoursText.setVisibility(VISIBLE);
            hoursText.setText(hours);
        }

    }

    private void setPayments(ParkingLot parkingLot) {
        // The card box is unchecked first so a previous lot's state does not carry over; the cash
        // box is not changed here.
        paymentCard.setChecked(false);
        if (parkingLot.getPaymentTypes() == null) {
            return;
        }
        for (String payment : parkingLot.getPaymentTypes()) {
            // Names must match exactly, case included. Any one of them checks the card box.
            if (payment.equals("MC/Visa") || payment.equals("Amex") || payment.equals("Discover")) {
                paymentCard.setChecked(true);
            }
        }
    }

    @OnClick(R.id.route_to)
    public void routeTo() {
        // The request is posted and the analytics event recorded before the route screen starts.
        eventBus.post(new MapItemDetailsViewBase.RouteRequest());

        CompositeAnalyticsTracker.getInstance().track(ParkingAnalyticsEvent.createOff());

        ParkingLot parkingLot = getModel();
        String address = parkingLot.getAddressAsString();
        // The origin is passed as null; the destination is the lot's position, name and address.
        RouteOnMapActivity.startWithOriginAndDestination(
                getContext(), null, GeoUtils.geoPointToLatLng((parkingLot.getGeoPoint())),
                parkingLot.getName(), address);
    }

    @Override
    public void refreshContent() {
        // Intentionally empty
    }

    private void setCapacityInformation(ParkingLot.Occupancy occupancy) {
        int percentage = occupancy.getPercentage();

        // Clamped to 0..100, so 130 becomes 100 and -4 becomes 0, keeping the ring and the text in
        // range.
        if (percentage < 0) {
            percentage = 0;
        } else if (percentage > 100) {
            percentage = 100;
        }

        fillRate.setVisibility(VISIBLE);

        // Below 100 the text is a whole percent formatted for the default locale: 42 becomes 0.42
        // and shows as "42%" in an English locale. At 100 the ring turns full-colour and a short
        // "full" label in red replaces the number.
        if (percentage < 100) {
            final NumberFormat percentInstance = NumberFormat.getPercentInstance(Locale.getDefault());
            percentInstance.setMaximumFractionDigits(0);
            fillRateText.setText(percentInstance.format(percentage / 100.0));
            fillRateText.setTextColor(CompatUtils.getColor(getContext(), R.color.green500));
            fillRate.setFillPercent(percentage);
        } else {
            fillRate.setFillPercent(100);
            fillRateText.setTextColor(CompatUtils.getColor(getContext(), R.color.red300));
            fillRateText.setText(getResources().getText(R.string.parking_lot_status_full_short));
        }
    }

    /**
     * Returns 1 when the lot is not known to be open or has no calculated rates, 2 when it is open
     * and priced but has no occupancy or zero places available, and 0 otherwise. For example, an
     * open lot with two rates and 15 places available gives 0.
     */
    public int computeStatus(ParkingLot parkingLot) {
        if (parkingLot.getOpen() == null || !parkingLot.getOpen()
                || parkingLot.getCalculatedRates() == null || parkingLot.getCalculatedRates().size() == 0) {
            return 1;
        }
        if (parkingLot.getCalculatedRates().size() <= 0) {
            return 1;
        }

        if (parkingLot.getOccupancy() == null
                || (parkingLot.getOccupancy() != null && parkingLot.getOccupancy().getAvailable() == 0)) {
            return 2;
        }

        return 0;
    }
}
