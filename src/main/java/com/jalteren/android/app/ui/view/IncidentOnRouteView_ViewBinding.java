/*
 * Connects an IncidentOnRouteView to its layout. The constructor first lets the parent binding
 * fill the inherited fields, then looks up six child views by ID under the given root view and
 * stores them in the target's fields. unbind reverses this: it clears its own fields before
 * handing over to the parent, and it can run only once per binding.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class IncidentOnRouteView_ViewBinding extends DriveTimeAlertViewBase_ViewBinding {
    public IncidentOnRouteView target;

    public IncidentOnRouteView_ViewBinding(IncidentOnRouteView target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails at once if the ID is missing or the view is not of the requested type,
        // and the quoted field name appears in that error.
        target.warningTitle = Utils.findRequiredViewAsType(source, R.id.warning_title, "field 'warningTitle'", TextView.class);
        target.warningDistance = Utils.findRequiredViewAsType(source, R.id.warning_distance, "field 'warningDistance'", TextView.class);
        target.warningDescription = Utils.findRequiredViewAsType(source, R.id.warning_description, "field 'warningDescription'", TextView.class);
        target.warningTimeDelay = Utils.findRequiredViewAsType(source, R.id.warning_time_delay, "field 'warningTimeDelay'", TextView.class);
        target.warningReportedTime = Utils.findRequiredViewAsType(source, R.id.warning_reported_time, "field 'warningReportedTime'", TextView.class);
        target.buttonBar = Utils.findRequiredViewAsType(source, R.id.button_bar, "field 'buttonBar'", IncidentDetailsButtonBar.class);
    }

    @Override
    public void unbind() {
        IncidentOnRouteView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.warningTitle = null;
        target.warningDistance = null;
        target.warningDescription = null;
        target.warningTimeDelay = null;
        target.warningReportedTime = null;
        target.buttonBar = null;

        super.unbind();
    }
}
