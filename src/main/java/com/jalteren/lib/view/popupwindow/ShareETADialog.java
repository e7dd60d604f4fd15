/*
 * Shows a dialog that lets the user share a route ETA by SMS, email or a saved favorite contact.
 * setMessageInfo builds the subject and body through ShareEtaUtils, and the defaults stay in use
 * until it is called. setFavoriteInfo stores the favorite and fills the option rows, so it needs
 * the dialog that showPopUp creates. Each click dispatches to a send or edit action through
 * IntentFactory and then always closes the dialog.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ShareEtaUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class ShareETADialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
	final Context context;
	private Dialog dialog;

	private String subject = "Subject";
	private String message = "My message body.";

	private LocationFavoriteInfo favInstance;
	/**
	 * -1 until setFavoriteInfo supplies an id.
	 */
	private int locationID = -1;

	public ShareETADialog(Context context)
	{
		this.context = context;
	}

	/**
	 * Opens the Share pop out window.
	 */
	public void showPopUp()
	{
		dialog = new Dialog(context, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share_eta);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	/**
	 * Initializes logic and view for share options.
	 * 
	 * @param locationId
	 * @param favInfo
	 */
	private void setupShareOptions(int locationId, LocationFavoriteInfo favInfo)
	{
		// SMS
		View optionView = dialog.findViewById(R.id.share_text);
		// Every option row reuses the same child ids (title, details, img, edit), so each is
		// looked up inside its own row.
		optionView.setOnClickListener(this);

		TextView tv = (TextView) optionView.findViewById(R.id.title);
		TextView tv1 = (TextView) optionView.findViewById(R.id.details);
		ImageView iv = (ImageView) optionView.findViewById(R.id.img);
		View v = optionView.findViewById(R.id.edit);

		v.setVisibility(View.GONE);
		tv.setText(R.string.share_eta_sms_label);
		tv1.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.text_sms);

		// The SMS row is hidden on devices where Utility.doesSupportSMS returns false.
		optionView.setVisibility(Utility.doesSupportSMS() ? View.VISIBLE : View.GONE);

		// Email
		optionView = dialog.findViewById(R.id.share_email);
		optionView.setOnClickListener(this);

		tv = (TextView) optionView.findViewById(R.id.title);
		tv1 = (TextView) optionView.findViewById(R.id.details);
		iv = (ImageView) optionView.findViewById(R.id.img);
		v = optionView.findViewById(R.id.edit);

		v.setVisibility(View.GONE);
		tv.setText(R.string.share_eta_email_label);
		tv1.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.email);

		// Favorite
		optionView = dialog.findViewById(R.id.set_fav);

		// The favorite row is shown only for a location id that LocationsManagerAdapter knows;
		// otherwise it is hidden.
		if (LocationsManagerAdapter.getInstance(context).isLocationIdPresent(locationId))
		{
			optionView.setOnClickListener(this);

			tv = (TextView) optionView.findViewById(R.id.title);
			tv1 = (TextView) optionView.findViewById(R.id.details);
			iv = (ImageView) optionView.findViewById(R.id.img);
			ImageView iv1 = (ImageView) optionView.findViewById(R.id.edit);

			// Clicks on this edit icon arrive with id edit and open the favorite editor.
			iv1.setOnClickListener(this);

			tv.setText(R.string.share_eta_favorite);
			iv.setImageResource(R.drawable.favorite);

			// Recipient text and the edit icon appear only when the favorite has a non-empty
			// recipient.
			if (favInfo != null && favInfo.getReceipientInfo() != null && !TextUtils.isEmpty(favInfo.getReceipientInfo()))
			{
				tv1.setVisibility(View.VISIBLE);
				iv1.setVisibility(View.VISIBLE);
				tv1.setText(favInfo.getReceipientInfo());
			}
			else
			{
				tv1.setVisibility(View.GONE);
				iv1.setVisibility(View.GONE);
			}
		}
		else
		{
			optionView.setVisibility(View.GONE);
		}
	}

	public void setMessageInfo(Context context, Enums.PlaceType type, LocationEntity location, RouteEntity routeEntity,
			long timeStamp)
	{
		subject = ShareEtaUtils.getMsgSubject(context, type, location, routeEntity, timeStamp);
		message = ShareEtaUtils.getMsgBody(context, type, location, routeEntity, timeStamp);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		dismiss();
	}

	public void setFavoriteInfo(int locationdId, LocationFavoriteInfo favInfo)
	{
		this.favInstance = favInfo;
		this.locationID = locationdId;

		setupShareOptions(locationID, favInstance);
	}

	public void dismiss()
	{
		// The cancel event is reported whenever a showing dialog is closed, including after a
		// share choice, since onClick always ends here.
		if ((null != dialog) && dialog.isShowing())
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_CANCEL);
			dialog.dismiss();
			dialog = null;
		}
	}

	public boolean isShowing()
	{
		if (dialog != null)
		{
			return dialog.isShowing();
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.email_button)
		{
			onEmailButtonClicked();
		}
		else if (id == R.id.share_text)
		{
			onPhoneButtonClicked();
		}
		else if ((id == R.id.share_email))
		{
			onEmailButtonClicked();
		}
		else if (id == R.id.set_fav)
		{
			onSetFavouriteButtonClicked();
		}
		else if (v.getId() == R.id.edit)
		{
			editFavorite();
		}
		// Runs after every click, so each choice closes the dialog.
		dismiss();
	}

	private void onSetFavouriteButtonClicked()
	{
		// With no favorite stored, the click opens the favorites editor instead of sending.
		if (favInstance == null)
		{
			editFavorite();
		}
		else
		{
			switch (favInstance.getType())
			{
				case Email:
					IntentFactory.sendEmailIntent(context, favInstance.getReceipientInfo(), subject, message);
					break;

				case Phone:
					IntentFactory.sendSmsIntent(context, favInstance.getReceipientInfo(), message);
					break;

				default:
					JalterenDebug.LogE("Unknown favorite item" + favInstance.getReceipientInfo());
					break;
			}
			// Reported after the switch, including for types that only log.
			AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_SENDTOCONTACT);
		}
	}

	private void onEmailButtonClicked()
	{
		AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_EMAIL);
		IntentFactory.sendEmailIntent(context, subject, message);
	}

	private void onPhoneButtonClicked()
	{
		AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_SMS);
		// No recipient is given, so the message is sent without a preset number.
		IntentFactory.sendSmsIntent(context, null, message);
	}

	private void editFavorite()
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		IntentFactory.openSetFavoritesActivity((Activity) context, favInstance);
	}
}
