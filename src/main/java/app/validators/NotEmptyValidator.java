/*
 * Validator that fails for empty or whitespace-only text, because the text is trimmed before the
 * empty check.
 */
package app.validators;

import android.text.TextUtils;

import com.rengwuxian.materialedittext.validation.METValidator;

public final class NotEmptyValidator extends METValidator {

  public NotEmptyValidator(String errorMessage) {
    super(errorMessage);
  }

  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    return !TextUtils.isEmpty(text.toString().trim());
  }
}
