/*
 * Binds the button bar's flipper, three buttons, separator and confirmation text to views in its
 * inflated layout, and clears them again on unbind. ButterKnife.bind in the bar's init is what
 * creates this binding. A view missing from the layout makes the lookup fail at that point.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class IncidentDetailsButtonBar_ViewBinding implements Unbinder {
  public IncidentDetailsButtonBar target;

  public IncidentDetailsButtonBar_ViewBinding(IncidentDetailsButtonBar target, View source) {
    this.target = target;

    target.flipper = Utils.findRequiredViewAsType(source, R.id.flipper, "field 'flipper'", ViewFlipper.class);
    target.allClearButton = Utils.findRequiredViewAsType(source, R.id.allClearButton, "field 'allClearButton'", Button.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'deleteButton'", Button.class);
    // The separator is bound as a plain View because only its visibility is changed.
    target.buttonSeparator = Utils.findRequiredView(source, R.id.buttonSeparator, "field 'buttonSeparator'");
    target.confirmationText = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'confirmationText'", TextView.class);
  }

  @Override
  public void unbind() {
    IncidentDetailsButtonBar target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flipper = null;
    target.allClearButton = null;
    target.confirmButton = null;
    target.deleteButton = null;
    target.buttonSeparator = null;
    target.confirmationText = null;
  }
}
