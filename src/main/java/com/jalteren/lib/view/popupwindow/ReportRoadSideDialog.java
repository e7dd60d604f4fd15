/*
 * Shows a timed dialog that asks which side of the road a reported incident is on and offers share
 * buttons, then reports both choices through IRoadsideCallBack. showPopUp builds the dialog, and
 * updateLayout or setIncidentInfo then fill in the incident text and start a countdown that closes
 * the dialog by itself. init re-inflates the layout and rebinds every view field, so any update
 * discards earlier visibility changes. stopTimer and resetTimer use the animator that init
 * creates, so showPopUp must run before the other methods. dismiss is the single exit point:
 * timeout, cancel, close and share buttons all end there and trigger onDone.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.location.Address;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jalteren.lib.R;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.ProgressAnimation;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class ReportRoadSideDialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
	public interface IRoadsideCallBack
	{
		/**
		 * Called once per dismiss with the chosen side and share method; method is None unless a
		 * share button closed the dialog.
		 */
		void onDone(Enums.RoadSide side, Enums.ShareMethod method);
	}

	/**
	 * Milliseconds before the dialog closes by itself; the progress animation is given the same
	 * duration so it finishes as the timer fires.
	 */
	private static final int TIMEOUT = 15000;

	private final Context context;

	private Enums.ShareMethod sharing = Enums.ShareMethod.None;

	/**
	 * Survives init, so updateLayout can restore the selection onto freshly inflated views.
	 */
	private Enums.RoadSide selectedRoadSide = Enums.RoadSide.MySide;
	private Dialog dialog;
	private ImageView facebookIcon;
	private ImageView twitterIcon;
	private ImageView emailIcon;
	private ImageView textIcon;
	private CountDownTimer timer;
	private View myDirectionIcon;
	private View oppositeDirectionIcon;
	private View oppositeDirectionRightHandDrivingIcon;
	private TextView incidentDescription;
	private ImageView incidentIcon;
	private final IRoadsideCallBack listener;
	protected ProgressAnimation animator;

	public ReportRoadSideDialog(Context context, IRoadsideCallBack listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Opens this popup.
	 */
	public void showPopUp()
	{
		dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_report_road_side);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();
		// Reset for each showing so an earlier share choice is not reported again.
		sharing = Enums.ShareMethod.None;
		init();
		// Preselects the user's own side on every new showing.
		toggleDirection(true);
	}

	/**
	 * Update the address and time.
	 * 
	 * @param address
	 *            address of the report event
	 * @param t
	 *            the time
	 * @param type
	 *            the type of event reported
	 */
	public void updateLayout(Address address, long t, int type)
	{
		if (dialog != null)
		{
			// Stopped before init replaces the animator, so the old animation does not keep
			// running.
			stopTimer();
			init();
			myDirectionIcon.setSelected(selectedRoadSide == Enums.RoadSide.MySide);
			oppositeDirectionIcon.setSelected(selectedRoadSide == Enums.RoadSide.OtherSide);
			// Both opposite-side views share the selection; only one of them is visible at a time.
			oppositeDirectionRightHandDrivingIcon.setSelected(selectedRoadSide == Enums.RoadSide.OtherSide);
			setIncidentInfo(address, t, type);
		}
	}

	/**
	 * Update the address and time.
	 * 
	 * @param address
	 *            address of the report event
	 * @param t
	 *            the time
	 * @param type
	 *            the type of event reported
	 */
	public void setIncidentInfo(Address address, long t, int type)
	{
		// Default shown when no address is known; the share buttons are then disabled.
		String addrString = context.getString(R.string.places_current_location_button);
		if (address == null)
		{
			enableButton(facebookIcon, false);
			enableButton(twitterIcon, false);
			enableButton(textIcon, false);
			enableButton(emailIcon, false);
		}
		else
		{
			enableButton(facebookIcon, true);
			enableButton(twitterIcon, true);
			enableButton(textIcon, true);
			enableButton(emailIcon, true);
			addrString = Utility.formatStreetAddress(address);

			// In right-hand driving countries the alternate opposite-side view replaces the
			// standard one.
			if (Utility.isRightHandDrivingCountry(address.getCountryCode()))
			{
				oppositeDirectionIcon.setVisibility(View.GONE);
				oppositeDirectionRightHandDrivingIcon.setVisibility(View.VISIBLE);
			}
		}

		String timeString = Utility.getFormattedTimeForDisplay(t, context);
		// Reported event types
		switch (type)
		{
			// Known type codes are 1 construction, 4 accident, 8 hazard and 6 police; any other
			// value leaves icon and text as inflated, but the timer still restarts.
			case 1:
			{
				incidentIcon.setImageResource(R.drawable.image_report_construction);
				incidentDescription.setText(context.getString(R.string.report_road_side_construction_reported,
						timeString, addrString));
			}
				break;

			case 4:
			{
				incidentIcon.setImageResource(R.drawable.image_report_accident);
				incidentDescription.setText(context.getString(R.string.report_road_side_accident_reported, timeString,
						addrString));
			}
				break;

			case 8:
			{
				incidentIcon.setImageResource(R.drawable.image_report_hazard);
				incidentDescription.setText(context.getString(R.string.report_road_side_hazard_reported, timeString,
						addrString));
			}
				break;

			case 6:
			{
				incidentIcon.setImageResource(R.drawable.image_report_cop);
				incidentDescription
						.setText(context.getString(R.string.report_road_side_police_reported, timeString, addrString));
			}
				break;
		}
		// Always reset.
		resetTimer();
	}

	public void dismiss()
	{
		// Runs even when the dialog is already closed, so the timer and animation always stop.
		stopTimer();
		if ((null != dialog) && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}

		// The callback fires on every call, whether or not a dialog was showing.
		if (listener != null)
		{
			listener.onDone(selectedRoadSide, sharing);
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

	private final void resetTimer()
	{
		stopTimer();

		// Interval equals the total, so no tick does any work and onFinish dismisses after 15000
		// ms.
		timer = new CountDownTimer(TIMEOUT, TIMEOUT)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				dismiss();
			}
		};
		timer.start();
		// Started alongside the timer so the progress bar tracks the remaining time.
		animator.start();
	}

	private final void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// Assumes init has run, since the animator is only created there.
		animator.stop();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// Either opposite-side view maps to the same choice.
		if ((id == R.id.opposite_direction_container) || (id == R.id.oppositeDirectionRightHandDrivingContainer))
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_OTHER_SIDE_OF_ROAD);
			toggleDirection(false);
		}
		else if (id == R.id.my_direction_container)
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_THIS_SIDE_OF_ROAD);
			toggleDirection(true);
		}
		else if (id == R.id.close_button)
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_SIDE_OF_ROAD_CANCELED);
			dismiss();
		}
		else if (!Utility.isHeadUnitConnected(context, AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED))
		{
			if (id == R.id.facebook_button)
			{
				// Set before dismiss so onDone receives the chosen method.
				sharing = Enums.ShareMethod.Facebook;
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_SHARE_FACEBOOK);
				dismiss();
			}
			else if (id == R.id.twitter_button)
			{
				sharing = Enums.ShareMethod.Twitter;
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_SHARE_TWITTER);
				dismiss();
			}
			else if (id == R.id.email_button)
			{
				sharing = Enums.ShareMethod.EMAIL;
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_SHARE_EMAIL);
				dismiss();

			}
			else if (id == R.id.message_button)
			{
				sharing = Enums.ShareMethod.SMS;
				AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_SHARE_SMS);
				dismiss();
			}
		}
	}

	private void toggleDirection(boolean mySide)
	{
		myDirectionIcon.setSelected(mySide);
		oppositeDirectionIcon.setSelected(!mySide);
		oppositeDirectionRightHandDrivingIcon.setSelected(!mySide);
		selectedRoadSide = mySide ? Enums.RoadSide.MySide : Enums.RoadSide.OtherSide;
	}

	private void enableButton(ImageView button, boolean enable)
	{
		if (enable)
		{
			button.clearColorFilter();
		}
		else
		{
			// A disabled button gets a tinting color filter as well as losing its enabled state,
			// so it looks and acts inactive.
			button.setColorFilter(0x30000000, PorterDuff.Mode.SRC_IN);
		}
		button.setEnabled(enable);
	}

	private void init()
	{
		// Replaces the whole view tree, which is why every field below is looked up again.
		dialog.setContentView(R.layout.dialog_report_road_side);

		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(attributes);

		// Cancel button.
		dialog.findViewById(R.id.close_button).setOnClickListener(this);

		// My and opposite directions
		oppositeDirectionIcon = dialog.findViewById(R.id.opposite_direction_container);
		oppositeDirectionIcon.setOnClickListener(this);
		oppositeDirectionRightHandDrivingIcon = dialog.findViewById(R.id.oppositeDirectionRightHandDrivingContainer);
		oppositeDirectionRightHandDrivingIcon.setOnClickListener(this);
		myDirectionIcon = dialog.findViewById(R.id.my_direction_container);
		myDirectionIcon.setOnClickListener(this);

		// Reported time and address.
		incidentIcon = (ImageView) dialog.findViewById(R.id.reported_incident_icon);
		incidentDescription = (TextView) dialog.findViewById(R.id.reported_incident_description);

		// Progress animator
		int margins = context.getResources().getDimensionPixelSize(R.dimen.report_window_side_margin);
		// Right edge for the progress animation, e.g. a 1080 px wide screen with a 40 px margin
		// gives 1040.
		int right = ScreenUtils.getDisplayMetrics(context).widthPixels - margins;
		animator = new ProgressAnimation((ImageView) dialog.findViewById(R.id.progress_animation), right, 0, TIMEOUT);

		// Sharing.
		facebookIcon = (ImageView) dialog.findViewById(R.id.facebook_button);
		facebookIcon.setOnClickListener(this);
		twitterIcon = (ImageView) dialog.findViewById(R.id.twitter_button);
		twitterIcon.setOnClickListener(this);
		textIcon = (ImageView) dialog.findViewById(R.id.message_button);
		textIcon.setOnClickListener(this);
		emailIcon = (ImageView) dialog.findViewById(R.id.email_button);
		emailIcon.setOnClickListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		dismiss();
	}

	/**
	 * Restarts the countdown when a Facebook dialog completes or is cancelled; errors leave the
	 * timer as is.
	 */
	class FacebookDialogListener implements Facebook.DialogListener
	{
		FacebookDialogListener()
		{

		}

		@Override
		public void onComplete(Bundle values)
		{
			resetTimer();
		}

		@Override
		public void onFacebookError(FacebookError e)
		{
		}

		@Override
		public void onError(DialogError e)
		{
		}

		@Override
		public void onCancel()
		{
			resetTimer();
		}
	}
}
