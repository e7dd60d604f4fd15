package com.jalteren.lib.view;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteWaypointView;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.popupwindow.AddPlacePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a custom route as rows: start, the waypoints (which can be dragged by their
 * grabber to reorder them), "add new" and end. Tapping "add new" (or an unset start) offers the
 * ways to pick a place; the host activity passes the place back through updateWaypoint. Tapping a
 * waypoint renames it: the host passes the new name back through updateWaypointName.
 */
public class CustomRouteListControl extends DragableScrollView implements View.OnClickListener,
        AddressLocator.AddressLocatorListCallback {

    public enum PointType {
        Start,
        Waypoint,
        End,
        AddNew
    }

    private CustomRoute customRoute;
    /** The waypoint being renamed, until updateWaypointName. */
    private PointDescription pendingEdit;

    public CustomRouteListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomRoute(CustomRoute route) {
        this.customRoute = route;
        pendingEdit = null;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (customRoute == null) {
            return;
        }
        addRow(customRoute.getStartPoint(), PointType.Start, false);
        for (PointDescription waypoint : customRoute.getWaypoints()) {
            addRow(waypoint, PointType.Waypoint, true);
        }
        addRow(null, PointType.AddNew, false);
        addRow(customRoute.getEndPoint(), PointType.End, false);
    }

    private void addRow(PointDescription point, PointType type, boolean showGrabber) {
        CustomRouteWaypointView row = new CustomRouteWaypointView(getContext(), point, type, showGrabber);
        row.setOnClickListener(this);
        addView(row);
    }

    public boolean hasPendingEdit() {
        return pendingEdit != null;
    }

    public void updateWaypointName(String name) {
        if (pendingEdit != null) {
            pendingEdit.setDescription(name);
            // Setting the waypoints marks the route as changed.
            customRoute.setWaypoints(customRoute.getWaypoints());
            pendingEdit = null;
            rebuild();
        }
    }

    /** Sets the start when there is none yet, else adds the point as the last waypoint. */
    public void updateWaypoint(PointDescription point) {
        if (customRoute == null || point == null) {
            return;
        }
        if (customRoute.getStartPoint() == null) {
            customRoute.setStartPoint(point);
        } else {
            ArrayList<PointDescription> waypoints = new ArrayList<PointDescription>(customRoute.getWaypoints());
            waypoints.add(point);
            customRoute.setWaypoints(waypoints);
        }
        rebuild();
    }

    @Override
    public void onClick(View v) {
        CustomRouteWaypointView row = (CustomRouteWaypointView) v;
        PointType type = row.getPointType();
        if (type == PointType.AddNew || (type == PointType.Start && row.getWaypoint() == null)) {
            new AddPlacePopup((Activity) getContext(), this).showPopUp();
        } else if (type == PointType.Waypoint) {
            pendingEdit = row.getWaypoint();
            IntentFactory.launchEditWaypointNameIntent(getContext(), pendingEdit.getDescription());
        }
    }

    @Override
    public boolean allowDragAndDrop(View v, MotionEvent event) {
        return v instanceof CustomRouteWaypointView && ((CustomRouteWaypointView) v).isDraggable(event);
    }

    /** The waypoints take the order of their rows. */
    @Override
    public void onDragComplete(View v, int fromIndex, int toIndex) {
        ArrayList<PointDescription> waypoints = new ArrayList<PointDescription>();
        for (int i = 0; i < getChildCount(); i++) {
            CustomRouteWaypointView row = (CustomRouteWaypointView) getChildAt(i);
            if (row.getPointType() == PointType.Waypoint) {
                waypoints.add(row.getWaypoint());
            }
        }
        customRoute.setWaypoints(waypoints);
        rebuild();
    }

    @Override
    public int getFirstDragabaleElement() {
        return 1;
    }

    // The current location picked in the popup is added like any other place.
    @Override
    public void onAddressListFound(List<Address> addressList) {
        DialogHelper.dismissDialog(1);
        if (addressList != null && !addressList.isEmpty()) {
            PointDescription point = new PointDescription(addressList.get(0));
            if (point.getAddress() != null) {
                point.setDescription(point.getAddress());
            }
            updateWaypoint(point);
        }
    }

    @Override
    public void onNoAddressFound() {
        DialogHelper.dismissDialog(1);
    }

    @Override
    public void onGeocoderError() {
        DialogHelper.dismissDialog(1);
    }

    @Override
    public void onNetworkError() {
        DialogHelper.dismissDialog(1);
    }
}
