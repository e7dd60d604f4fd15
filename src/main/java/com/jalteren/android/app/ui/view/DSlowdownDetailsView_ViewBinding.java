/*
 * Binds the five child views of a DSlowdownDetailsView by id, after the base binding has bound the
 * inherited fields, and clears them again on unbind. Each lookup is required, so a missing view or
 * one of the wrong type makes binding fail at once.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class DSlowdownDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
  public DSlowdownDetailsView target;

  public DSlowdownDetailsView_ViewBinding(DSlowdownDetailsView target, View source) {
    super(target, source);

    // Kept so unbind can clear the same instance; null marks a binding already released.
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleView'", TextView.class);
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.details, "field 'detailsView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'timeView'", TextView.class);
    target.buttonBar = Utils.findRequiredViewAsType(source, R.id.button_bar, "field 'buttonBar'", IncidentDetailsButtonBar.class);
  }

  @Override
  public void unbind() {
    DSlowdownDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind throws instead of touching the view again.
    this.target = null;

    target.titleView = null;
    target.detailsView = null;
    target.distanceView = null;
    target.timeView = null;
    target.buttonBar = null;

    // Base fields are cleared last, the reverse of the constructor, which binds the base first.
    super.unbind();
  }
}
