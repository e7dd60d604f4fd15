/*
 * Validator that passes the field's text to StringUtils.isValidEmail and ignores the isEmpty flag.
 */
package app.validators;

import com.jalteren.sdk.utils.StringUtils;
import com.rengwuxian.materialedittext.validation.METValidator;

public final class EmailValidator extends METValidator {

  public EmailValidator(String errorMessage) {
    super(errorMessage);
  }

  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    return StringUtils.isValidEmail(text.toString());
  }
}
