/*
 * Connects the map/alert dialog fragment to the views in its custom layout. The constructor looks
 * up the title text and the two switches by id and stores them in the target's fields, and unbind
 * clears them again.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class PreferenceMapAlertPicker$PreferenceMapAlertPickerDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected and rejected.
   */
  public PreferenceMapAlertPicker.PreferenceMapAlertPickerDialog target;

  public PreferenceMapAlertPicker$PreferenceMapAlertPickerDialog_ViewBinding(PreferenceMapAlertPicker.PreferenceMapAlertPickerDialog target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is not under source or the view has another class;
    // the quoted text names the field in that error.
    target.titleText = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.title, "field 'titleText'", TextView.class);
    target.alertSwitch = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.preference_map_alert_settings_allow_dta, "field 'alertSwitch'", PreferenceSwitch.class);
    target.mapSwitch = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.preference_map_alert_settings_allow_on_map, "field 'mapSwitch'", PreferenceSwitch.class);
  }

  @Override
  public void unbind() {
    PreferenceMapAlertPicker.PreferenceMapAlertPickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.alertSwitch = null;
    target.mapSwitch = null;
  }
}
