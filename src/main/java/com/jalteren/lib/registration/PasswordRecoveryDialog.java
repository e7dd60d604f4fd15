/*
 * Shows a pop-up where the user enters an email address to request a password reset, and runs that
 * request. showPopUp builds the dialog and binds its views, so setEmail and disableInput work only
 * after it has been called. A valid address closes the pop-up, shows a helper dialog while
 * UserManager.resetPassword runs, and ends in a success toast or an error dialog. Cancel, back or
 * an outside touch closes it, and analytics events mark each step.
 */
package com.jalteren.lib.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.StringUtils;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;

import java.util.Locale;

public class PasswordRecoveryDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	final Context context;
	private Dialog dialog;
	private EditText emailEditText;
	private TextView errorMessage;
	/**
	 * Holds the normalised address from the last reset attempt so the asynchronous error callback
	 * can put it into the not-found message.
	 */
	private String email;

	public PasswordRecoveryDialog(Context context) {
		this.context = context;
	}

	public void showPopUp() {
		dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_password_recovery);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();

		dialog.findViewById(R.id.button_reset).setOnClickListener(this);
		dialog.findViewById(R.id.button_cancel).setOnClickListener(this);
		emailEditText = (EditText) dialog.findViewById(R.id.password_recover_email);
		errorMessage = (TextView) dialog.findViewById(R.id.errorMessage);

		AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_FORGOTPWD_SHOW);
	}

	public void setEmail(CharSequence email) {
		emailEditText.setText(email);
	}

	public void disableInput() {
		emailEditText.setEnabled(false);
	}

	public void onCancel(DialogInterface dialog) {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_FORGOTPWD_CANCEL);
		dismiss();
	}

	/**
	 * Drops the reference after closing, so isShowing then reports false; with no dialog or a
	 * hidden one it does nothing.
	 */
	public void dismiss() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public boolean isShowing() {
		boolean isShown = false;
		if (dialog != null) {
			isShown = dialog.isShowing();
		}
		return isShown;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_reset) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_FORGOTPWD_ACTION);
			sendEmail();
		} else if (id == R.id.button_cancel) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_FORGOTPWD_CANCEL);
			dismiss();
		}
	}

	private void sendEmail() {
		email = emailEditText.getText().toString().trim().toLowerCase(Locale.ROOT);
		boolean result = StringUtils.isValidEmail(email);
		if (!result) {
			// On invalid input the pop-up stays open with the error shown, so the user can correct
			// the address.
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.setText(R.string.error_email_not_valid);
		} else {
			dismiss();
			// progress dialog
			DialogHelper.showDialog(context, 1);
			
			UserManager manager = JalterenCore.getUserManager();
			UserManager.ResetPasswordOptions resetPassOptions = new UserManager.ResetPasswordOptions(email);
			manager.resetPassword(resetPassOptions, new UserManager.ResetPasswordListener() {

				@Override
				public void onResult(Boolean isPasswordReset) {
					// Both callbacks close the helper dialog by the same id 1 that was opened
					// before the request.
					DialogHelper.dismissDialog(1);
					Toast.makeText(context, R.string.toast_password_recovery_success, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onError(com.jalteren.sdk.Error error) {
					DialogHelper.dismissDialog(1);
					AnalyticsAssistant.reportEvent(AnalyticsEvent.REGISTER_FORGOTPWD_ERROR);
					CsStatus status = new CsStatus(error.getErrorId(), error.getErrorMessage());
	
				    // A not-found reason gets its own dialog naming the entered address; any other
				    // reason goes to the per-reason dialog.
				    if (status.csReason == CsStatus.CsReason.NotFound) {
						DialogHelper.showDialog(context, 4,
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				                dialog.dismiss();
				            }
				        },
				        context.getString(R.string.csreason_forgotpasswordnotfound, email));
				    } else {
				    	DialogHelper.showDialogForCsReason(context, status.csReason);
				    }
				}
	
			});
		}
	}
	
}
