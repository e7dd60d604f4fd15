/*
 * Binds SearchResultView's five child views by id and clears them again in unbind. Each required
 * lookup throws when a child is missing or is not the expected type. No click listeners are set,
 * so unbind only nulls fields, and a second call throws.
 */
package com.jalteren.android.app.search.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchResultView_ViewBinding implements Unbinder {
  public SearchResultView target;

  public SearchResultView_ViewBinding(SearchResultView target, View source) {
    this.target = target;

    // The icon and title ids come from butterknife.R; the others come from jalteren.android.ui.R.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.address, "field 'address'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.distance, "field 'distance'", TextView.class);
    target.units = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.units, "field 'units'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchResultView target = this.target;
    // Calling unbind a second time fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.address = null;
    target.distance = null;
    target.units = null;
  }
}
