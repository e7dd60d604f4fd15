/*
 * Generated binding for the camera strip, created when init() calls ButterKnife.bind: it assigns
 * the button container and message text, both required, and unbind() clears them and throws if
 * called a second time. It has no parent binding because the view extends LinearLayout directly.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.widget.AutoResizeTextView;

import jalteren.android.ui.R;

public class CameraInlineView_ViewBinding implements Unbinder {
  public CameraInlineView target;

  public CameraInlineView_ViewBinding(CameraInlineView target, View source) {
    this.target = target;

    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.camera_button_container, "field 'buttonContainer'", LinearLayout.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.camera_inline_text, "field 'loadingText'", AutoResizeTextView.class);
  }

  @Override
  public void unbind() {
    CameraInlineView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonContainer = null;
    target.loadingText = null;
  }
}
