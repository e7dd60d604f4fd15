/*
 * Binds AvatarPickerFragment by first letting the base dialog binding bind its views, then
 * assigning avatarsList, checked as a RecyclerView. unbind sets its own field to null and then
 * delegates to the base unbind.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class AvatarPickerFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  public AvatarPickerFragment target;

  @UiThread
  public AvatarPickerFragment_ViewBinding(AvatarPickerFragment target, View source) {
    super(target, source);

    this.target = target;

    target.avatarsList = Utils.findRequiredViewAsType(source, R.id.image_picker, "field 'avatarsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarsList = null;

    // The base bindings are cleared last, after this class's own field.
    super.unbind();
  }
}
