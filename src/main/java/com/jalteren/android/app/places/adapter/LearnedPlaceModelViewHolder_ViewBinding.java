/*
 * Connects a learned-place row to its holder. It finds the name, delete and save views, stores
 * name and delete in the holder's fields, and routes their clicks to onNameClicked, onDelete and
 * onSave through debouncing listeners. The views are also kept here so unbind can remove those
 * listeners and null the holder's fields; unbind may run only once.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class LearnedPlaceModelViewHolder_ViewBinding implements Unbinder {
  public LearnedPlaceModelViewHolder target;

  public View placeNameView;

  public View deleteButtonView;

  public View saveView;

  public LearnedPlaceModelViewHolder_ViewBinding(final LearnedPlaceModelViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The name view is both a field and a click target, so it is looked up once, cast, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.place_name, "field 'placeName' and method 'onNameClicked'");
    target.placeName = Utils.castView(view, R.id.place_name, "field 'placeName'", TextView.class);
    placeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNameClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteButton' and method 'onDelete'");
    target.deleteButton = Utils.castView(view, R.id.delete, "field 'deleteButton'", ImageView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDelete();
      }
    });
    // Save is only a click target; no holder field receives it.
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    LearnedPlaceModelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeName = null;
    target.deleteButton = null;

    // Removing the listeners stops clicks from reaching a holder whose view fields were cleared.
    placeNameView.setOnClickListener(null);
    placeNameView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
