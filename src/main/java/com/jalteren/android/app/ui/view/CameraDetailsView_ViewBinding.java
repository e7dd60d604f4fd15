package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class CameraDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
  public CameraDetailsView target;

  public CameraDetailsView_ViewBinding(CameraDetailsView target, View source) {
    super(target, source);

    this.target = target;

    // The title is looked up as optional, so a layout without it leaves titleText null instead of
    // failing; the other two are required.
    target.titleText = Utils.findOptionalViewAsType(source, android.R.id.title, "field 'titleText'", TextView.class);
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImage'", ImageView.class);
    target.copyrightText = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyrightText'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.previewImage = null;
    target.copyrightText = null;

    super.unbind();
  }
}
