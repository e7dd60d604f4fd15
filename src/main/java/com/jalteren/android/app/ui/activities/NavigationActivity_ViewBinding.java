/*
 * Binds the navigation screen's views onto a NavigationActivity, on top of the bindings the parent
 * map binding makes. The constructor first lets the parent bind its views. It then assigns this
 * screen's fields and attaches debounced click handlers to the directions bar, parking button,
 * zoom in, zoom out and report incident views. Those five clickable views are kept in fields here
 * so unbind can detach their listeners. unbind clears this level's part and calls the parent's
 * unbind last.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.DirectionsBar;
import com.jalteren.android.app.ui.view.TbtRouteBar;
import com.jalteren.sdk.ui.widget.FloatingActionButton;

import jalteren.android.ui.R;

public class NavigationActivity_ViewBinding extends ZentatecMapActivity_ViewBinding {

    /**
     * Declared again at this level with the NavigationActivity type, so the cleanup here can reach
     * the subclass fields and mark this binding as cleared.
     */
    public NavigationActivity target;

    public View directionsBarView;

    public View parkingButtonView;

    public View zoomInView;

    public View zoomOutView;

    public View reportIncidentView;

    public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
        // The parent binds its own views first, so those fields are already set on the target when
        // this constructor goes on.
        super(target, source);
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.directionsBarContainer = Utils.findRequiredView(source, R.id.directions_bar_container, "field 'directionsBarContainer'");

        // The directions bar is looked up as a View, given its listener, and cast to DirectionsBar
        // for the field; a view of another type throws with the quoted description.
        View directionsView = Utils.findRequiredView(source, R.id.directions_bar, "field 'directionsBar' and method 'onDirectionBarClick'");
        target.directionsBar = Utils.castView(directionsView, R.id.directions_bar, "field 'directionsBar'", DirectionsBar.class);
        directionsBarView = directionsView;
        directionsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDirectionBarClick();
            }
        });

        View parkingView = Utils.findRequiredView(source, R.id.tbt_parking, "field 'parkingButton' and method 'onTbtParkingClick'");
        target.parkingButton = Utils.castView(parkingView, R.id.tbt_parking, "field 'parkingButton'", FloatingActionButton.class);
        parkingButtonView = parkingView;
        parkingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTbtParkingClick();
            }
        });

        target.zentatecCopyright = Utils.findRequiredViewAsType(source, R.id.zentatec_copyright, "field 'zentatecCopyright'", TextView.class);
        target.tbtRouteBar = Utils.findRequiredViewAsType(source, R.id.tbt_route_bar, "field 'tbtRouteBar'", TbtRouteBar.class);
        target.volumeButton = Utils.findRequiredViewAsType(source, R.id.volume, "field 'volumeButton'", FloatingActionButton.class);
        target.zoomControlsContainer = Utils.findRequiredView(source, R.id.right_side_control_container, "field 'zoomControlsContainer'");
        target.leftSideContainer = Utils.findRequiredView(source, R.id.left_side_control_container, "field 'leftSideContainer'");

        // Zoom in, zoom out and report incident have no field on the activity; their views are
        // looked up only to receive clicks.
        zoomInView = Utils.findRequiredView(source, R.id.zoom_in, "method 'onZoomInClick'");
        zoomInView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onZoomInClick();
            }
        });

        zoomOutView = Utils.findRequiredView(source, R.id.zoom_out, "method 'onZoomOutClick'");
        zoomOutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onZoomOutClick();
            }
        });

        reportIncidentView = Utils.findRequiredView(source, R.id.report_incident, "method 'onReportIncident'");
        reportIncidentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Unlike the other handlers here, onReportIncident receives the clicked view.
                target.onReportIncident(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        NavigationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.directionsBarContainer = null;
        target.directionsBar = null;
        target.parkingButton = null;
        target.zentatecCopyright = null;
        target.tbtRouteBar = null;
        target.volumeButton = null;
        target.zoomControlsContainer = null;
        target.leftSideContainer = null;

        directionsBarView.setOnClickListener(null);
        directionsBarView = null;
        parkingButtonView.setOnClickListener(null);
        parkingButtonView = null;
        zoomInView.setOnClickListener(null);
        zoomInView = null;
        zoomOutView.setOnClickListener(null);
        zoomOutView = null;
        reportIncidentView.setOnClickListener(null);
        reportIncidentView = null;

        // The parent's unbind runs only after this level has cleared its own fields and listeners.
        super.unbind();
    }
}
