/*
 * Binds the incident-report dialog's views and click handlers on top of the base dialog binding.
 * The constructor first lets the superclass bind its own views. It then looks up each required id
 * in source, stores the three views the fragment needs in its fields, and attaches a debounced
 * listener that forwards each click to the matching handler on the fragment. Every view that gets
 * a listener is also kept here, so unbind can detach the listeners after clearing the fragment's
 * fields and then hand over to the superclass.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.FloatingActionButton;

import jalteren.android.ui.R;

/**
 * ReportIncidentFragment_ViewBinding generation class
 */
public class ReportIncidentFragment_ViewBinding extends AppDialogFragment_ViewBinding {

    /**
     * Cleared by unbind. A null value marks the bindings as already released.
     */
    public ReportIncidentFragment target;

    /**
     * Views that carry listeners. They are held so unbind can remove the listeners even though the
     * fragment keeps references to only some of them.
     */
    public View reportTypeContainer;
    public View reportSideContainer;
    public View dismissButton;
    public View widgetFrame;
    public View accidentButton;
    public View constructionButton;
    public View hazardButton;
    public View weatherButton;
    public View dslowdownButton;
    public View policeButton;
    public View wrongTrafficButton;
    public View oncomingButton;
    public View mySideButton;
    
    public ReportIncidentFragment_ViewBinding(final ReportIncidentFragment target, View source) {
        // The superclass binding runs first. unbind mirrors this by calling super.unbind last.
        super(target, source);
        this.target = target;

        View view;
        // Both step containers route to onWidgetFrameClick, so a tap on either panel stops the
        // countdown just as a tap on the frame does.
        view = Utils.findRequiredView(source, R.id.report_incident_type_container, "field 'reportTypeView' and method 'onWidgetFrameClick'");
        target.reportTypeView = view;
        reportTypeContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWidgetFrameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_side_container, "field 'reportSideView' and method 'onWidgetFrameClick'");
        target.reportSideView = view;
        reportSideContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWidgetFrameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dismiss, "field 'dismiss' and method 'onDismissClick'");
        // castView checks that the found view is a FloatingActionButton. If the layout holds some
        // other type, it fails with the field name in the message.
        target.dismiss = Utils.castView(view, R.id.dismiss, "field 'dismiss'", FloatingActionButton.class);
        dismissButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDismissClick();
            }
        });
        // The frame uses a platform id and is bound only for its click. It is not stored on the
        // fragment.
        view = Utils.findRequiredView(source, android.R.id.widget_frame, "method 'onWidgetFrameClick'");
        widgetFrame = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWidgetFrameClick();
            }
        });
        // The type and side buttons are bound only for their clicks. The fragment keeps no field
        // for any of them.
        view = Utils.findRequiredView(source, R.id.report_incident_accident, "method 'onReportAccidentClicked'");
        accidentButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportAccidentClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_construction, "method 'onReportConstructionClicked'");
        constructionButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportConstructionClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_hazard, "method 'onReportHazardClicked'");
        hazardButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportHazardClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_weather, "method 'onReportWeatherClicked'");
        weatherButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportWeatherClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_dslowdown, "method 'onReportDSlowdownClicked'");
        dslowdownButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportDSlowdownClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_police, "method 'onReportPoliceClicked'");
        policeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportPoliceClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_wrong_traffic, "method 'onReportWrongTrafficClicked'");
        wrongTrafficButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportWrongTrafficClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_oncoming, "method 'onRoadSideOncomingClicked'");
        oncomingButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRoadSideOncomingClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.report_incident_my_side, "method 'onRoadSideMySideClicked'");
        mySideButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRoadSideMySideClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ReportIncidentFragment target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.reportTypeView = null;
        target.reportSideView = null;
        target.dismiss = null;

        // Listeners are removed through the fields kept here, because the fragment's own
        // references were just cleared and most of the buttons never had one.
        reportTypeContainer.setOnClickListener(null);
        reportTypeContainer = null;
        reportSideContainer.setOnClickListener(null);
        reportSideContainer = null;
        dismissButton.setOnClickListener(null);
        dismissButton = null;
        widgetFrame.setOnClickListener(null);
        widgetFrame = null;
        accidentButton.setOnClickListener(null);
        accidentButton = null;
        constructionButton.setOnClickListener(null);
        constructionButton = null;
        hazardButton.setOnClickListener(null);
        hazardButton = null;
        weatherButton.setOnClickListener(null);
        weatherButton = null;
        dslowdownButton.setOnClickListener(null);
        dslowdownButton = null;
        policeButton.setOnClickListener(null);
        policeButton = null;
        wrongTrafficButton.setOnClickListener(null);
        wrongTrafficButton = null;
        oncomingButton.setOnClickListener(null);
        oncomingButton = null;
        mySideButton.setOnClickListener(null);
        mySideButton = null;

        // The superclass unbinds last, reversing the order used in the constructor.
        super.unbind();
    }
}
