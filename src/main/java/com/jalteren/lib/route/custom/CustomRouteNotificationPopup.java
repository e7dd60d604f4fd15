/*
 * Shows one reused departure-alert dialog for a custom route and fills it in as data arrives.
 * showPopUp resets all state, starts a location sync and a route download, and builds the dialog.
 * The download chains into an IAT request and then a notification lookup that picks the alert
 * matching alertId, after which updateView renders the route, incidents and times. The loading
 * spinner closes only once both routeDataReady and locationsSynced are true, whichever arrives
 * second. A CountDownTimer marks the alert expired at its scheduled time of day, and async results
 * are posted to a Handler bound to the Looper of the thread that first built the singleton.
 */
package com.jalteren.lib.route.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationManager;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationUtils;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.util.AlertsNotifcationManager;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.JalterenProgressDialog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class CustomRouteNotificationPopup implements DialogInterface.OnCancelListener,
		View.OnClickListener, PreTripNotificationManager.IGetNotificationsCallBack, LocationUtils.LocationRequestCallback {

	/**
	 * Owner callbacks for the two buttons; each fires before the popup dismisses itself, and
	 * onViewRoute only when a route has been loaded.
	 */
	public interface IDepartureAlertClickListener {
		public void onViewDismiss();

		public void onViewRoute();
	};

	/**
	 * Lazily created single instance; each showPopUp call reuses it and clears the previous
	 * alert's state.
	 */
	private static CustomRouteNotificationPopup instance = null;

	/**
	 * Set when no matching alert is found or the expiration timer finishes; renderMessage then
	 * shows the expired text ahead of every other message.
	 */
	private boolean alertExpired = false;
	/**
	 * Notification time in ms, shown in the timestamp message; renderAlertInfo replaces 0 with the
	 * current time.
	 */
	private long timeStamp = 0L;
	/**
	 * Both flags must be true before the spinner is dismissed, so whichever of the location sync
	 * and the notification lookup finishes last closes it.
	 */
	private boolean locationsSynced = false;
	private boolean routeDataReady = false;

	/**
	 * Null whenever no spinner is up; updateLayout relies on this to skip rebuilding while still
	 * loading.
	 */
	private JalterenProgressDialog loading;
	private Dialog dialog;
	private Context context;
	private CustomRoute customRoute;
	private Handler handler = new Handler();
	private PreTripNotification alert;
	/**
	 * Compared as a decimal string with each notification's alert id, for example 42 matches "42".
	 */
	private int alertId;
	private IDepartureAlertClickListener currentListener;
	private CountDownTimer expirationTimer;

	private CustomRouteNotificationPopup() {

	}

	/**
	 * Not synchronized, so it assumes callers on a single thread.
	 */
	public static CustomRouteNotificationPopup getInstance() {
		if (instance == null) {
			instance = new CustomRouteNotificationPopup();
		}
		return instance;
	}

	public void showPopUp(Context context, IDepartureAlertClickListener listener, int alertId,
			String customRouteCrid, boolean showLoading, long notificationTimeStampMS) {
		this.context = context;
		this.alertId = alertId;

		// Clears results of any earlier alert so late data from it is not mixed into this one.
		this.customRoute = null;
		this.alert = null;
		this.locationsSynced = false;
		this.routeDataReady = false;
		this.alertExpired = false;
		this.timeStamp = notificationTimeStampMS;
		this.currentListener = listener;

		stopTimer();

		// The result arrives in onLocationsReceived or onError, both of which set locationsSynced.
		LocationsManagerAdapter.getInstance(context).requestLocationsServerSynched(this);

		// removes notification from notification bar.
		AlertsNotifcationManager.removeAlert(this.context.getApplicationContext(), alertId);

		// Builds the dialog before the spinner, because InitializeDialog calls dismiss, which
		// would otherwise tear down a spinner created first.
		InitializeDialog();

		if (showLoading) {
			this.loading = new JalterenProgressDialog(context);
			this.loading.setCanceledOnTouchOutside(true);
			this.loading.setCancelable(true);
			// Cancelling the spinner goes through onCancel and so closes the whole popup, not just
			// the spinner.
			this.loading.setOnCancelListener(this);
			this.loading.show();
		}

		// Needed again because InitializeDialog calls dismiss, which clears currentListener.
		this.currentListener = listener;
		AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_POPUP_OPEN);
		// ok, let's go download a route.
		CustomRouteManager.getInstance().getRouteByRouteID(customRouteCrid, new DownloadCustomRoute());
	}

	public void updateLayout() {
		// Rebuilds the dialog from current state; while the spinner is shown nothing has been
		// rendered yet, so there is nothing to redraw.
		if (this.loading == null && this.context != null) { // the loading progress spinner does not
									// reload
									// views so no need to refresh the view.
			IDepartureAlertClickListener listener = this.currentListener;
			// InitializeDialog clears the listener and stops the timer, so the listener is kept
			// around it, and updateView restarts the timer through renderAlertInfo if the alert is
			// not expired.
			InitializeDialog();
			this.currentListener = listener;
			updateView();
		}
	}



	private void InitializeDialog() {
		// Kept locally because dismiss sets this.context to null.
		Context context = this.context;
		this.dismiss();
		this.context = context;
		this.dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.content_in_app_pretrip_notification);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();

		// Both buttons are handled by onClick, which branches on the view id.
		dialog.findViewById(R.id.button_dismiss).setOnClickListener(this);
		dialog.findViewById(R.id.button_view_route).setOnClickListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_POPUP_CANCEL);
		this.dismiss();
	}

	/**
	 * Tears down timer, spinner, dialog, listener and context but keeps customRoute, alert and the
	 * flags; later callbacks check dialog or loading for null before touching views.
	 */
	public void dismiss() {
		stopTimer();

		if (this.loading != null && this.loading.isShowing()) {
			this.loading.dismiss();
		}
		this.loading = null;

		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = null;

		this.currentListener = null;
		this.context = null;
	}

	/**
	 * True if either the spinner or the dialog is currently on screen.
	 */
	public boolean isShowing() {
		boolean isShowing = false;

		if (this.loading != null) {
			isShowing |= this.loading.isShowing();
		}

		if (this.dialog != null) {
			isShowing |= this.dialog.isShowing();
		}
		return isShowing;
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.button_dismiss) {
			if (this.currentListener != null) {
				this.currentListener.onViewDismiss();
			}
			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_ALERT_CLOSED);
		} else if (viewId == R.id.button_view_route && this.customRoute != null) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_ALERT_VIEWROUTEONMAP);
			if (this.currentListener != null) {
				this.currentListener.onViewRoute();
			}
			// Runs before dismiss because dismiss clears this.context.
			IntentFactory.sendMapIntent(this.context, CustomRouteManager.getInstance()
					.getLocationEntityForRoute(customRoute), customRoute);
		}
		this.dismiss();
	}

	// Single place to update the alert view
	private void updateView() {
		// Without a route or route entity only the message is shown; renderMessage then shows the
		// error or status text.
		if (this.customRoute == null || this.getRouteEntity() == null) {
			renderMessage();
		} else {

			TextView locationNameView = (TextView) this.dialog.findViewById(R.id.location_name);
			locationNameView.setText(this.customRoute.getEndPoint().getDescription());

			TextView customRouteNameView = (TextView) this.dialog.findViewById(R.id.custom_route_name);
			customRouteNameView.setText(String.format(
					this.context.getString(R.string.pre_trip_notification_route_title), this.customRoute.getName()));
			renderRouteEntity();
			renderAlertInfo();
		}
	}

	/**
	 * Prefers the dynamic entity while the user is on route and one exists, otherwise the stored
	 * route's entity; customRoute must be non-null.
	 */
	private RouteEntity getRouteEntity() {
		RouteEntity entity;
		if (this.customRoute.getOnRouteStatus() == RouteTracker.OnRouteStatus.OnRoute && this.customRoute.getDynamicRouteEntity() != null) {
			entity = this.customRoute.getDynamicRouteEntity();
		} else {
			entity = this.customRoute.getRouteEntity();
		}
		return entity;
	}

	private void renderRouteEntity() {
		RouteEntity entity = this.getRouteEntity();

		TextView travelTime = (TextView) this.dialog.findViewById(R.id.route_travel_time);
		ImageView trafficInfo = (ImageView) this.dialog.findViewById(R.id.route_indicator);

		travelTime.setText(entity.getTravelTimeFormatted());
		renderIncidents(entity.getIncidentsOnRoute());
		// Heavy and StopAndGo share red; any other quality leaves the indicator colour as the
		// layout set it.
		switch (entity.getRouteQuality()) {
			case FreeFlow:
				trafficInfo.setBackgroundColor(this.context.getResources().getColor(R.color.route_flow_green));
				break;
			case Moderate:
				trafficInfo.setBackgroundColor(this.context.getResources().getColor(R.color.route_flow_yellow));
				break;
			case Heavy:
			case StopAndGo:
				trafficInfo.setBackgroundColor(this.context.getResources().getColor(R.color.route_flow_red));
				break;
			case Closed:
				trafficInfo.setBackgroundColor(this.context.getResources().getColor(R.color.route_flow_dark_red));
				break;
			case Unknown:
				trafficInfo.setBackgroundColor(this.context.getResources().getColor(R.color.route_flow_closed));
				break;
			default:
				break;
		}
	}

	/**
	 * Messages are chosen in priority order: expired, closed route, off route, then the
	 * notification timestamp; without a route it shows the load error, hides the travel info and
	 * disables View Route.
	 */
	private void renderMessage() {
		if (this.dialog != null) {
			TextView notificationMessage = (TextView) this.dialog.findViewById(R.id.pretripnotification_message);
			if (this.customRoute != null) {
				if (this.alertExpired) {
					notificationMessage.setText(this.context.getString(R.string.pretripnotification_expired_message));
				} else if (this.getRouteEntity() != null && this.getRouteEntity().getRouteQuality() == RouteEntity.RouteQuality.Closed) {
					notificationMessage.setText(this.context.getString(R.string.pretripnotification_noroute_message));
				} else if (this.customRoute.getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
					notificationMessage.setText(this.context.getString(R.string.pretripnotification_offroute_message));
				} else {
					notificationMessage.setText(String.format(
							this.context.getString(R.string.pretripnotification_timestamp),
							Utility.getFormattedTimeForDisplay(this.timeStamp, this.context)));
				}
			} else {
				notificationMessage.setText(this.context.getString(R.string.pretripnotification_error_loading_route));

				this.dialog.findViewById(R.id.route_travel_info).setVisibility(View.GONE);

				this.dialog.findViewById(R.id.button_view_route).setEnabled(false);
			}
		}
	}

	private void renderAlertInfo() {
				
		// Only checked when Java assertions are enabled; the null check on alert below still
		// handles a missing alert.
		assert this.customRoute != null : "Error rendering alert info.";
		assert this.alert != null : "Alert not set.";

		Calendar currentCal = Calendar.getInstance(TimeZone.getDefault());

		// Zero means no notification time was given, so the popup's own open time is shown
		// instead.
		if (this.timeStamp == 0L) {
			this.timeStamp = currentCal.getTimeInMillis();
		}

		// always render the alert time so the user can see how old the
		// notification is.
		this.renderMessage();

		if (this.alert != null) {
			// The schedule is looked up by the current day of week, so only today's alarm time
			// counts.
			Calendar arrivalCalendar = this.alert.getSchedule(currentCal.get(Calendar.DAY_OF_WEEK));
			if (!this.alertExpired) {
				// Not restarted once expired, so an expired alert never flips back to active on a
				// redraw.
				resetTimer(computeExpirationDuration(currentCal, arrivalCalendar));
			}			
		}

		String arrivalTimeString = PreTripNotificationUtils.getArrivalTime(this.context, this.alert);
		String leaveTimeString = PreTripNotificationUtils.getDepartureTime(this.context, this.alert, this.customRoute);
		
		// only update the time if there was not a problem
		if (arrivalTimeString != null) {
			TextView arrivalTime = (TextView) this.dialog.findViewById(R.id.route_arrival_time);
			arrivalTime.setText(arrivalTimeString);
		}
		
		if (leaveTimeString != null) {
			TextView leaveTime = (TextView) this.dialog.findViewById(R.id.route_leave_time);
			leaveTime.setText(leaveTimeString);
		}
	}

	/**
	 * Moves the alarm's time of day onto today's date and returns the gap; for example now
	 * 08:10:00 and alarm 08:30:00 give 1,200,000 ms, while an alarm at 07:50:00 gives a negative
	 * value that resetTimer treats as already expired. alarmTime is changed in place.
	 */
	private long computeExpirationDuration(Calendar current, Calendar alarmTime) {
		// only care about the alarmTime.
		int year = current.get(Calendar.YEAR);
		int month = current.get(Calendar.MONTH);
		int day = current.get(Calendar.DATE);

		int hour = alarmTime.get(Calendar.HOUR_OF_DAY);
		int minute = alarmTime.get(Calendar.MINUTE);
		int second = alarmTime.get(Calendar.SECOND);

		alarmTime.set(year, month, day, hour, minute, second);

		return alarmTime.getTimeInMillis() - current.getTimeInMillis();
	}

	private void renderIncidents(List<IncidentObject> incidents) {
		// An empty list leaves the incident section as the layout defines it; rows are appended
		// without clearing earlier ones.
		if (!incidents.isEmpty()) {
			View lv = this.dialog.findViewById(R.id.inicident_info);
			lv.setVisibility(View.VISIBLE);
			final LinearLayout incidentsContainer = (LinearLayout) this.dialog.findViewById(R.id.inicidents_container);

			Iterator<IncidentObject> iterator = incidents.iterator();

			while (iterator.hasNext()) {
				IncidentObject incident = iterator.next();
				View v = this.dialog.getLayoutInflater().inflate(R.layout.view_incident_list_item, incidentsContainer,
						false);
				ImageView iconView = (ImageView) v.findViewById(R.id.incident_icon);
				TextView description = (TextView) v.findViewById(R.id.incident_description);
				iconView.setImageResource(incident.getAlertIcon());
				String incidentDescription = incident.getDescription(this.context.getResources());
				// Falls back to the incident title when it has no description.
				if (TextUtils.isEmpty(incidentDescription)) {
					incidentDescription = incident.getTitle(this.context.getResources());
				}
				description.setText(incidentDescription);
				incidentsContainer.addView(v);
			}

		}
	}

	/**
	 * Closes only the spinner and shows the error message; renderMessage does nothing if the
	 * dialog is already gone.
	 */
	private void handleUnableToLoad() {
		if (this.loading != null) {
			this.loading.dismiss();
			this.loading = null;
		}
		AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_ERROR);
		this.renderMessage();
	}

	/**
	 * Takes the first downloaded route, then asks for its IAT data; an IAT failure clears
	 * customRoute so the error message is shown.
	 */
	private class DownloadCustomRoute implements IOnRoutesResultListener {
		@Override
		public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
			CustomRouteNotificationPopup.this.customRoute = (CustomRoute) routes.get(0);

			// get the incidents & route information using the iat data.
			customRoute.requestIAT(new CustomRoute.IOnIATResultListener() {
				@Override
				public void onError(CustomRoute customRoute, CsEvent response) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							CustomRouteNotificationPopup.this.customRoute = null;
							CustomRouteNotificationPopup.this.handleUnableToLoad();
						}
					});
				}

				@Override
				public void onComplete(final CustomRoute route) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Keeps the IAT-updated route before asking for notifications, so the
							// later render uses its incidents and status.
							CustomRouteNotificationPopup.this.customRoute = route;
							if (customRoute.getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
								AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_VIEW_OFFROUTE);
							}
							PreTripNotificationManager.getInstance().getNotifications(customRoute.getCRID(),
									CustomRouteNotificationPopup.this);
						}
					});
				}
			}, 0L, true, false);
		}

		@Override
		public void onError(CsEvent response, boolean notifyUserAboutFailure) {
			CustomRouteNotificationPopup.this.handleUnableToLoad();
		}
	}

	@Override
	public void onGetNotificationsByCustomRouteComplete(final List<PreTripNotification> items, CsEvent response,
			final boolean isSuccessful) {

		// Posted so the view update runs on the handler's thread.
		this.handler.post(new Runnable() {
			@Override
			public void run() {

				if (customRoute != null) {
					if (isSuccessful && items != null) {
						// Stops at the first item whose alert id matches; a failed or empty result
						// leaves alert null and marks it expired below.
						for (int i = 0; alert == null && i < items.size(); i++) {
							if (items.get(i).getAlertId().equals(Integer.toString(alertId))) {
								alert = items.get(i);
							}
						}
					}
				}

				if (alert == null) {
					alertExpired = true;
				}

				// Route data counts as ready even when no alert matched, so the spinner can still
				// close.
				routeDataReady = true;

				if (dialog != null) {
					updateView();
				}

				// Closes the spinner only if the location sync has already finished; otherwise
				// onLocationsReceived or onError closes it.
				if (loading != null && locationsSynced) {
					loading.dismiss();
					loading = null;
				}
			}
		});

	}

	@Override
	public void onGetAllNotificationsWithCustomRoutesComplete(List<CustomRoute> items, CsEvent response, boolean isSuccess) {
		if (dialog != null) {
			// Redraws the alert times if the dialog is still open.
			renderAlertInfo();
		}
	}

	private final void resetTimer(long millsInFuture) {

		// A positive duration schedules a one-shot countdown whose interval equals its length, so
		// only onFinish matters; zero or negative marks the alert expired at once.
		if (millsInFuture > 0) {
			stopTimer();
			expirationTimer = new CountDownTimer(millsInFuture, millsInFuture) {

				@Override
				public void onTick(long millisUntilFinished) {
					// we don't care about ticks
				}

				@Override
				public void onFinish() {
					// Switches the message to the expired text if the dialog still exists.
					alertExpired = true;
					renderMessage();
					AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_VIEW_EXPIRED);
				}
			};
			expirationTimer.start();
		} else {
			// the alert time has already passed.
			this.alertExpired = true;
			this.renderMessage();
			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_VIEW_EXPIRED_ON_OPEN);
		}
	}

	private final void stopTimer() {
		// Safe to call repeatedly; it cancels and forgets any running countdown.
		if (expirationTimer != null) {
			expirationTimer.cancel();
			expirationTimer = null;
		}
	}

	@Override
	public void onLocationsReceived(List<LocationEntity> locations) {
		// Closes the spinner only if the route data is already in; otherwise the notification
		// callback closes it.
		if (this.loading != null && routeDataReady) {
			this.loading.dismiss();
			this.loading = null;
		}
		this.locationsSynced = true;
	}

	@Override
	public void onError(List<LocationEntity> locations, CsStatus status) {
		// A failed sync counts as finished just like a successful one, so the spinner is not left
		// waiting.
		if (loading != null && routeDataReady) {
			this.loading.dismiss();
			this.loading = null;
		}
		this.locationsSynced = true;
	}
};
