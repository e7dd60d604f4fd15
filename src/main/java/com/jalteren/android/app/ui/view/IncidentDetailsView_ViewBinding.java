/*
 * Binds the incident details view's title, details, distance, time and button bar fields on top of
 * the base binding. On unbind it clears them before the base fields. A view missing from the
 * layout makes the lookup fail when binding runs.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class IncidentDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
  public IncidentDetailsView target;

  public IncidentDetailsView_ViewBinding(IncidentDetailsView target, View source) {
    super(target, source);

    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleView'", TextView.class);
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.details, "field 'detailsView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'timeView'", TextView.class);
    // The button bar is looked up as its own class, so the layout must use that class for this id.
    target.buttonBar = Utils.findRequiredViewAsType(source, R.id.button_bar, "field 'buttonBar'", IncidentDetailsButtonBar.class);
  }

  @Override
  public void unbind() {
    IncidentDetailsView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.detailsView = null;
    target.distanceView = null;
    target.timeView = null;
    target.buttonBar = null;

    // Base fields are cleared after this subclass's fields.
    super.unbind();
  }
}
