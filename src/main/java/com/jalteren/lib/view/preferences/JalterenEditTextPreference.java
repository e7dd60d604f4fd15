/*
 * A preference row with a text field, a clear icon that doubles as a spinner, and an error label.
 * The views are looked up in onBindView, which also applies any hint and default value stored
 * before binding, so the setters work before or after the row is shown. Pressing Done or Next
 * hands the text to the validator and can start the spinner rotation. The result comes back
 * through onValidated, which stops the spinner and shows a success or error indicator. Any edit
 * clears the shown result, and the clear icon empties the field.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;

/**
 * <pre>
 * A class which display in edite mode for jalteren-passport
 * supports show animation and provide predefined validation mode
 * </pre>
 */
public class JalterenEditTextPreference extends Preference implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * View for input text
     */
    private EditText inputField;

    /**
     * View which represent X or spinner depending of state inside text input
     */
    private ImageView inputClear;

    /**
     * View which display error message after validation
     */
    private TextView errorMessage;

    /**
     * When true, onEditorAction swaps the clear icon for a spinner and rotates it while validation
     * runs; false by default.
     */
    private boolean showAnimation;
    /**
     * While this is null, Done and Next do nothing beyond the keyboard's default handling.
     */
    private IValidator validator;
    /**
     * Rebuilt on every bind: 1500 ms per turn, repeated 4 more times, so at most five full turns
     * (7.5 s) unless onValidated clears it sooner.
     */
    private RotateAnimation animation;
    /**
     * Kept as a string so each rebind can put it back into the field; it is applied at bind only
     * when non-empty.
     */
    private String defaultValue;
    /**
     * String resource id; 0 (unset) means no hint is applied at bind.
     */
    private int hintId;

    public JalterenEditTextPreference(Context context) {
        super(context);
    }

    public JalterenEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JalterenEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The bound layout must contain these three ids, because the lookups are used without null
        // checks.
        this.inputField = (EditText) view.findViewById(R.id.input_field);
        this.inputClear = (ImageView) view.findViewById(R.id.input_clear);
        this.errorMessage = (TextView) view.findViewById(R.id.errorMessage);
        this.inputClear.setOnClickListener(this);
        if (hintId > 0) {
            this.inputField.setHint(this.hintId);
        }
        if (!TextUtils.isEmpty(this.defaultValue)) {
            this.inputField.setText(this.defaultValue);
        }
        // Removing first keeps exactly one registration when the same EditText is bound again;
        // otherwise each rebind would add another watcher and every callback would run several
        // times.
        this.inputField.removeTextChangedListener(this);
        this.inputField.addTextChangedListener(this);
        this.inputField.setOnEditorActionListener(this);

        // Pivots at 0.5 of the view's own width and height, so the icon spins in place around its
        // centre.
        animation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setRepeatCount(4);
        animation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // When the last rotation ends, the spinner image goes back to the X. The status
            // indicator is left to onValidated: this end is also posted after onValidated clears
            // the animation, so it must not overwrite the result.
            @Override
            public void onAnimationEnd(Animation animation) {
                JalterenEditTextPreference.this.inputClear.setImageResource(R.drawable.login_x);
            }
        });
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        // The argument must be non-null, since toString is called on it. The field is updated now
        // if it is already bound, otherwise at the next onBindView.
        this.defaultValue = defaultValue.toString();
        if (this.inputField != null) {
            this.inputField.setText(this.defaultValue);
        }
    }

    /**
     * Stores the id for later binds and applies it at once if the field already exists.
     */
    public void setDefaulHint(int resid) {
        this.hintId = resid;
        if (this.inputField != null) {
            this.inputField.setHint(resid);
        }
    }

    /**
     * @return true if animation enabled
     */
    public boolean isShowAnimation() {
        return showAnimation;
    }

    /**
     * Set true if you want to use animation at search
     *
     * @param showAnimation true if showing animation
     */
    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    /**
     * Set validator for input field
     *
     * @param validator implementation of validator interface
     */
    public void setValidator(IValidator validator) {
        this.validator = validator;
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon is handled. Emptying the text also fires the watcher, which hides
        // the icon because the length is 0.
        int id = v.getId();
        if (id == R.id.input_clear) {
            this.inputField.setText("");
            this.errorMessage.setVisibility(View.INVISIBLE);
            this.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Interface which allow to declare and use validation process
     */
    public interface IValidator {
        /**
         * Called from onEditorAction with the field's current text. No value is returned, so the
         * outcome has to be delivered separately, through onValidated.
         */
        void validateInput(String text);

        /**
         * A success flag plus a string resource id. The one-argument constructor leaves messageId
         * at 0, and onValidated passes the id to setText on failure, so failure results need a
         * real message id.
         */
        static class ValidationResult {
            private int messageId;
            private boolean isSuccess;

            public ValidationResult(boolean isSuccess, int messageID) {
                this.setMessageId(messageID);
                this.setSuccess(isSuccess);
            }

            public ValidationResult(boolean isSuccess) {
                this.setSuccess(isSuccess);
            }

            public int getMessageId() {
                return messageId;
            }

            public void setMessageId(int messageId) {
                this.messageId = messageId;
            }

            public boolean isSuccess() {
                return isSuccess;
            }

            public void setSuccess(boolean isSuccess) {
                this.isSuccess = isSuccess;
            }
        }
    }

    public String getText() {
        // Needs a bound view, because inputField is only set in onBindView.
        return this.inputField.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Example: text "ab" makes the icon VISIBLE; after clearing to "" it becomes INVISIBLE.
        this.inputClear.setVisibility(this.inputField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * clearAnimation stops the spinner before the X image is restored. Success puts the success
     * indicator at the left of the field. Failure puts the error indicator there and shows the
     * message from the result's resource id.
     */
    public void onValidated(IValidator.ValidationResult result) {
        this.inputClear.clearAnimation();
        this.inputClear.setImageResource(R.drawable.login_x);
        if (result.isSuccess()) {
            this.inputField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_success, 0, 0, 0);
        } else {
            this.inputField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_input_error, 0, 0, 0);
            this.errorMessage.setVisibility(View.VISIBLE);
            this.errorMessage.setText(result.getMessageId());
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only Done and Next start validation; every other action id falls through.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            if (this.validator != null) {
                if (this.showAnimation) {
                    // Any previous rotation is stopped and reset so the spinner starts again from
                    // 0 degrees, and the old left indicator is removed while the result is
                    // pending.
                    this.inputClear.clearAnimation();
                    this.inputClear.setImageResource(R.drawable.spinner_white_48);
                    this.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    this.animation.reset();
                    this.inputClear.startAnimation(this.animation);
                }
                this.validator.validateInput(this.getText());
            }
        }
        // Returning false leaves the keyboard action to the TextView's default handling, such as
        // moving focus on Next.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Runs before every edit, so an error message or indicator from an earlier validation
        // never stays next to changed text.
        this.errorMessage.setVisibility(View.INVISIBLE);
        this.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
