/*
 * Connects the undo action view of an UndoPlaceModelViewHolder to its onUndoClick method through a
 * debounced click listener. The listener passes the clicked view through unchanged. unbind
 * detaches the listener and may be called only once.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class UndoPlaceModelViewHolder_ViewBinding implements Unbinder {
  public UndoPlaceModelViewHolder target;

  /**
   * Held only so that unbind can remove the click listener from this view.
   */
  public View placeUndoActionView;

  public UndoPlaceModelViewHolder_ViewBinding(final UndoPlaceModelViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.place_undo_action, "method 'onUndoClick'");
    placeUndoActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UndoPlaceModelViewHolder target = this.target;
    // Calling unbind a second time throws here, before the listener and view are touched again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    placeUndoActionView.setOnClickListener(null);
    placeUndoActionView = null;
  }
}
