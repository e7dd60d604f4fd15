/*
 * Validator that passes when every supplier returns a string equal to the first supplier's result;
 * the typed text is ignored.
 */
package app.validators;

import com.jalteren.sdk.Func;
import com.rengwuxian.materialedittext.validation.METValidator;

public final class AllEqualValidator extends METValidator {

  public final Func<String>[] validators;

  @SafeVarargs
  public AllEqualValidator(String errorMessage, Func<String>... validators) {
    super(errorMessage);
    this.validators = validators;
  }

  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    // With no suppliers or only one, the check always passes. The first result must be non-null
    // because equals is called on it; results "a", "a", "b" fail at the third.
    if (validators == null || validators.length == 0) {
      return true;
    } else {
      String first = validators[0].call();
      for (int i = 1; i < validators.length; i++) {
        if (!first.equals(validators[i].call())) {
          return false;
        }
      }
    }
    return true;
  }
}
