/*
 * One column of the prediction graph: a bar whose height and colour show one travel-time entry,
 * with its departure time as a label underneath. The column inflates its own layout into itself.
 * Its click listener and tag are passed through to the bar image, so a click on either the column
 * or the bar reaches the same listener and reads the same tag. setAsNowPointer swaps the label for
 * a marker image.
 */
package com.jalteren.lib.predictiongraph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.TravelTimeObject;

public final class PredictionGraphItem extends LinearLayout {

    private ImageView icon;
    private ImageView selectedIcon;

    private TextView time;

    private int barMaxHeight;

    public PredictionGraphItem(final Context context) {
        super(context);

        initialize(context);
    }

    public PredictionGraphItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    @SuppressLint("NewApi")
    public PredictionGraphItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * barMaxHeight is read in pixels from a dimension resource and is the height of the tallest
     * bar.
     */
    private final void initialize(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.prediction_graph_item, this);

        this.icon = (ImageView)findViewById(R.id.trip_duration_icon);
        this.time = (TextView)findViewById(R.id.leave_time);

        this.selectedIcon = (ImageView)findViewById(R.id.selected_icon);

        this.barMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.prediction_graph_icon_height);
    }

    /**
     * The listener is set on both the item and the bar image, so a click on the bar does not get
     * lost in the child.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);

        this.icon.setOnClickListener(listener);
    }

    /**
     * The tag lives on the bar image, so getTag gives the same value whichever of the two views
     * the listener receives.
     */
    @Override
    public Object getTag() {
        return this.icon.getTag();
    }

    @Override
    public void setTag(final Object tag) {
        this.icon.setTag(tag);
    }

    /**
     * Hides the time label and shows the marker in its place.
     */
    public void setAsNowPointer() {
        this.time.setVisibility(View.GONE);
        this.selectedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * itemsMaxTravelTime is the largest travel time in the graph and sets the scale for this bar.
     */
    public final void setTravelTimeInfo(final TravelTimeObject travelTimeObj, final int itemsMaxTravelTime) {
        // The cast requires the bar image's parent in the layout to be a RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.icon.getLayoutParams();

        if (itemsMaxTravelTime == 0) {
            // A zero maximum gives a zero-height bar, which avoids dividing by zero.
            layoutParams.height = 0;
        } else {
            // The multiplication comes before the integer division so that precision is kept.
            // Example: with a max height of 120 px, 30 of 45 minutes gives 3600 / 45 = 80 px.
            layoutParams.height = barMaxHeight * travelTimeObj.getTravelTimeMinutes() / itemsMaxTravelTime;
        }

        time.setText(travelTimeObj.getDepartureTime());

        // There is no default case, so an unlisted quality keeps the previous colour, and a null
        // quality throws. Heavy and StopAndGo share one colour.
        switch (travelTimeObj.getRouteQuality()) {
            case Closed:
                this.icon.setBackgroundColor(getResources().getColor(R.color.route_flow_dark_red));
                break;
            case FreeFlow:
                this.icon.setBackgroundColor(getResources().getColor(R.color.route_flow_green));
                break;
            case Moderate:
                this.icon.setBackgroundColor(getResources().getColor(R.color.route_flow_yellow));
                break;
            case Heavy:
            case StopAndGo:
                this.icon.setBackgroundColor(getResources().getColor(R.color.route_flow_red));
                break;
        }

        // The modified params are set back and a layout is requested so the new height takes
        // effect.
        this.icon.setLayoutParams(layoutParams);

        requestLayout();
    }
}
