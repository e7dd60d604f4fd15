/*
 * A row in the custom-route editor for a start, end or intermediate waypoint, or for the "add new"
 * entry. Its label and icon are chosen by point type. A drag grabber can be shown, and isDraggable
 * reports whether a touch lands on that grabber for an intermediate waypoint.
 */
package com.jalteren.lib.route.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.view.CustomRouteListControl;

import java.util.Locale;

public class CustomRouteWaypointView extends LinearLayout {

    private PointDescription currentWaypoint;
    private CustomRouteListControl.PointType type;
    /**
     * Reused buffer that getLocationOnScreen fills on each hit test, so no array is allocated per
     * touch.
     */
    private int[] grabberPosition = new int[2];
    private View grabberImageView;

    public CustomRouteWaypointView(Context context, PointDescription waypoint,
            CustomRouteListControl.PointType type, boolean showGrabber) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        currentWaypoint = waypoint;
        this.type = type;

        initializeControls();

        // The grabber is made visible only when requested here.
        if (showGrabber) {
            showGrabber();
        }
    }

    public PointDescription getWaypoint() {
        return currentWaypoint;
    }

    public CustomRouteListControl.PointType getPointType() {
        return type;
    }

    /**
     * AddNew, Start and End each get their own icon; any other type falls through to the plain
     * waypoint icon.
     */
    private int getIconID(
            CustomRouteListControl.PointType type) {
        int ret = 0;

        if (type == CustomRouteListControl.PointType.AddNew) {
            ret = R.drawable.customroute_new_waypoint;
        } else if (type == CustomRouteListControl.PointType.Start) {
            ret = R.drawable.customroute_start;
        } else if (type == CustomRouteListControl.PointType.End) {
            ret = R.drawable.customroute_end;
        } else {
            ret = R.drawable.customroute_waypoint;
        }

        return ret;
    }

    private void initializeControls() {
        View view = inflate(getContext(), R.layout.customroute_waypoint_row, null);

        // The inflated row takes its layout resource ID as its view ID.
        view.setId(R.layout.customroute_waypoint_row);

        // Every row gets the same fixed height from the dimension resource and spans the parent's
        // width.
        int height = (int) getContext().getResources().getDimension(
                R.dimen.edit_places_list_add_row_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(lp);

        TextView name = (TextView) view.findViewById(R.id.customroute_waypoint_name);
        if (type != CustomRouteListControl.PointType.AddNew) {
            if (currentWaypoint == null) {
                // A null waypoint is expected only for the Start row, which then reads as an "add
                // start" prompt. The assert is checked only when assertions are enabled.
                assert type == CustomRouteListControl.PointType.Start;
                name.setText(R.string.customroute_add_start);
            } else {
                String strName = currentWaypoint.getDescription();
                // A waypoint without a description falls back to the generic waypoint label.
                if (TextUtils.isEmpty(strName)) {
                    name.setText(R.string.waypoint_label);
                } else {
                    name.setText(strName);
                }

                // Both the description and the fallback label are upper-cased in the default
                // locale and drawn white. The "add start" prompt and the "add new" label keep
                // their default styling.
                name.setText(name.getText().toString().toUpperCase(Locale.getDefault()));
                name.setTextColor(Color.WHITE);
            }
        } else {
            name.setText(getContext().getString(R.string.customroute_addnew_waypoint));
        }

        ImageView subwayIcon = (ImageView) view.findViewById(R.id.customroute_waypoint_icon);
        subwayIcon.setImageDrawable(
                getContext().getResources().getDrawable(getIconID(type)));

        grabberImageView = view.findViewById(R.id.grabber_icon);

        addView(view);
    }

    private void showGrabber() {
        grabberImageView.setVisibility(View.VISIBLE);
    }

    public boolean isDraggable(MotionEvent ev) {
        // Only intermediate Waypoint rows can be dragged; start, end and "add new" rows never
        // report draggable.
        return type == CustomRouteListControl.PointType.Waypoint &&
                isInGrabberView(ev.getRawX(), ev.getRawY());
    }

    /**
     * Only the horizontal position is tested, in screen coordinates, and the bounds are exclusive.
     * For example, a grabber at x 900 with width 60 accepts 900 < x < 960 at any y.
     */
    private boolean isInGrabberView(float xInScreen, float yInScreen) {
        grabberImageView.getLocationOnScreen(grabberPosition);

        return xInScreen < grabberPosition[0] +
                grabberImageView.getWidth() && xInScreen > grabberPosition[0];
    }
}
