/*
 * Validator that checks the trimmed text length is at most maxLength; with maxLength 5, "  abcde
 * " trims to 5 characters and passes.
 */
package app.validators;

import com.rengwuxian.materialedittext.validation.METValidator;

public final class MaxLengthValidator extends METValidator {

  public final int maxLength;

  public MaxLengthValidator(int maxLength, String errorMessage) {
    super(errorMessage);
    this.maxLength = maxLength;
  }

  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    return text.toString().trim().length() <= maxLength;
  }
}
