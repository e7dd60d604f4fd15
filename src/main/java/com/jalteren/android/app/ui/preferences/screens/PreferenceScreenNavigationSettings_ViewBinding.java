/*
 * Finds the spots-collecting switch in the inflated view and stores it on
 * PreferenceScreenNavigationSettings, on top of the base dialog binding.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.view.View;

import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;

import jalteren.android.ui.R;

public class PreferenceScreenNavigationSettings_ViewBinding extends AppDialogFragment_ViewBinding {
  public PreferenceScreenNavigationSettings target;

  public PreferenceScreenNavigationSettings_ViewBinding(PreferenceScreenNavigationSettings target,
      View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the layout lacks this id or the view is not a PreferenceSwitch.
    target.spotsCollectingSwitch = Utils.findRequiredViewAsType(source, R.id.switch_spots_collecting_preference, "field 'spotsCollectingSwitch'", PreferenceSwitch.class);
  }

  @Override
  public void unbind() {
    PreferenceScreenNavigationSettings target = this.target;
    // Unbinding twice throws. The switch field is nulled before the base class releases its own
    // bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spotsCollectingSwitch = null;

    super.unbind();
  }
}
