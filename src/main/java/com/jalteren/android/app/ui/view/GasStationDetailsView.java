/*
 * Shows a gas station map item. setModel stores the model, then fills the brand title, one table
 * row per fuel product, the address and the phone number, hiding views that have nothing to show.
 * The route button posts a RouteRequest on the injected event bus and opens the route screen to
 * the station with its brand and address. Injection happens in onFinishInflate, and the pricing
 * table is the content returned by getScrolledView.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.Intents;

import app.di.AppComponentHolder;
import app.model.Listener;

import jalteren.android.ui.R;

import java.util.List;

import javax.inject.Inject;

public class GasStationDetailsView extends MapItemDetailsViewBase<GasStation> {
    @BindView(android.R.id.title)
    public TextView titleText;
    @BindView(R.id.pricing_container)
    public TableLayout pricingContainer;
    @BindView(R.id.address)
    public TextView addressText;
    @BindView(R.id.phone_number)
    public TextView phoneNumberText;
    @BindView(R.id.route_to)
    public Button routeToButton;
    /**
     * Injected in onFinishInflate and posted to by routeTo.
     */
    @Inject
    public Listener eventBus;

    public GasStationDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void setAddress(GasStation model) {
        // A null address, or one that formats to an empty string, hides the address view.
        String address = model.getAddress() != null ? formatAddress(model.getAddress()) : null;

        if (TextUtils.isEmpty(address)) {
            this.addressText.setVisibility(View.GONE);
        } else {
            this.addressText.setText(address);
        }
    }

    private void setPhoneNumber(GasStation model) {
        String phoneNumber = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            this.phoneNumberText.setVisibility(View.GONE);
        } else {
            this.phoneNumberText.setText(phoneNumber);
            // Tapping the number goes through PhoneClickListener only when a dialer app exists;
            // otherwise the text is restyled with the subhead appearance.
            if (Intents.Call.canOpenDialer(getContext())) {
                this.phoneNumberText.setOnClickListener(new PhoneClickListener(phoneNumber));
            } else {
                CompatUtils.setTextAppearance(this.phoneNumberText, getContext(),
                        R.style.MapItemsDetails_TextAppearance_Subhead);
            }
        }
    }

    private void setPricing(GasStation model) {
        List<GasStation.Product> products = model.getProducts();
        // A null or empty product list adds no rows.
        if (products == null || products.size() == 0) {
            return;
        }

        for (int i = 0; i < products.size(); i++) {
            GasStation.Product product = products.get(i);
            TableRow tableRow = createDetailRow(product.getType(),
                    formatCurrency(product.getCurrencyCode(), product.getPrice()),
                    i);

            // Inserting at index i keeps products in list order, ahead of any rows the table
            // already holds; two products land at rows 0 and 1.
            this.pricingContainer.addView(tableRow, i);
        }
    }

    private void setTitle(GasStation model) {
        // The brand is shown by its string form; routeTo uses the same value as the destination
        // label.
        this.titleText.setText(model.getBrand().toString());
    }

    @Override
    public View getScrollView() {
        return this.detailsScrollView;
    }

    @Override
    public View getScrolledView() {
        return this.pricingContainer;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void setModel(GasStation model) {
        // Stored first because routeTo later reads the model back through getModel.
        super.setModel(model);

        setTitle(model);
        setPricing(model);
        setAddress(model);
        setPhoneNumber(model);
    }

    /**
     * The street comes first, then city, state and zip code, each added with a ", " separator only
     * when non-empty. A street S, an empty city, state T and zip Z give "S, T, Z".
     */
    public final String formatAddress(GasStation.Address address) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(address.getStreet());

        if (!TextUtils.isEmpty(address.getCity())) {
            stringBuilder.append(", ");
            stringBuilder.append(address.getCity());
        }

        if (!TextUtils.isEmpty(address.getState())) {
            stringBuilder.append(", ");
            stringBuilder.append(address.getState());
        }

        if (!TextUtils.isEmpty(address.getZipCode())) {
            stringBuilder.append(", ");
            stringBuilder.append(address.getZipCode());
        }

        return stringBuilder.toString();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout preview, which leaves eventBus null there.
        if (isInEditMode()) {
            return;
        }

        AppComponentHolder.INSTANCE.main().inject(this);
    }


    @OnClick(R.id.route_to)
    public void routeTo() {
        // eventBus is notified before the route screen starts.
        eventBus.post(new RouteRequest());

        GasStation model = getModel();
        String address = model.getAddress() != null ? formatAddress(model.getAddress()) : null;
        // No origin is passed. The destination is the station location converted to a LatLng,
        // labelled with the brand and the address string, which may be null.
        RouteOnMapActivity.startWithOriginAndDestination(getContext(), null,
                GeoUtils.geoPointToLatLng(model.getLocation()), model
                .getBrand().toString(), address);
    }
}
