/*
 * A list row showing an icon, title, address and a distance split into number and unit.
 * setDistance formats meters through formatDistance into kilometres or miles, depending on the
 * unit setting at the moment it is called. setIconResource tints a private copy of the icon with
 * the secondary text colour.
 */
package com.jalteren.android.app.search.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.UserPreferences;

import jalteren.android.ui.R;

import java.text.DecimalFormat;

public class SearchResultView extends RelativeLayout {

    @BindView(butterknife.R.id.icon) public ImageView icon;
    @BindView(butterknife.R.id.title) public TextView title;
    @BindView(R.id.address) public TextView address;
    @BindView(R.id.distance) public TextView distance;
    @BindView(R.id.units) public TextView units;

    /**
     * One instance is shared by every row and reconfigured on each call, so it should only be used
     * from the UI thread.
     */
    public static final DecimalFormat distanceFormat = new DecimalFormat("#0.#");


    public SearchResultView(Context context) {
        super(context);
        init(context, null);
    }

    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_search_result, this, true);
        ButterKnife.bind(this);
    }

    public void setDistanceVisible(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        distance.setVisibility(visibility);
        units.setVisibility(visibility);
    }

    public void setAddress(CharSequence text) {
        address.setText(text);
    }

    /**
     *
     * @param meters distance in meters
     */
    public void setDistance(double meters) {
        Pair<String, String> dst = formatDistance(meters);
        distance.setText(dst.first);
        units.setText(dst.second);
    }

    public void setDistanceColor(int color) {
        distance.setTextColor(color);
        units.setTextColor(color);
    }

    public final Pair<String, String> formatDistance(double meters) {
        // A negative or NaN distance yields two nulls, which setDistance passes to setText,
        // leaving both fields empty.
        if (meters < 0d || Double.isNaN(meters)) {
            return new Pair<>(null, null);
        }

        String unit;
        double d;
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.METERS) {
            d = meters / 1000;
            unit = getContext().getString(R.string.units_km);
        }
        else {
            // 1.609344 is kilometres per mile, so 1609.344 m gives 1.0 miles.
            d  = meters / 1000 / 1.609344;
            unit = getContext().getString(R.string.units_miles);
        }

        // With at least one fraction digit and "#0.#" allowing at most one, the output always has
        // exactly one decimal: 1000 m gives "1.0" and 1234 m gives "1.2" km.
        distanceFormat.setMinimumFractionDigits(1);
        return new Pair<>(distanceFormat.format(d), unit);
    }

    public void setIconResource(int resource) {
        final Drawable drawable = CompatUtils.getDrawable(getContext(), resource);
        final int color = CompatUtils.getColor(getContext(), R.color.text_color_secondary);
        // mutate() stops the tint from changing other users of the same drawable resource.
        final Drawable mutate = drawable.mutate();
        mutate.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        icon.setImageDrawable(mutate);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
