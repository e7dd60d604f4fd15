/*
 * Generated binding that looks up the view's title, time, distance, cancel and accept views in the
 * inflated hierarchy and assigns them to its fields after the parent binding has bound its own.
 * unbind() nulls these fields before delegating to the parent, and a second call throws
 * IllegalStateException.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.internal.Utils;

public class BetterRouteAvailableView_ViewBinding extends DriveTimeAlertViewBase_ViewBinding {
  public BetterRouteAvailableView target;

  public BetterRouteAvailableView_ViewBinding(BetterRouteAvailableView target, View source) {
    super(target, source);

    this.target = target;

    // Title and time use ids from butterknife.R, matching the annotations; each required lookup
    // fails if the view is missing or of another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.distance, "field 'distanceView'", TextView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.cancel, "field 'cancelButton'", Button.class);
    target.acceptButton = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.accept, "field 'acceptButton'", Button.class);
  }

  @Override
  public void unbind() {
    BetterRouteAvailableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.timeView = null;
    target.distanceView = null;
    target.cancelButton = null;
    target.acceptButton = null;

    super.unbind();
  }
}
