/*
 * Validator that checks the trimmed text length is at least minLength; with minLength 3, " ab "
 * trims to 2 characters and fails.
 */
package app.validators;

import com.rengwuxian.materialedittext.validation.METValidator;

public final class MinLengthValidator extends METValidator {

  public final int minLength;

  public MinLengthValidator(int minLength, String errorMessage) {
    super(errorMessage);
    this.minLength = minLength;
  }

  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    return text.toString().trim().length() >= minLength;
  }
}
