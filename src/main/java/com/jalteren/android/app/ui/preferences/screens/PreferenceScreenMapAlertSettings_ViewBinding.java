/*
 * Finds the gas-station display switch in the inflated view and stores it on a
 * PreferenceScreenMapAlertSettings, after the base dialog binding has run. unbind clears it again.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.view.View;

import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;

import jalteren.android.ui.R;

public final class PreferenceScreenMapAlertSettings_ViewBinding extends AppDialogFragment_ViewBinding {
  public PreferenceScreenMapAlertSettings target;

  public PreferenceScreenMapAlertSettings_ViewBinding(PreferenceScreenMapAlertSettings target,
      View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no view with this id or the view is not a PreferenceSwitch, so the
    // layout and this lookup must change together.
    target.gasSettingDisplay = Utils.findRequiredViewAsType(source, R.id.switch_display_on_map_gas_stations, "field 'gasSettingDisplay'", PreferenceSwitch.class);
  }

  @Override
  public void unbind() {
    PreferenceScreenMapAlertSettings target = this.target;
    // A second unbind throws. The local copy lets this.target be nulled before the field is
    // cleared and the base class unbinds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gasSettingDisplay = null;

    super.unbind();
  }
}
