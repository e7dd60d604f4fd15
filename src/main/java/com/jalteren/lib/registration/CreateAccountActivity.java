/*
 * Runs a screen where the user registers or signs in with an email and a password. When the email
 * field loses focus, the email is validated and checked for availability, and the result can
 * switch between the register and sign-in tabs. Pressing Next sends the sign-in name and password
 * through the user manager. On success, onResult copies the new token and server paths into
 * CsDataStore and requests the display name; a reply of "Anonymous" leads to an update with a name
 * built from the email, and both paths end in saveAndFinish with RESULT_OK. Skip, back, or a
 * declined upsell end with RESULT_CANCELED.
 */
package com.jalteren.lib.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.connectedservices.CsCustomOperation;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.StringUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.KeyboardDetectorRelativeLayout;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.ServerType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity itself is the listener for clicks, text changes, focus changes, the show-password
 * checkbox and the user-update result, so each callback tells its source apart by view id or by
 * which field it reads.
 */
public final class CreateAccountActivity extends AppBarActivity implements UserManager.UserUpdateListener, View.OnClickListener, TextWatcher, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Handles the user-summary reply started by performCommunityNameRequest, and decides whether
	 * the display name must be replaced or can be saved as it is.
	 */
	static final class CommunityNameResponseHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<CreateAccountActivity>
	{
		public CommunityNameResponseHandler(CreateAccountActivity reference)
		{
			super(reference);
		}

		@Override
		public void onResponse(CsEvent csEvent, String rawReponse)
		{
			CreateAccountActivity callback = getDispatcher();
			// getDispatcher can yield null once the activity is gone; the reply is then dropped
			// without touching any view.
			if (callback == null)
				return;

			// Dismisses the progress dialog that onNextPressed opened with the same id.
			DialogHelper.dismissDialog(1);
			if (csEvent.EventStatus != CsEvent.Status.Success || rawReponse == null)
			{
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_ERROR_DISPLAYNAME);
				MessageBoxBroadcasts.sendCSError(csEvent.csStatus.csReason);
				return;
			}

			// Only the exact body "Anonymous" leads to a rename. Any other body is saved as it
			// stands, so "river" becomes saveAndFinish("river") and an empty body becomes
			// saveAndFinish("").
			if (rawReponse.length() > 0 && rawReponse.equals("Anonymous"))
			{
				callback.updateCommunityName();
				return;
			}

			callback.saveAndFinish(rawReponse);
		}
	}

	/**
	 * Shared by onTextChanged and validatePassword: six characters pass and five do not.
	 */
	private static final int MIN_PASSWORD_LEN = 6;

	/**
	 * Handles the UserUpdate that updateCommunityName sends. The event carries only a status, so
	 * the name that was sent is kept here for saveAndFinish.
	 */
	static final class UpdateCommunityNameResponseHandler extends CsEvent.WeakReferenceEventHandler<CreateAccountActivity>
	{
		String name;

		public UpdateCommunityNameResponseHandler(CreateAccountActivity reference)
		{
			super(reference);
		}

		/**
		 * Must be called before the request is executed; otherwise onCsEvent saves whatever name
		 * was stored last.
		 */
		public void setNewCommunityName(String newName)
		{
			name = newName;
		}

		@Override
		public void onCsEvent(CsEvent csEvent)
		{
			CreateAccountActivity callback = getDispatcher();
			if (callback == null)
				return;

			// Only a successful update finishes the screen. On any other status this handler reports
			// the error and enables Next again.
			if (csEvent.EventStatus == CsEvent.Status.Success)
				callback.saveAndFinish(name);
			else
			{
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_ERROR_DISPLAYNAME);
				MessageBoxBroadcasts.sendCSError(csEvent.csStatus.csReason);
				callback.nextButton.setEnabled(true);
			}
		}
	}

	private CommunityNameResponseHandler communityNameResponseHandler;
	private UpdateCommunityNameResponseHandler updateCommunityNameResponseHandler;
	/**
	 * Tracks the selected tab. It is set by parseIntentParams and toggleTabControls and read by
	 * checkEmail and validatePassword. onNextPressed sends the same update request on either tab.
	 */
	private boolean isSignIn = false;
	private UserManager userManager = JalterenCore.getUserManager();
	/**
	 * Holds the password as typed when Next was pressed, without trimming.
	 */
	private String password;

	private KeyboardDetectorRelativeLayout root;
	private View descriptionText;

	private TextView tabRegister;
	private TextView tabSignin;

	private EditText emailField;
	private EditText passwordField;
	private CheckBox showPasswordCheckBox;
	private View nextButton;

	private ImageView emailClearControl;
	private ImageView passwordClear;
	private ImageView forgotPassword;

	/**
	 * Holds the trimmed, lower-cased email. checkEmail sets it and also uses it to skip repeated
	 * availability checks; onNextPressed sets it as well. updateCommunityName and saveAndFinish
	 * read it.
	 */
	private String email;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Holds the latest availability request. It is cancelled before a new one starts, so only the
	 * newest reply changes the tabs.
	 */
	private ICancellable checkOperation;
	private MsgBoxController messageBox;

	private RotateAnimation animation;
	private PasswordRecoveryDialog recoveryDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so the base class already has the views when
		// its onCreate runs.
		setContentView(R.layout.content_create_account);
		super.onCreate(savedInstanceState);
		// Must run before parseIntentParams and setEmailField, because both touch the views that
		// initialize looks up.
		initialize();
		communityNameResponseHandler = new CommunityNameResponseHandler(this);
		updateCommunityNameResponseHandler = new UpdateCommunityNameResponseHandler(this);
		recoveryDialog = new PasswordRecoveryDialog(this);
		parseIntentParams(getIntent());
		setEmailField();

		// Spins the clear icon around its center. With 1500 ms per turn and a repeat count of 4,
		// it makes five turns, 7.5 seconds in all, unless a reply in checkEmail stops it sooner.
		animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1500);
		animation.setRepeatCount(4);
		animation.setInterpolator(this, android.R.anim.linear_interpolator);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// When the spinner runs out without a reply stopping it, as when checkEmail skips
				// a repeat request, this marks the email as good and restores the clear icon.
				emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_success, 0, 0, 0);
				emailClearControl.clearAnimation();
				emailClearControl.setImageResource(R.drawable.login_x);
			}
		});

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The receiver is registered here and removed in onStop, so the message box gets show and
		// hide broadcasts only while the screen is started.
		registerBroadcastReceiver();

		AnalyticsAssistant.reportAnalyticsAndMarketingEvent(this, AnalyticsEvent.REGISTER_SCREEN_ENTER);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterBroadcastReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent outputIntent)
	{
		super.onActivityResult(requestCode, resultCode, outputIntent);
		// Any upsell result other than RESULT_OK, including RESULT_CANCELED, closes this screen as
		// cancelled.
		if (requestCode == ActivityRequest.RequestCode.REQUEST_UPSELL.code() && resultCode != Activity.RESULT_OK)
		{
			// if user cancels upsell, we should exit from current activity.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public final void onClick(View view)
	{
		final int id = view.getId();
		if (id == R.id.nextBtn)
		{
			onNextPressed();
		} else if (id == R.id.skipBtn)
		{
			skip();
		} else if (id == R.id.tab_register)
		{
			toggleTabControls(false);
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_TOGGLE);
		} else if (id == R.id.tab_signin)
		{
			toggleTabControls(true);
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_TOGGLE);
		} else if (id == R.id.email_clear)
		{
			// Clearing the text fires onTextChanged, which hides the clear control and disables
			// Next. The status drawable is removed here as well.
			emailField.setText("");
			emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (id == R.id.password_clear)
		{
			passwordField.setText("");
			passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (id == R.id.trust_container)
		{
			IntentFactory.launchWebViewer(this, "http://privacy-policy.truste.com/certified-policy/mobile/app/en/JALTEREN.com/");
		} else if (id == R.id.forgot_password_link)
		{
			// The dialog is shown first and then filled with the email currently in the field.
			recoveryDialog.showPopUp();
			recoveryDialog.setEmail(emailField.getText());
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is treated as skip, so the caller receives RESULT_CANCELED.
		skip();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// do nothing

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Both fields share this watcher, so every change re-reads both fields, no matter which
		// one changed.
		final boolean emailIsNotEmpty = emailField.getText().length() > 0;
		final boolean passwordIsNotEmpty = passwordField.getText().length() > 0;

		if (emailIsNotEmpty && emailField.hasFocus())
		{
			emailClearControl.setVisibility(View.VISIBLE);
		} else
		{
			emailClearControl.setVisibility(View.INVISIBLE);

		}

		if (passwordIsNotEmpty && passwordField.hasFocus())
		{
			passwordClear.setVisibility(View.VISIBLE);
		} else
		{
			passwordClear.setVisibility(View.INVISIBLE);
		}

		// Only requires a non-empty email and a password of at least six characters, without
		// checking the email format. A password of "abc12" leaves Next disabled, and "abc123"
		// enables it.
		boolean isNextButtonEnabled = emailIsNotEmpty && passwordField.getText().length() >= MIN_PASSWORD_LEN;
		nextButton.setEnabled(isNextButtonEnabled);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		final int id = view.getId();
		// When the email field loses focus, the address is validated, and the availability check
		// runs only if it is valid. When it gains focus, the old status drawable is cleared.
		if (id == R.id.emailForm)
		{
			if (!hasFocus)
			{
				emailClearControl.setVisibility(View.INVISIBLE);
				if (validateEmail())
				{
					checkEmail();
				}
			} else
			{
				emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				emailClearControl.setVisibility(emailField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

		} else if (id == R.id.passwordForm)
		{
			if (!hasFocus)
			{
				// When the password field loses focus, a short password is flagged at once rather
				// than waiting for Next.
				validatePassword();
			} else
			{
				passwordClear.setVisibility(passwordField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
				passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	private void onNextPressed()
	{
		// Because of short-circuiting, the password is checked only after the email passes, so a
		// single error message is shown at a time.
		if (validateEmail() && validatePassword())
		{
			nextButton.setEnabled(false);

			email = emailField.getText().toString().trim().toLowerCase(Locale.ROOT);
			password = passwordField.getText().toString();

			DialogHelper.showDialog(this, 1);
			// The result arrives in onResult or onError of this activity.
			userManager.update(new UserManager.UserUpdateOptions().setSignInName(email).setPassword(password), this);
		}
	}

	private void setEmailField()
	{
		// The field is filled only when it is empty. The saved email comes first; otherwise the
		// first account of type "com.google" whose lower-cased name is a valid email is used. In
		// every case the cursor ends up after the text.
		if (TextUtils.isEmpty(emailField.getText().toString()))
		{
			final String savedEmail = UserPreferences.getEmail();
			if (TextUtils.isEmpty(savedEmail))
			{
				// search for emails
				AccountManager manager = AccountManager.get(getApplicationContext());
				Account[] accounts = manager.getAccountsByType("com.google");
				for (Account account : accounts)
				{
					// The check runs on the lower-cased name, but the field receives the name with
					// its original case.
					if (StringUtils.isValidEmail(account.name.toLowerCase(Locale.ROOT)))
					{
						emailField.setText(account.name);
						break;
					}
				}
			} else
			{
				emailField.setText(savedEmail);
			}
		}
		emailField.setSelection(emailField.getText().length());
	}

	private void toggleTabControls(boolean isSignInTabSelected)
	{
		tabRegister.setSelected(!isSignInTabSelected);
		tabSignin.setSelected(isSignInTabSelected);
		isSignIn = isSignInTabSelected;
		// The password clear control follows only the field's content here, without regard to
		// focus.
		passwordClear.setVisibility(passwordField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		forgotPassword.setVisibility(isSignInTabSelected ? View.VISIBLE : View.INVISIBLE);
	}

	private void parseIntentParams(Intent currentIntent)
	{
		assert currentIntent != null;

		// Defaults to the register tab when the extra is absent.
		isSignIn = currentIntent.getBooleanExtra("jalteren_action_sign_in", false);
		toggleTabControls(isSignIn);

		// The upsell screen's result comes back through onActivityResult.
		if (currentIntent.getBooleanExtra("jalteren_places_needs_upsell", false))
			IntentFactory.openUpsellActivity(this);
	}

	private boolean validateEmail()
	{
		boolean isEmailValid = false;

		String email = emailField.getText().toString();

		// An empty field is invalid without calling isValidEmail. Otherwise the trimmed,
		// lower-cased text is checked.
		isEmailValid = TextUtils.isEmpty(email) ? false : StringUtils.isValidEmail(email.trim().toLowerCase(Locale.ROOT));
		if (!isEmailValid)
		{
			MessageBoxBroadcasts.sendCustomMessage(getString(R.string.error_email_not_valid), -1);
			emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_input_error, 0, 0, 0);
			nextButton.setEnabled(false);
		} else
		{
			emailClearControl.setVisibility(View.INVISIBLE);
			// Dismisses any custom message, including one left by checkEmail such as "email in
			// use".
			messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.Custom);
		}

		return isEmailValid;
	}

	private boolean validatePassword()
	{
		boolean isPasswordValid = false;

		// Counts the raw characters, so spaces count toward the minimum of six.
		if (passwordField.length() >= MIN_PASSWORD_LEN)
		{
			messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.Custom);
			// if we get here without error - then mark the control as valid
			passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_success, 0, 0, 0);
			isPasswordValid = true;
		} else
		{
			passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_input_error, 0, 0, 0);
			MessageBoxBroadcasts.sendCustomMessage(getString(R.string.error_weak_password), -1);
			nextButton.setEnabled(false);
			// After a failed check, the clear control is shown only on the sign-in tab.
			passwordClear.setVisibility(isSignIn ? View.VISIBLE : View.INVISIBLE);
		}
		return isPasswordValid;
	}

	@Override
	public void onResult(Boolean value)
	{
		DialogHelper.dismissDialog();
		// A false result reports a registration error and stops; no credentials are copied.
		if (!value)
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_ERROR);
			return;
		}

		// Copy new user credentials into CsDataStore
		CsDataStore.getInstance().setAuthToken(RequestExecutor.getInstance().getAuthenticator().getAuthToken());
		CsDataStore.getInstance().setAuthTokenExpireTimeFromCsDateString(com.jalteren.sdk.utils.UserPreferences.getAuthTokenExpireTime());
		CsDataStore.getInstance().setMOSIAuthToken(RequestExecutor.getInstance().getAuthenticator().getAuthToken());
		CsDataStore.getInstance().setMosiAuthTokenExpireTimeFromCsDateString(com.jalteren.sdk.utils.UserPreferences.getAuthTokenExpireTime());
		// Both regional API slots receive the same mobile server path, and both tile slots receive
		// the same TTS path.
		CsDataStore.getInstance().setApiServerNA(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.MOBILE));
		CsDataStore.getInstance().setApiServerEU(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.MOBILE));
		CsDataStore.getInstance().setTileServerNA(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.TTS));
		CsDataStore.getInstance().setTileServerEU(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.TTS));
		// Copies the device id from the SDK's preferences into the app's own preferences.
		UserPreferences.setDeviceId(com.jalteren.sdk.utils.UserPreferences.getDeviceId());

		// Starts the display-name step, which continues in CommunityNameResponseHandler.
		performCommunityNameRequest();

		// for successfully registered user we should request locations as authenticated
		LocationsManagerAdapter.getInstance(this).clearCache();
		LocationsManagerAdapter.getInstance(this).requestLocationsServerSynched(null, true);
	}

	@Override
	public void onError(com.jalteren.sdk.Error result)
	{
		// Enables Next again so the user can retry after any failure.
		nextButton.setEnabled(true);
		DialogHelper.dismissDialog();
		AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_ERROR);
		CsStatus status = new CsStatus(result.getErrorId(), result.getErrorMessage());
		// Both password rejection and failed authentication show the same invalid-password
		// message; every other reason goes to the generic error box.
		if (status.csReason == CsStatus.CsReason.InvalidPassword || status.csReason == CsStatus.CsReason.UserAuthenticationFailed)
		{
			MessageBoxBroadcasts.sendCustomMessage(getString(R.string.csreason_invalid_password), -1);
		} else
		{
			MessageBoxBroadcasts.sendCSError(status.csReason);
		}
	}

	private void performCommunityNameRequest()
	{
		CsRequest request = new CsRequest(CsRequest.Type.UserSummary, Globals.getCurrentLongitudeInt());
		request.setParameter("outputfields", "CommunityInfo");
		// The raw response is handed to communityNameResponseHandler.onResponse.
		new CsCustomOperation(communityNameResponseHandler, "Incidents", "displayName").execute(request);
	}

	private void updateCommunityName()
	{
		Pattern pat = Pattern.compile(".+(?=@)");
		Matcher matcher = pat.matcher(email);
		if (matcher.find())
		{
			// The local part is passed through Utility.generateValidCommunityName before it is
			// sent and stored.
			String newName = Utility.generateValidCommunityName(matcher.group());
			CsRequest request = new CsRequest(CsRequest.Type.UserUpdate, Globals.getCurrentLongitudeInt());
			request.setParameter("displayname", newName);

			updateCommunityNameResponseHandler.setNewCommunityName(newName);

			new CsQuickOperation(this, updateCommunityNameResponseHandler).execute(request);
		}
	}

	private void checkEmail()
	{
		// Resets the spinner to restart the full five-turn cycle and clears the status drawable
		// while the check runs.
		animation.cancel();
		emailClearControl.setImageResource(R.drawable.spinner_white_48);
		emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		animation.reset();
		animation.setRepeatCount(4);
		emailClearControl.startAnimation(animation);
		if (!TextUtils.isEmpty(email) && email.equalsIgnoreCase(emailField.getText().toString()))
		{
			return;
		}

		email = emailField.getText().toString().trim().toLowerCase(Locale.ROOT);

		// Cancels any earlier check still running, so a stale reply cannot switch tabs.
		if (checkOperation != null)
		{
			checkOperation.cancel();
		}
		checkOperation = userManager.isUserAvailable(new UserManager.IsUserAvailableOptions(email), new IDataResponseListener<Boolean>()
		{

			@Override
			public void onResult(Boolean isEmailInUse)
			{
				animation.setRepeatCount(0);
				animation.cancel();
				emailClearControl.clearAnimation();
				emailClearControl.setImageResource(R.drawable.login_x);
				emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_success, 0, 0, 0);
				// Switches tabs when the reply contradicts the current tab: an email already in
				// use moves to sign-in, and an unknown email moves to register. The other two
				// combinations leave the tab alone.
				if (isEmailInUse && !isSignIn)
				{
					toggleTabControls(true);
					MessageBoxBroadcasts.sendCustomMessage(getString(R.string.error_email_in_use), -1);
					AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_AUTOTOGGLE);
				} else if (!isEmailInUse && isSignIn)
				{
					toggleTabControls(false);
					AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_AUTOTOGGLE);
					MessageBoxBroadcasts.sendCustomMessage(getString(R.string.error_email_not_found), -1);
				}
			}

			@Override
			public void onError(com.jalteren.sdk.Error result)
			{
				// An error resets the spinner and the indicator just as success does, but leaves
				// the tabs unchanged.
				animation.setRepeatCount(0);
				animation.cancel();
				emailClearControl.clearAnimation();
				emailClearControl.setImageResource(R.drawable.login_x);
				emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_success, 0, 0, 0);
			}
		});
	}

	private void initialize()
	{
		broadcastManager = LocalBroadcastManager.getInstance(JalterenApplication.getAppContext());
		// retrieve msgbox
		messageBox = (MsgBoxController) findViewById(R.id.messageBox);
		// The message box is optional here. Its action clicks are deliberately ignored on this
		// screen.
		if (messageBox != null)
		{
			messageBox.withinPage = MsgBoxController.WithinPage.CREATE_ACCOUNT;
			messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener()
			{
				@Override
				public void onActionClicked(Bundle msg)
				{
				}
			});
		}

		root = (KeyboardDetectorRelativeLayout) findViewById(R.id.registration_container);
		// Hides the description while the soft keyboard is up, to leave room for the form.
		root.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.IKeyboardChanged()
		{
			@Override
			public void onKeyboardShown()
			{
				descriptionText.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardHidden()
			{
				descriptionText.setVisibility(View.VISIBLE);
			}
		});

		if (appBar != null)
		{
			appBar.setCurrentMode(AppBar.Mode.NoMenu);
			appBar.setHeaderText(R.string.registration_title);
		}

		emailField = (EditText) findViewById(R.id.emailForm);
		emailField.addTextChangedListener(this);
		emailField.setOnFocusChangeListener(this);

		passwordField = (EditText) findViewById(R.id.passwordForm);
		passwordField.setOnFocusChangeListener(this);
		passwordField.addTextChangedListener(this);

		nextButton = findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(this);

		emailClearControl = (ImageView) findViewById(R.id.email_clear);
		emailClearControl.setOnClickListener(this);

		passwordClear = (ImageView) findViewById(R.id.password_clear);
		passwordClear.setOnClickListener(this);

		tabRegister = (TextView) findViewById(R.id.tab_register);
		tabSignin = (TextView) findViewById(R.id.tab_signin);

		// Register is the default tab; parseIntentParams may switch to sign-in afterward.
		tabRegister.setSelected(true);
		tabSignin.setSelected(false);

		tabRegister.setOnClickListener(this);
		tabSignin.setOnClickListener(this);

		findViewById(R.id.skipBtn).setOnClickListener(this);
		findViewById(R.id.trust_container).setOnClickListener(this);

		descriptionText = findViewById(R.id.registartionDescription);

		forgotPassword = (ImageView) findViewById(R.id.forgot_password_link);
		forgotPassword.setOnClickListener(this);

		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password);
		showPasswordCheckBox.setOnCheckedChangeListener(this);
	}

	private void skip()
	{
		AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_CANCELED);
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Both naming paths end here. The email stored is the normalized one from onNextPressed.
	 */
	private void saveAndFinish(String communityName)
	{
		DialogHelper.dismissDialog(1);

		UserPreferences.setCommunityName(communityName);
		UserPreferences.setEmail(email);
		UserPreferences.setUserRegistered(true);
		UserPreferences.setRegistrationCompleted(true);
		AnalyticsAssistant.reportAnalyticsAndMarketingEvent(this, AnalyticsEvent.REGISTER_DONE);
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		// register device against MOSI after user registers
		IntentFactory.sendRegisterDeviceWithMOSI(JalterenApplication.getAppContext());
		finish();
	}

	private void registerBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// Only the show and hide actions reach the message box's receiver.
		intentFilter.addAction("msg_show_error");
		intentFilter.addAction("msg_hide_error");
		broadcastManager.registerReceiver(messageBox.broadcastReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver()
	{
		broadcastManager.unregisterReceiver(messageBox.broadcastReceiver);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else
		{
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// Puts the cursor back at the end of the text after the input type changes.
		passwordField.setSelection(passwordField.getText().length());
	}
}
