/*
 * Manages an account settings dialog for the signed-in user. It fills an e-mail field from the
 * dialog arguments, lets the user edit and save it, opens the change-password and community
 * profile screens, and signs out. Results from the user manager are not handled in the callbacks
 * themselves but posted to the event bus as the nested event classes, and the @Subscribe methods
 * dismiss the wait dialog and update the views. originalEmail is the shared baseline: it is
 * captured at the end of view setup, compared with the field to detect unsaved changes, and
 * replaced after a successful update. Facebook sessions leave it null, so the field is disabled
 * and nothing ever counts as unsaved.
 */
package com.jalteren.android.app.account.screens;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.analytics.events.AccountAnalyticsEvent;
import com.jalteren.android.app.ui.fragments.CommunityProfileFragment;
import com.jalteren.android.app.ui.widget.SoftKeyboardMaterialEditText;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.account.ui.AbstractAccountDialog;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.leaderboard.LeaderboardManager;
import app.ui.injection.ConfirmationDialogFragment;
import app.util.FacebookLoginManager;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import javax.inject.Inject;

/**
 * Shows the signed-in account's details and lets the user change the e-mail or sign out.
 */
public class AccountDetailsScreen extends AbstractAccountDialog {
  //view
  @BindView(R.id.email)
  public AccountNameInputView emailText;
  @BindView(R.id.password)
  public MaterialEditText passwordText;

  @BindView(R.id.change_password_chevron)
  public View changePassword;

  @BindView(R.id.facebook_log_out)
  public View facebookLogOut;

  @BindView(R.id.account_sign_out)
  public View accountSignOut;

  @Inject public LeaderboardManager leaderboardManager;
  @Inject public FacebookLoginManager facebookSession;

  /**
   * Baseline e-mail for change detection; it stays null until onViewCreated finishes the
   * non-Facebook branch, and while it is null hasUnsavedChanges returns false.
   */
  public String originalEmail;

  public AccountDetailsScreen() {

  }

  public final String getEnteredEmail() {
    return emailText.getText().toString();
  }

  public final boolean hasUnsavedChanges() {
    return (originalEmail != null && !originalEmail.equals(getEnteredEmail()));
  }


  /**
   * Entering edit mode sets the counter limit from resources and shows the soft keyboard, and
   * leaving edit mode hides it.
   */
  public final void setEmailEditMode(boolean inEditMode) {
    Activity activity = getActivity();
    if (inEditMode) {
      emailText.setMaxCharacters(getResources().getInteger(R.integer.account_email_max_characters));
      CompatUtils.changeKeyboardVisibility(activity, emailText, true);
    }
    else {
      emailText.setMaxCharacters(0); // Disable the counter.
      CompatUtils.changeKeyboardVisibility(activity, emailText, false);
    }
  }

  public final void setSaveMenuItemVisible(boolean visible) {
    // Does nothing before the toolbar exists; findItem relies on the save item having been
    // inflated from the menu in onViewCreated.
    if(toolbar == null) return;

    MenuItem menuItem = toolbar.getMenu().findItem(R.id.save);
    menuItem.setVisible(visible);
  }

  @Override
  public void dismiss() {
    // Closing with an edited e-mail asks for confirmation instead, and the marker argument lets
    // onConfirmationDialogPositiveClick recognise this dialog and really close.
    if(hasUnsavedChanges()) {
      Bundle args = new Bundle();
      args.putBoolean("_unsaved_changes", true);
      showConfirmationDialog(R.string.unsaved_dialog_title, R.string.unsaved_dialog_text,
          R.string.unsaved_dialog_negative_action, R.string.unsaved_dialog_positive_action, args);
      return;
    }

    super.dismiss();
  }

  public final void submitEmailUpdate() {
    // With no change, the method just leaves edit mode and sends no request.
    if(!hasUnsavedChanges()) {
      setEmailEditMode(false);
      return;
    }

    // Invalid input stops here, before the wait dialog appears.
    if(!emailText.validate()) {
      return;
    }

    final String email = getEnteredEmail();
    UserManager.UserUpdateOptions options = new UserManager.UserUpdateOptions();
    options.setSignInName(email);

    reshowWaitDialog();

    // Save the recent email before executing the request.
    emailText.saveRecentEmail();

    userManager.update(options, new UserManager.UserUpdateListener() {
      @Override
      public void onResult(Boolean aBoolean) {
        eventBus.post(new AccountUpdateSuccessEvent(email));
      }

      @Override
      public void onError(Error error) {
        eventBus.post(new AccountUpdateFailedEvent(error.getErrorId()));
      }
    });
  }

  @Subscribe
  public void onAccountUpdateFailedEvent(AccountUpdateFailedEvent event) {
    dismissWaitDialog();
    // The error is shown both on the field and in a snackbar, and originalEmail is kept, so the
    // edit still counts as unsaved.
    int stringResId = getUpdateErrorMessageRes(event.errorId);
    emailText.setError(getString(stringResId));
    makeSnackbar(stringResId);
  }

  @Subscribe
  public void onAccountUpdateSuccessEvent(AccountUpdateSuccessEvent event) {
    dismissWaitDialog();
    setSaveMenuItemVisible(false);
    setEmailEditMode(false);

    // The baseline moves to the saved address before the sign-in event is posted, so listeners
    // receive the new name.
    originalEmail = event.email;
    eventBus.post(new AccountSignInEvent(originalEmail, false));
    makeSnackbarQuiet(R.string.account_snackbar_updated);
  }

  @Override
  public void onConfirmationDialogPositiveClick(ConfirmationDialogFragment dialog) {
    // Only the unsaved-changes confirmation carries this key; calling super.dismiss skips this
    // class's unsaved check, which would otherwise show the same dialog again.
    if(dialog.getArguments().containsKey("_unsaved_changes")) {
      super.dismiss();
      return;
    }

    super.onConfirmationDialogPositiveClick(dialog);
  }

  @OnClick(R.id.account_edit_profile)
  public void onEditProfileClick() {
    // Loads the profile asynchronously and opens the profile dialog with it on success.
    leaderboardManager.loadCurrentProfile(new LeaderboardService.IProfileLoadedListener() {
      @Override
      public void onResult(CommunityProfile communityProfile) {
        CommunityProfileFragment.showDialog(getActivity(), communityProfile);
      }

      @Override
      public void onError(Error error) {

      }
    });
  }

  @OnFocusChange(R.id.email)
  public void onEmailFocusChanged(boolean focused) {
    // Losing focus hides the save item only when the text matches the baseline, so a pending edit
    // keeps its save item.
    if(focused) {
      setEmailEditMode(true);
    } else if(!hasUnsavedChanges()){
      setSaveMenuItemVisible(false);
    }
  }

  @OnClick(R.id.password)
  public void onPasswordClick() {
    // This goes through this class's dismiss, so with an unsaved e-mail edit the confirmation
    // dialog is shown instead of closing.
    AbstractAccountDialog.showDialogWithArgs(getActivity(), AccountChangePasswordScreen.class, Bundle.EMPTY);
    dismiss();
  }

  @OnClick({R.id.account_sign_out, R.id.facebook_log_out})
  public void onSignOutClick() {
    reshowWaitDialog();
    // Both sign-out views share this handler, and the Facebook session is logged out only after
    // the account sign-out succeeds.
    userManager.signOut(new UserManager.UserSignOutListener() {
      @Override
      public void onResult(Boolean aBoolean) {
        if(facebookSession.isLoggedIn()) facebookSession.logOut();
        eventBus.post(new SignOutSuccessEvent());
      }

      @Override
      public void onError(Error error) {
        eventBus.post(new SignOutFailedEvent());
      }
    });
  }

  @Subscribe
  public void onSignOutFailedEvent(SignOutFailedEvent signIn) {
    dismissWaitDialog();
    emailText.setError(getString(R.string.account_error_sign_out_failed));
    makeSnackbar(R.string.account_error_sign_out_failed);

    // Failure and success both record a logout analytics event, differing only in the success
    // flag.
    CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
    AccountAnalyticsEvent event = AccountAnalyticsEvent.logout();
    event.setSuccess(false);
    tracker.track(event);
  }

  @Subscribe
  public void onSignOutSuccessEvent(SignOutSuccessEvent signIn) {
    dismissWaitDialog();
    // Sign-out is broadcast before tracking and closing, and dismiss here still checks for unsaved
    // e-mail edits.
    eventBus.post(new SignOutEvent());

    CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
    AccountAnalyticsEvent event = AccountAnalyticsEvent.logout();
    event.setSuccess(true);
    tracker.track(event);

    dismiss();
  }

  @Override
  public int getLayoutId() {
    return R.layout.view_account_screen_details;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Injection runs before leaderboardManager or facebookSession is used below.
    AppComponentHolder.INSTANCE.main().inject(this);

    if(toolbar != null) {
      toolbar.setTitle(R.string.account_settings_title);
      // The save item used by setSaveMenuItemVisible comes from this menu; other items fall
      // through to onOptionsItemSelected.
      toolbar.inflateMenu(R.menu.account_detials_menu);
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == R.id.save) {
            submitEmailUpdate();
            return true;
          }
          return onOptionsItemSelected(item);
        }
      });
    }

    // Without a signed-in user the screen closes at once, and none of the field setup below runs.
    if(!userManager.isSignedIn()) {
      dismissWaitDialog();
      dismiss();
      return;
    }

    // The e-mail is set from the sign-in name argument before originalEmail is captured, so it
    // becomes the baseline.
    if(getArguments() != null) {
      String email = getArguments().getString(AbstractAccountDialog.SIGN_IN_NAME_KEY);
      emailText.setText(email);
    }

    // The password field cannot take focus or keys, so it acts only as a button that opens the
    // change-password screen through onPasswordClick.
    passwordText.setFocusable(false);
    passwordText.setFocusableInTouchMode(false);
    // Swallow all key events on the password field.
    passwordText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        return true;
      }
    });

    setEmailEditMode(false);

    // Facebook accounts get a disabled e-mail field, a placeholder when no name was passed, and
    // the Facebook logout view in place of the password row and the normal sign-out.
    if(facebookSession.isLoggedIn()) {
      emailText.setEnabled(false);
      if (TextUtils.isEmpty(emailText.getText()))
        emailText.setText(R.string.com_facebook_loginview_logged_in_using_facebook);

      changePassword.setVisibility(View.GONE);
      passwordText.setVisibility(View.GONE);
      facebookLogOut.setVisibility(View.VISIBLE);
      accountSignOut.setVisibility(View.GONE);
    }
    else {

      int iconColor = CompatUtils.getColor(emailText.getContext(),
          R.color.text_color_secondary);
      // mutate gives this drawable its own state, so the colour filter does not tint other users
      // of the same resource.
      Drawable editIcon = CompatUtils.getDrawable(emailText.getContext(),
          2131231132)
          .mutate();
      editIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
      emailText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                                                editIcon, null);
      emailText.setMinBottomTextLines(1);
      emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // The keyboard's Done action submits just like the save item.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitEmailUpdate();
            return true;
          }
          return false;
        }
      });
      emailText.setSoftKeyboardChangedEventListener(
          new SoftKeyboardMaterialEditText.SoftKeyboardChangedEventListener() {
            @Override
            public boolean onKeyboardDismissRequested() {
              // Dismissing the keyboard leaves edit mode, which also removes the counter.
              setEmailEditMode(false);
              return true;
            }
          });

      emailText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Any difference from the baseline shows the save item and clears an earlier error;
          // typing back to the original text does not hide the save item again.
          if (!originalEmail.equals(getEnteredEmail())) {
            setSaveMenuItemVisible(true);
            emailText.setError(null);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });
      addEmailValidators(emailText);
      // Captured last, after the argument text is already in the field.
      originalEmail = getEnteredEmail();
    }
  }

  public final int getUpdateErrorMessageRes(int errorCode) {
    // Only the one listed error id gets the already-exists message, and every other id falls back
    // to the generic update-failure string.
    switch (errorCode) {
      case 131176:
        return R.string.account_error_update_failed_already_exists;
    }

    return R.string.account_error_update_failed_generic;
  }

  /**
   * Carries the SDK error id from the update callback to onAccountUpdateFailedEvent.
   */
  public static final class AccountUpdateFailedEvent {
    public final int errorId;

    public AccountUpdateFailedEvent(int errorId) {
      this.errorId = errorId;
    }
  }

  /**
   * Carries the submitted address to onAccountUpdateSuccessEvent, which makes it the new baseline.
   */
  public static final class AccountUpdateSuccessEvent {
    public final String email;

    public AccountUpdateSuccessEvent(String email) {
      this.email = email;
    }
  }

  public static final class SignOutFailedEvent {}

  public static final class SignOutSuccessEvent {}

}
