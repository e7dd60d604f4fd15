/*
 * Shows a confirmation dialog for the IVR phone cached in Globals.IVR_PHONE and, on Yes, opens the
 * dialer with that number. showPopUp reports the tap, builds the dialog and fills in its header
 * and description. The click and cancel callbacks report the choice and close the dialog through
 * dismiss, which also drops the dialog reference. If no phone has been loaded, only an error is
 * logged and nothing is shown.
 */
package com.jalteren.lib.ivr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.LocationService;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class IvrPhoneCallPopup implements View.OnClickListener, DialogInterface.OnCancelListener {
	final Context context;

	private Dialog dialog;

	public IvrPhoneCallPopup(Context activity) {
		this.context = activity;
	}

	public void showPopUp() {
		// Reporting that user tapped the IVR ad
		AnalyticsAssistant.reportEvent(AnalyticsEvent.IVR_AD_TAPPED);
		// The tap is reported even when no dialog can be shown.
		if (Globals.IVR_PHONE != null && context != null) {
			dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_ivr_confirmation);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(this);

			dialog.show();
			dialog.findViewById(R.id.button_yes).setOnClickListener(this);
			dialog.findViewById(R.id.button_no).setOnClickListener(this);

			TextView description = (TextView) dialog.findViewById(R.id.ivr_description);
			TextView promt = (TextView) dialog.findViewById(R.id.ivr_promt_title);
			// Without a header message, the prompt keeps the text from the layout.
			if (!TextUtils.isEmpty(Globals.IVR_PHONE.getHeaderMessage())) {
				promt.setText(Globals.IVR_PHONE.getHeaderMessage());
			}

			description.setText(Globals.IVR_PHONE.getDescription());
			if (LocationService.isLocationSimulated()) {
				LocationService.getMockLocationProvider().setIvrDialog(dialog);
			}
		} else {
			JalterenDebug.LogE("It seems we didn't get IVR phone number correctly from remote server.");
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
	}

	public void dismiss() {
		// Only a dialog that is showing is dismissed and cleared; one that is not showing keeps
		// its reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public boolean isShowing() {
		return (dialog != null) ? dialog.isShowing() : false;

	}

	private String getIvrPhoneUrl() {
		String url = null;
		if (Globals.IVR_PHONE == null) {
			JalterenDebug.LogE("It seems we didn't get IVR phone number correctly from remote server.");
		} else
		{
			// The number is assumed non-null here. A '#' is percent-encoded so it stays part of
			// the tel: number instead of being read as a URI fragment; for example 123# becomes
			// tel:123%23.
			url = "tel:" + Globals.IVR_PHONE.getPhoneNumber().replaceAll("#", "%23");
		}
		return url;

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_yes) {
			// Reporting that user start the ivr call
			AnalyticsAssistant.reportEvent(AnalyticsEvent.IVR_CALL_START);
			String url = getIvrPhoneUrl();
			if (url != null) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
			}
		} else
			// Reporting that user canceled ivr call
			AnalyticsAssistant.reportEvent(AnalyticsEvent.IVR_CALL_CANCEL);
		// Runs for either button, because the else covers only the analytics line; any view other
		// than Yes counts as a cancel.
		dismiss();
	}
}
