/*
 * Provides a button bar for reviewing an incident, where a flipper shows either a button page
 * (confirm, all clear, separator, delete) or a confirmation page with a message. The host calls
 * setListener, which installs debounced click handlers; each click flips to the confirmation page
 * and then forwards to the listener. The host picks which buttons appear through showButtons or
 * showDeleteButton, and each of those returns the flipper to the button page first.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.DebouncedClickDecorator;

import jalteren.android.ui.R;

public class IncidentDetailsButtonBar extends LinearLayout {

  @BindView(R.id.flipper)
  public ViewFlipper flipper;
  @BindView(R.id.allClearButton)
  public Button allClearButton;
  @BindView(R.id.confirmButton)
  public Button confirmButton;
  @BindView(R.id.deleteButton)
  public Button deleteButton;
  @BindView(R.id.buttonSeparator)
  public View buttonSeparator;
  @BindView(butterknife.R.id.text)
  public TextView confirmationText;

  /**
   * Null until setListener is called; while it is null, button clicks return without doing
   * anything.
   */
  public ButtonBarListener listener;

  public IncidentDetailsButtonBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Called from setListener, so each call replaces the previous handlers; the decorator debounces
   * repeated taps.
   */
  public final void setupClickListeners() {
    allClearButton.setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
      @Override
      public void onClick(View v) {
        IncidentDetailsButtonBar.this.onAllClearClicked();
      }
    }));
    confirmButton.setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
      @Override
      public void onClick(View v) {
        IncidentDetailsButtonBar.this.onConfirmClicked();
      }
    }));
    deleteButton.setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
      @Override
      public void onClick(View v) {
        IncidentDetailsButtonBar.this.onDeleteClicked();
      }
    }));
  }

  /**
   * Resets all buttons and the separator so each show method starts from the same hidden state.
   */
  public final void hideAllButtons() {
    confirmButton.setVisibility(GONE);
    allClearButton.setVisibility(GONE);
    buttonSeparator.setVisibility(GONE);
    deleteButton.setVisibility(GONE);
  }

  public void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_incident_details_button_bar, this, true);
    setOrientation(VERTICAL);

    // In the layout editor the children are inflated but not bound, so the bound fields stay null
    // there.
    if (isInEditMode()) {
      return;
    }

    ButterKnife.bind(this);
  }

  /**
   * Switches to the confirmation page, keeping whatever message text is already set, before
   * notifying the listener.
   */
  public final void onAllClearClicked() {
    if (listener == null) {
      return;
    }
    showConfirmation();
    listener.onAllClear();
  }

  public final void onConfirmClicked() {
    if (listener == null) {
      return;
    }
    showConfirmation();
    listener.onConfirm();
  }

  public final void onDeleteClicked() {
    if (listener == null) {
      return;
    }

    // Unlike confirm and all clear, delete sets its own message text before flipping.
    showConfirmationResId(R.string.incident_action_confirmation_delete);
    listener.onDelete();
  }

  public void showButtons() {
    // Flipper child indexes must follow the enum order: child 0 is the button page and child 1 is
    // the confirmation page.
    if (flipper.getDisplayedChild() != ButtonBarMode.Buttons.ordinal()) {
      flipper.setDisplayedChild(ButtonBarMode.Buttons.ordinal());
    }
    // Hides everything first, then reveals confirm, all clear and the separator, so delete stays
    // hidden.
    hideAllButtons();

    confirmButton.setVisibility(VISIBLE);
    allClearButton.setVisibility(VISIBLE);
    buttonSeparator.setVisibility(VISIBLE);
  }

  public void showConfirmation() {
    // A null message leaves the text view unchanged, so it shows whatever text it last held.
    setConfirmationMessage(null);
  }

  public void showConfirmationResId(int resId) {
    setConfirmationMessage(getContext().getString(resId));
  }

  public void setConfirmationMessage(final String message) {
    // A null or empty message keeps the existing text; only the page changes.
    if (!TextUtils.isEmpty(message)) {
      confirmationText.setText(message);
    }
    flipper.setDisplayedChild(ButtonBarMode.Confirmation.ordinal());
  }

  public void showDeleteButton() {
    if (flipper.getDisplayedChild() != ButtonBarMode.Buttons.ordinal()) {
      flipper.setDisplayedChild(ButtonBarMode.Buttons.ordinal());
    }
    hideAllButtons();

    // Only delete ends up visible, and the separator stays hidden.
    deleteButton.setVisibility(VISIBLE);
  }

  public void setListener(ButtonBarListener inListener) {
    listener = inListener;
    setupClickListeners();
  }

  public interface ButtonBarListener {
    void onConfirm();

    void onDelete();

    void onAllClear();
  }

  /**
   * Ordinals double as ViewFlipper child indexes, so reordering the constants or the layout
   * children breaks page switching.
   */
  public enum ButtonBarMode {
    Buttons,
    Confirmation
  }
}
