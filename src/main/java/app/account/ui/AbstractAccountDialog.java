/*
 * Base dialog fragment for account screens. A static helper dismisses any dialog already shown
 * under the shared tag, then builds the given subclass reflectively with an argument bundle and
 * shows it. On attach each instance gets its user manager injected, and on view creation the
 * toolbar's navigation button is set to dismiss the dialog. Subclasses share an email validator
 * chain and an editor listener that passes the Done action to onEditorSubmit, which does nothing
 * in this class.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.di.AppComponentHolder;
import app.validators.EmailValidator;
import app.validators.MaxLengthValidator;
import app.validators.NotEmptyValidator;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.sdk.UserManager;

import jalteren.android.ui.R;

import javax.inject.Inject;

public abstract class AbstractAccountDialog extends AppDialogFragment {
  /**
   * Every subclass is shown under this one tag, so showDialogWithArgs finds and dismisses
   * whichever account dialog it showed before, whatever its subclass.
   */
  public static final String TAG = AbstractAccountDialog.class.getSimpleName();

  public static final String SIGN_IN_NAME_KEY = TAG + ":sign_in_name";
  public static final String PASSWORD_KEY = TAG + ":password";

  @Inject public UserManager userManager;

  public static void showDialog(final FragmentActivity activity, Class<?> dialogClass) {
    AbstractAccountDialog.showDialogWithArgs(activity, dialogClass, new Bundle());
  }

  public static void showDialogWithArgs(final FragmentActivity activity, Class<?> dialogClass,
      Bundle args) {
    FragmentManager fm = activity.getSupportFragmentManager();
    // dismissAllowingStateLoss lets the old dialog be removed even after the activity has saved
    // its state.
    Fragment signInDialog = fm.findFragmentByTag(TAG);

    if (signInDialog != null && signInDialog instanceof DialogFragment) {
      ((DialogFragment) signInDialog).dismissAllowingStateLoss();
    }

    FragmentTransaction ft = fm.beginTransaction();
    // dialogClass must name an AbstractAccountDialog subclass with a public no-argument
    // constructor, or instantiation or the cast fails.
    AbstractAccountDialog f = (AbstractAccountDialog) Fragment.instantiate(activity, dialogClass.getName(), args);

    f.show(ft, TAG);
  }

  public void addEmailValidators(AccountNameInputView emailInput) {
    // Clearing first means repeated calls do not stack duplicate validators; the checks run in
    // order empty, format, then length above 256.
    emailInput.clearValidators();
    emailInput.addValidator(new NotEmptyValidator(
        getString(R.string.account_validate_error_email_empty)));
    emailInput.addValidator(new EmailValidator(
        getString(R.string.account_validate_error_email_format)));
    emailInput.addValidator(new MaxLengthValidator(256,
        getString(R.string.account_validate_error_email_range_above)));
  }

  public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Masking with IME_MASK_ACTION keeps only the action bits, so Done is matched even when
      // option flags are set in actionId; any other action returns false and is left to default
      // handling.
      if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
        onEditorSubmit(v);
        return true;
      }

      return false;
    }
  };

  @Override
  public int getDialogTheme() {
    return R.style.Account_Dialog;
  }

  /**
   * Receives the view whose Done action fired; this base version does nothing.
   */
  public void onEditorSubmit(TextView v) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Injection runs on attach, so userManager is null until onAttach has been called.
    AppComponentHolder.INSTANCE.main().inject(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The inherited toolbar is checked for null before its navigation icon and dismiss handler are
    // set.
    if (toolbar != null) {
      toolbar.setNavigationIcon(2131230956);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }
}
