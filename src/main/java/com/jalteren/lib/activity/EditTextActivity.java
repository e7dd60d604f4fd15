/*
 * Edits one line of text for a caller that starts it for a result. Intent extras carry the initial
 * value, optional title, description and hint resource ids, an input type and two flags, and the
 * edited text comes back under INTENT_EXTRA_VALUE. The OK button and the Enter or D-pad center key
 * both go through close(), which returns RESULT_CANCELED when the text is unchanged and RESULT_OK
 * otherwise. Cancel always returns RESULT_CANCELED. When empty values are not allowed, a text
 * watcher toggles the OK button and onKey respects that state.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.util.Utility;

/**
 * An activity that allows the user to edit a text field.
 */
public class EditTextActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {
  /**
   * EditRouteOnMapActivity compares result codes against this value to recognise a returned
   * waypoint name.
   */
  public static final int REQUEST_CODE = 16783;

  /**
   * Defaults to true when absent, so empty text is accepted unless the caller passes false.
   */
  public static final String INTENT_EXTRA_RESULT_ALLOW_EMPTY = "edit_text_result_allow_empty";
  /**
   * Defaults to false when absent, so close() compares values ignoring letter case.
   */
  public static final String INTENT_EXTRA_RESULT_IS_CASE_SENSITIVE = "edit_text_result_is_case_sensitive";
  public static final String INTENT_EXTRA_VALUE = "edit_text_value";
  public static final String INTENT_EXTRA_EDIT_INPUT_TYPE = "edit_text_input_type";
  public static final String INTENT_EXTRA_TITLE_RES_ID = "title_res_id";
  public static final String INTENT_EXTRA_DESCRIPTION_RES_ID = "description_res_id";
  public static final String INTENT_EXTRA_HINT_RES_ID = "hint_res_id";

  private TextView titleText;
  private TextView descriptionText;
  private EditText inputText;
  private String initialValue;
  private View okButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.content_edit_text);

    titleText = (TextView)findViewById(R.id.textview_title_label);
    descriptionText = (TextView)findViewById(R.id.enterHelper);
    inputText = (EditText)findViewById(R.id.edittext_control);
    inputText.setOnKeyListener(this);

    findViewById(R.id.button_address_ok).setOnClickListener(this);
    findViewById(R.id.button_address_cancel).setOnClickListener(this);
    okButton = findViewById(R.id.button_address_ok);
    //if we don't allow entering empty value, make ok button inactive
    if (!getIntent().getBooleanExtra(INTENT_EXTRA_RESULT_ALLOW_EMPTY, true)) {
      // The button state is recalculated after each text change; the OK button is enabled only
      // while the text has at least one character.
      inputText.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          okButton.setEnabled(s.length() > 0);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
      });
    }
    initLayoutValues();
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only key-down events are handled, so a key press closes the screen once. A confirm key is
    // consumed even while OK is disabled, so it neither closes the screen nor reaches the text
    // field.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
          if (!okButton.isEnabled()) {
            return true;
          }
          Utility.hideKeyboard(this, inputText);
          close();
          return true;
      }
    }

    return false;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // The keyboard is hidden whichever button was pressed.
    Utility.hideKeyboard(this, inputText);

    if (viewId == R.id.button_address_ok) {
      close();
    } else if (viewId == R.id.button_address_cancel) {
      // silently return.
      setResult(RESULT_CANCELED, new Intent());
      finish();
    }
  }

  private void initLayoutValues() {
    Intent intent = getIntent();
    // Each resource extra defaults to -1, and only positive values are applied; otherwise the
    // layout's own text, hint or input type stays.
    int titleResId = intent.getIntExtra(INTENT_EXTRA_TITLE_RES_ID, -1);
    if (titleResId > 0) {
      titleText.setText(titleResId);
    }
    int descriptionResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTION_RES_ID, -1);
    if (descriptionResId > 0) {
      descriptionText.setText(descriptionResId);
      descriptionText.setVisibility(View.VISIBLE);
    } else {
      descriptionText.setVisibility(View.GONE);
    }
    int hintResId = intent.getIntExtra(INTENT_EXTRA_HINT_RES_ID, -1);
    if (hintResId > 0) {
      inputText.setHint(hintResId);
    }
    int inputType = intent.getIntExtra(INTENT_EXTRA_EDIT_INPUT_TYPE, -1);
    if (inputType > 0) {
      inputText.setInputType(inputType);
    }

    // Kept for the comparison in close(); it is null when the caller passes no value.
    initialValue = intent.getStringExtra(INTENT_EXTRA_VALUE);
    inputText.setText(initialValue);
  }

  private void close() {
    Intent intent = getIntent();
    String newValue = inputText.getText().toString();
    boolean sensitive = intent.getBooleanExtra(INTENT_EXTRA_RESULT_IS_CASE_SENSITIVE, false);
    boolean equals = sensitive ? newValue.equals(initialValue) : newValue.equalsIgnoreCase(initialValue);

    // The result is cancelled only when both values are non-empty and equal. With the default
    // case-insensitive check, initial "Home" and new "home" cancel. New "" returns RESULT_OK with
    // an empty string, and initial null with new "Work" returns RESULT_OK.
    if (!TextUtils.isEmpty(newValue) &&
      !TextUtils.isEmpty(initialValue) &&
      equals) {
      setResult(RESULT_CANCELED, new Intent());
    } else {
      Intent result = new Intent();
      result.putExtra(INTENT_EXTRA_VALUE, newValue);
      setResult(RESULT_OK, result);
    }
    finish();
  }
}
