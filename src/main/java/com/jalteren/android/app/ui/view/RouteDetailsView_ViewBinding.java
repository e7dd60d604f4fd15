/*
 * Connects RouteDetailsView's view fields to the children of a source view by resource id, and
 * clears them again. The constructor looks up each required view, checks its type where the field
 * is typed, and assigns it to the target. unbind nulls the same fields and may run only once; a
 * second call throws IllegalStateException.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.IconPageIndicator;

import jalteren.android.ui.R;

public class RouteDetailsView_ViewBinding implements Unbinder {
    public RouteDetailsView target;

    /**
     * The quoted descriptions name the field in the error raised when a required id is not found
     * or has the wrong type.
     */
    public RouteDetailsView_ViewBinding(RouteDetailsView target, View source) {
        this.target = target;

        target.summary = Utils.findRequiredViewAsType(source, R.id.route_info, "field 'summary'", TextView.class);
        target.incidentSelectorContainer = Utils.findRequiredView(source, R.id.incidentSelectorContainer, "field 'incidentSelectorContainer'");
        target.routeSelectorPager = Utils.findRequiredViewAsType(source, R.id.routeSelectorPager, "field 'routeSelectorPager'", ViewPager.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'pagerIndicator'", IconPageIndicator.class);
        target.incidentSelectorPager = Utils.findRequiredViewAsType(source, R.id.incidentSelectorPager, "field 'incidentSelectorPager'", ViewPager.class);
        target.incidentPagerIndicator = Utils.findRequiredViewAsType(source, R.id.incident_indicator, "field 'incidentPagerIndicator'", IconPageIndicator.class);
        target.cameraInlineView = Utils.findRequiredViewAsType(source, R.id.camera_details, "field 'cameraInlineView'", CameraInlineView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        RouteDetailsView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared first, so any later unbind call hits the check above.
        this.target = null;

        target.summary = null;
        target.incidentSelectorContainer = null;
        target.routeSelectorPager = null;
        target.pagerIndicator = null;
        target.incidentSelectorPager = null;
        target.incidentPagerIndicator = null;
        target.cameraInlineView = null;
        target.progressBar = null;
    }
}
