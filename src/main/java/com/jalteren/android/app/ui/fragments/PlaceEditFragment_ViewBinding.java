/*
 * Uses ButterKnife to connect the place edit layout to PlaceEditFragment on top of the base dialog
 * bindings. It binds the save button, the name and address fields and the three type radio
 * buttons, and adds click listeners that call onSaveClick and onTypeClicked. The constructor looks
 * up each required view by id and fails if a view is missing or has the wrong type. unbind clears
 * the fields and listeners, then the base bindings.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public final class PlaceEditFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  public PlaceEditFragment target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  public View saveButtonView;

  public View placeTypes2;

  public View placeTypes1;

  public View placeTypes0;

  public PlaceEditFragment_ViewBinding(final PlaceEditFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    // Debouncing ignores quick repeat clicks, so one tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", MaterialEditText.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressText'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.place_type_home, "method 'onTypeClicked'");
    placeTypes0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam passes the clicked view to onTypeClicked as a RadioButton.
        target.onTypeClicked(Utils.castParam(p0, "doClick", 0, "onTypeClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.place_type_work, "method 'onTypeClicked'");
    placeTypes1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeClicked(Utils.castParam(p0, "doClick", 0, "onTypeClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.place_type_other, "method 'onTypeClicked'");
    placeTypes2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeClicked(Utils.castParam(p0, "doClick", 0, "onTypeClicked", 0, RadioButton.class));
      }
    });
    // Filled in home, work, other order, which renderState relies on for indexes 0 to 2.
    target.placeTypes = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.place_type_home, "field 'placeTypes'", RadioButton.class),
      Utils.findRequiredViewAsType(source, R.id.place_type_work, "field 'placeTypes'", RadioButton.class),
      Utils.findRequiredViewAsType(source, R.id.place_type_other, "field 'placeTypes'", RadioButton.class)
    );
  }

  @Override
  public void unbind() {
    PlaceEditFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveButton = null;
    target.nameText = null;
    target.addressText = null;
    target.placeTypes = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    placeTypes0.setOnClickListener(null);
    placeTypes0 = null;
    placeTypes1.setOnClickListener(null);
    placeTypes1 = null;
    placeTypes2.setOnClickListener(null);
    placeTypes2 = null;

    // Base bindings are released last, after this class's own.
    super.unbind();
  }
}
