/*
 * Lists departure alerts grouped by saved place: a home row and a work row come first, then one
 * row per other location, and each place shows one row per alert or a single empty row.
 * getLatestData shows progress dialog 1 and asks the notification manager for all custom routes
 * that carry alerts. On success it caches them and requests synced locations, and
 * onLocationsReceived rebuilds the rows by matching each route's end-point location id to a place.
 * Wizard results, edits, deletes and state changes then patch the rows and the cached routes in
 * place. Every child of notificationsList is cast to PreTripNotificationView, so only such views
 * may be added to it.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.AutoRefreshActivity;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.lib.view.popupwindow.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for the notification manager, the location adapter and each row
 * view, so server replies and row actions all land back in this activity.
 */
public class NotificationsListActivity extends AutoRefreshActivity implements LocationUtils.LocationRequestCallback,
	PreTripNotificationManager.IGetNotificationsCallBack, IPretripNotificationActionListener,
	PreTripNotificationManager.IPreTripOperationCallBack
{

	private BurgerMenu burgerMenu;
	private LinearLayout notificationsList;
	/**
	 * Routes returned by the last successful fetch. It stays null until that fetch completes.
	 * addNotificationInternally and deleteNotificationFromList change it, so a later rebuild keeps
	 * local edits.
	 */
	private List<CustomRoute> customRoutesWithnotification;
	private EditNotificationPopup editPopup;
	private ConfirmDialog deleteDialog;
	/**
	 * Set by setNotificationByLocationEntity whenever a row gets a real alert. It is cleared only
	 * at the start of bindNotificationsToPlaces.
	 */
	private boolean hasDepartureAlerts = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.content_notifications_list_activity);
		super.onCreate(savedInstanceState);

		appBar.setCurrentMode(AppBar.Mode.Notifications);
		appBar.setHeaderText(R.string.burger_menu_alerts);

		this.notificationsList = (LinearLayout) findViewById(R.id.notifications_list);
		this.burgerMenu = (BurgerMenu) findViewById(R.id.burger_menu);

		AnalyticsAssistant.reportEventWithinSession(this, AnalyticsEvent.DEPARTUREALERT_LIST_LOADED);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// burgerMenu is looked up in onCreate; the check avoids a crash if the layout lacks that
		// view.
		if (burgerMenu != null) burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.NOTIFICATIONS);
	}

	@Override
	public boolean needsUpdate()
	{
		// An unregistered user gets only the empty home and work rows. Returning false skips the
		// server fetch entirely.
		if (!UserPreferences.isUserRegistered())
		{
			bindNotificationsToPlaces(null);
			return false;
		}

		// If the notification setting has changed, apply it to every shown alert
		if (PreTripNotificationManager.getInstance().isNotificationSettingsHasChanged())
		{
			// The single global setting overrides each row's own enabled flag. Rows without an
			// item, or with an empty item, are left untouched.
			boolean allNotificationsEnabled = UserPreferences.isPreTripNotificationsEnabled();

			for (int i = 0; i < notificationsList.getChildCount(); i++)
			{
				PreTripNotificationView notificationView = (PreTripNotificationView) notificationsList.getChildAt(i);
				if (notificationView.getPreTripNotificationItem() != null
					&& !notificationView.getPreTripNotificationItem().isEmpty())
				{
					notificationView.getPreTripNotificationItem().setEnabled(allNotificationsEnabled);
					notificationView.setNotificationInfo(notificationView.getPreTripNotificationItem());
				}
			}
		}

		return super.needsUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed wizard results are ignored, so the list stays as it was.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == ActivityRequest.RequestCode.REQUEST_EDIT_NOTIFICATION.code())
			{
				// The row is matched by alert id, ignoring case. Only the first matching row is
				// updated, and data is read without a null check once the result is RESULT_OK.
				PreTripNotification updatedPreTripNotification = data
					.getParcelableExtra("jalteren_pre_trip_notification");
				for (int i = 0; i < notificationsList.getChildCount(); i++)
				{
					PreTripNotificationView notificationView = (PreTripNotificationView) notificationsList.getChildAt(i);
					if (notificationView.getPreTripNotificationItem() != null
						&& updatedPreTripNotification.getAlertId().equalsIgnoreCase(
							notificationView.getPreTripNotificationItem().getAlertId()))
					{
						notificationView.setNotificationInfo(updatedPreTripNotification);
						break;
					}
				}
			}
			else if (requestCode == ActivityRequest.RequestCode.REQUEST_ADD_NOTIFICATION.code())
			{
				// The wizard returns the place, the route and the new alert as parcelable extras,
				// and all three are needed to place the new row.
				LocationEntity locationEntityInfo = data.getParcelableExtra("jalteren_parcel_location_entity");
				PreTripNotification preTripNotification = data
					.getParcelableExtra("jalteren_pre_trip_notification");
				CustomRoute customRoute = data
					.getParcelableExtra("jalteren_parcel_route");

				bindNotificationByLocationEntity(locationEntityInfo, customRoute, preTripNotification);
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		// Closes the screen directly instead of running the default back handling.
		finish();
	}

	@Override
	public void getLatestData()
	{
		// Posted to the UI thread so the progress dialog can be shown from whichever thread
		// triggers the refresh.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				// Dialog id 1 is the same id that every manager and location callback below
				// dismisses.
				DialogHelper.showDialog(NotificationsListActivity.this, 1);
				PreTripNotificationManager.getInstance().getAllPreTripNotification(NotificationsListActivity.this);
			}
		});
	}

	@Override
	public void onAdd(LocationEntity locationInfo, Enums.PlaceType placeType, PreTripNotification notification)
	{

		// Returns without opening the wizard while a head unit is connected.
		if (Utility.isHeadUnitConnected(this, AnalyticsEvent.DEPARTUREALERT_WIZARD_BLOCKED)) return;

		if (!UserPreferences.isUserRegistered())
		{
			// Unregistered users are sent to account creation instead of the wizard.
			IntentFactory.sendCreateAccountIntent(this, false, false);
		}
		else
		{
			IntentFactory.openNotificationsWizard(this, ActivityRequest.RequestCode.REQUEST_ADD_NOTIFICATION.code(),
				locationInfo, placeType, notification);
		}
	}

	@Override
	public void onAppBarAddPlaceClicked()
	{
		if (Utility.isHeadUnitConnected(this, AnalyticsEvent.DEPARTUREALERT_WIZARD_BLOCKED)) return;

		if (!UserPreferences.isUserRegistered())
		{
			IntentFactory.sendCreateAccountIntent(this, false, false);
		}
		else
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_WIZARD_STARTED);
			IntentFactory.openNotificationsWizard(this, ActivityRequest.RequestCode.REQUEST_ADD_NOTIFICATION.code(), null,
				Enums.PlaceType.Other, null);
		}
	}

	@Override
	public void onBurgerMenuIconClicked(View view)
	{
		burgerMenu.toggle();
	}

	@Override
	public void onEdit(LocationEntity locationEntity, PreTripNotification notification)
	{
		// Created on first use and reused for later edits.
		if (editPopup == null) editPopup = new EditNotificationPopup(this);
		editPopup.showPopUp(locationEntity, notification, this);
	}

	@Override
	public void onEditNotificationTime(LocationEntity locationEntity, PreTripNotification notification)
	{
		if (Utility.isHeadUnitConnected(this, AnalyticsEvent.DEPARTUREALERT_WIZARD_BLOCKED)) return;

		// Uses the place type stored on the entity rather than a caller-supplied one.
		IntentFactory.openNotificationsWizard(this, ActivityRequest.RequestCode.REQUEST_EDIT_NOTIFICATION.code(),
			locationEntity, locationEntity.getPlaceType(), notification);
	}

	@Override
	public void onDelete(final PreTripNotification notification)
	{
		// Created on first use and reused. The delete request is sent only after the user
		// confirms.
		if (deleteDialog == null) deleteDialog = new ConfirmDialog(this);
		deleteDialog.showPopUp(new ConfirmDialog.OnConfirmActionListener()
		{
			@Override
			public void onConfirmAction(boolean isConfirmed)
			{
				if (isConfirmed)
				{
					DialogHelper.showDialog(NotificationsListActivity.this, 1);
					PreTripNotificationManager.getInstance().deleteNotification(notification, NotificationsListActivity.this);
				}
			}
		}, R.string.confirm_notification_delete);
	}

	@Override
	public void onStateChange(final PreTripNotification notification)
	{
		// A null notification is ignored, so no dialog is shown and no request is made.
		if (notification == null) return;

		DialogHelper.showDialog(this, 1);
		PreTripNotificationManager.getInstance().addOrUpdateNotification(notification, this);
	}

	@Override
	public void onOperationResult(final PreTripNotification item, final Enums.Action action, CsEvent csEvent, boolean success)
	{
		// Dismissed first, whatever the outcome.
		DialogHelper.dismissDialog(1);

		// A successful delete also removes the row. Any other successful action, such as the
		// update from onStateChange, reports the alert-disabled event. A failure reads csEvent
		// without a null check.
		if (success && action == Enums.Action.Delete)
		{
			deleteNotificationFromList(item);

			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_WIZARD_DELETE_ALERT);
		}
		else if (success == true)
		{
			AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_LIST_ALERTDISABLED);
		}
		else
		{
			buildRetryDialogForCsReason(csEvent.csStatus);
		}
	}

	@Override
	public void onLocationsReceived(List<LocationEntity> locations)
	{
		DialogHelper.dismissDialog(1);
		// A null list is treated as empty. Home and work rows are still built, and the preference
		// update at the end of bindNotificationsToPlaces still runs.
		bindNotificationsToPlaces(locations == null ? new ArrayList<LocationEntity>() : locations);
	}

	@Override
	public void onError(List<LocationEntity> locations, CsStatus csStatus)
	{
		DialogHelper.dismissDialog(1);

		// Existing rows are kept on error; the list is rebuilt only when nothing is shown yet.
		if (notificationsList.getChildCount() == 0) bindNotificationsToPlaces(null);
		buildRetryDialogForCsReason(csStatus);
	}

	@Override
	public void onGetNotificationsByCustomRouteComplete(List<PreTripNotification> items, CsEvent csEvent, boolean success)
	{

	}

	@Override
	public void onGetAllNotificationsWithCustomRoutesComplete(List<CustomRoute> items, CsEvent csEvent, boolean success)
	{
		if (success)
		{
			customRoutesWithnotification = items;
			// Locations are requested only after the routes are cached, because
			// bindNotificationsToPlaces matches against that cache.
			LocationsManagerAdapter.getInstance(this).requestLocationsServerSynched(this);
		}
		else
		{
			if (notificationsList.getChildCount() == 0) bindNotificationsToPlaces(null);

			DialogHelper.dismissDialog(1);
			buildRetryDialogForCsReason(csEvent.csStatus);
		}
	}

	/**
	 * "Try again" reruns the whole fetch through getLatestData. "Done" closes the activity. A null
	 * status is shown as a network error.
	 */
	private void buildRetryDialogForCsReason(CsStatus csStatus)
	{
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				getLatestData();
				dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		};

		String okBtnText = getString(R.string.button_text_try_again);
		String cancelBtnText = getString(R.string.button_text_done);

		DialogHelper.showDialogForCsReason(this, okBtnText, okListener, cancelBtnText, cancelListener, csStatus == null ? CsStatus.CsReason.NetworkError : csStatus.csReason);
	}

	private void bindNotificationsToPlaces(List<LocationEntity> locationsEntity)
	{
		// Each bind rebuilds every row from scratch.
		notificationsList.removeAllViews();

		hasDepartureAlerts = false;

		// Home and work are mandatory views.
		parseNotificationByCustomRoutesAndLocation(LocationsManagerAdapter.getInstance(this).getHomeLocationEntity(),
			Enums.PlaceType.Home);
		parseNotificationByCustomRoutesAndLocation(LocationsManagerAdapter.getInstance(this).getWorkLocationEntity(),
			Enums.PlaceType.Work);

		// A null list returns here, before the preference update, so the alerts under home and
		// work do not set it on this path.
		if (locationsEntity == null) return;

		for (LocationEntity enity : locationsEntity)
		{
			parseNotificationByCustomRoutesAndLocation(enity, Enums.PlaceType.Other);
		}

		// The preference is only ever set to true here, never cleared.
		if(hasDepartureAlerts)
		{
			UserPreferences.setHasDepartureAlerts(true);
		}
	}

	private void setNotificationByLocationEntity(LocationEntity locationEntity, PreTripNotification notification,
		CustomRoute fromCustomRoute, Enums.PlaceType placeType)
	{
		// A row with no notification or no route keeps its empty placeholder state.
		PreTripNotificationView newNotificationElement = new PreTripNotificationView(this,this);
		newNotificationElement.setLocationEntityInfo(locationEntity, placeType);

		if (notification != null && fromCustomRoute != null)
		{
			newNotificationElement.setNotificationInfo(fromCustomRoute, notification);
			hasDepartureAlerts = true;
		}

		notificationsList.addView(newNotificationElement);
	}

	private void parseNotificationByCustomRoutesAndLocation(LocationEntity locationEntity,
		Enums.PlaceType placeType)
	{
		// A missing place, such as an unset home, still gets an empty row of the requested place
		// type.
		if (locationEntity == null)
		{
			setNotificationByLocationEntity(locationEntity, null, null, placeType);
			return;
		}

		ArrayList<CustomRoute> routesPerLocation = getCustomRoutesByLocation(locationEntity.getLocationId());

		if (routesPerLocation == null || routesPerLocation.isEmpty())
		{
			setNotificationByLocationEntity(locationEntity, null, null, placeType);
		}
		else
		{
			boolean needToAddEmptyView = true;

			for (CustomRoute route : routesPerLocation)
			{
				// Routes without alerts add no rows.
				if (route.getAlerts() == null || route.getAlerts().isEmpty()) continue;

				for (PreTripNotification alert : route.getAlerts())
				{
					// Alert rows take the entity's own place type, not the placeType argument. For
					// example, a home place with two routes, one holding two alerts and one
					// holding none, yields two rows.
					setNotificationByLocationEntity(locationEntity, alert, route, locationEntity.getPlaceType());
					needToAddEmptyView = false;
				}
			}

			// Ensures a place whose routes all lack alerts still shows one empty row.
			if (needToAddEmptyView) setNotificationByLocationEntity(locationEntity, null, null, placeType);
		}
	}

	/**
	 * Returns every cached route whose end point has the given location id. The result is empty,
	 * never null, when nothing matches or the cache is unset.
	 */
	private ArrayList<CustomRoute> getCustomRoutesByLocation(int endPointLocationId)
	{
		ArrayList<CustomRoute> routes = new ArrayList<>();

		if (customRoutesWithnotification == null) return routes;

		for (CustomRoute entry : customRoutesWithnotification)
		{
			if (entry.getEndPoint().getLocationID() == endPointLocationId)
			{
				routes.add(entry);
			}
		}

		return routes;
	}

	/**
	 * Returns null when the place has no routes. Otherwise it returns a new list holding the
	 * alerts of all its routes, so removing items from it leaves the cache untouched.
	 */
	private ArrayList<PreTripNotification> getNotificationsByLocationId(int endPointLocationId)
	{
		ArrayList<CustomRoute> routes = getCustomRoutesByLocation(endPointLocationId);

		if (routes == null || routes.isEmpty()) return null;

		ArrayList<PreTripNotification> result = new ArrayList<>();
		for (CustomRoute currentItem : routes)
		{
			if (currentItem.getAlerts() != null && !currentItem.getAlerts().isEmpty())
			{
				result.addAll(currentItem.getAlerts());
			}
		}

		return result;
	}

	private void bindNotificationByLocationEntity(LocationEntity locationEntityInfo, CustomRoute fromCustomRoute,
		PreTripNotification preTripNotification)
	{
		// Without both a place and an alert there is nothing to bind.
		if (locationEntityInfo == null || preTripNotification == null) return;

		// The cache is updated before the rows so a later delete can find this alert. customRoute
		// must be non-null with a numeric CRID.
		addNotificationInternally(fromCustomRoute, preTripNotification);

		// The first row whose place id matches decides where the alert goes.
		for (int i = 0; i < notificationsList.getChildCount(); i++)
		{
			PreTripNotificationView childView = (PreTripNotificationView) notificationsList.getChildAt(i);
			if (childView.getLocationEntity() != null
				&& childView.getLocationEntity().getLocationId() == locationEntityInfo.getLocationId())
			{
				// if it's empty view -> set the notification information in the place empty view
				if (TextUtils.isEmpty(childView.getPreTripNotificationItem().getAlertId()))
				{
					childView.setNotificationInfo(fromCustomRoute, preTripNotification);
				}
				else
				{
					// Inserted directly after the first row of the same place, so the place's rows
					// stay together.
					PreTripNotificationView newNotificationElement = new PreTripNotificationView(this,this);
					newNotificationElement.setLocationEntityInfo(locationEntityInfo,
						locationEntityInfo.getPlaceType());
					if (preTripNotification != null && fromCustomRoute != null)
					{
						newNotificationElement.setNotificationInfo(fromCustomRoute, preTripNotification);
					}
					notificationsList.addView(newNotificationElement, i + 1);
				}
				
				// Only the first matching row is handled, so the new alert appears exactly once.
				return;
			}
		}

		// No row exists for this place yet, so locations are fetched again and the whole list is
		// rebuilt.
		LocationsManagerAdapter.getInstance(this).requestLocationsServerSynched(this);
	}

	/**
	 * Compares the CRID string with the decimal form of the id, ignoring case, and returns the
	 * first match or null.
	 */
	private CustomRoute getCustomRoutesByCustomRouteId(long customRouteId)
	{
		if (customRoutesWithnotification == null) return null;

		String crid = String.valueOf(customRouteId);

		for (CustomRoute currentItem : customRoutesWithnotification)
		{
			if (currentItem.getCRID().equalsIgnoreCase(crid))
			{
				return currentItem;
			}
		}

		return null;
	}

	/**
	 * Finds the first row showing the deleted alert, then either removes that row or turns it into
	 * an empty row, depending on whether the place has other alerts.
	 */
	private void deleteNotificationFromList(PreTripNotification notificationItemToDelete)
	{
		PreTripNotificationView notificationView = null;

		for (int i = 0; i < notificationsList.getChildCount(); i++)
		{
			notificationView = (PreTripNotificationView) notificationsList.getChildAt(i);
			PreTripNotification currentNotificationItem = notificationView.getPreTripNotificationItem();

			if (currentNotificationItem != null
				&& notificationItemToDelete.getAlertId().equalsIgnoreCase(currentNotificationItem.getAlertId()))
			{
				// Get all the notification in the location entity.
				ArrayList<PreTripNotification> notifications = getNotificationsByLocationId(notificationView
					.getLocationEntity().getLocationId());
				// Counts down so each removal does not shift entries not yet visited. For example,
				// if the place holds alerts a and b and a is deleted, b remains, so the row is
				// removed; if it held only a, nothing remains and the row becomes empty.
				for (int j = notifications == null ? -1 : notifications.size() - 1; j >= 0; j--)
				{
					if (notifications.get(j) != null
						&& notificationItemToDelete.getAlertId().equalsIgnoreCase(notifications.get(j).getAlertId()))
					{
						notifications.remove(j);
					}
				}

				// If there are other notifications in the location entity -> remove this one from list.
				// If there are not other notification in the location entity -> place the notification as empty.
				if (notifications != null && !notifications.isEmpty())
				{
					notificationsList.removeView(notificationView);

					// The cached route is found through the route id of the alert shown in the
					// row, and the deleted alert is dropped from that route's list.
					CustomRoute cRoute = getCustomRoutesByCustomRouteId(currentNotificationItem.getRouteId());
					if (cRoute != null && cRoute.getAlerts() != null && !cRoute.getAlerts().isEmpty())
					{
						for (PreTripNotification notification : cRoute.getAlerts())
						{
							if (notification != null
								&& notificationItemToDelete.getAlertId().equalsIgnoreCase(notification.getAlertId()))
							{
								// Stops right after removing the item, so the loop never continues
								// over the changed list.
								cRoute.getAlerts().remove(notification);
								break;
							}
						}
					}
				}
				else
				{
					// The last alert of a place keeps its row as an empty placeholder, so the
					// place stays visible.
					notificationView.setEmptyView();
				}

				break;
			}
		}
	}

	/**
	 * Merges a new alert into the cache. A cached route with the same CRID gets the alert
	 * appended; otherwise the incoming route itself is cached with the alert. Long.parseLong
	 * throws for a CRID that is not numeric.
	 */
	private void addNotificationInternally(CustomRoute customRoute, PreTripNotification preTripNotification)
	{
		// Add notification to internally list.
		CustomRoute localCustomRoute = getCustomRoutesByCustomRouteId(Long.parseLong(customRoute.getCRID()));
		if (localCustomRoute == null)
		{
			if (customRoute.getAlerts() == null) customRoute.setAlerts(new ArrayList<PreTripNotification>());
			customRoute.getAlerts().add(preTripNotification);
			// The cache must already be set by a successful fetch, since it is added to without a
			// null check.
			customRoutesWithnotification.add(customRoute);
		}
		else
		{
			if (localCustomRoute.getAlerts() == null)
				localCustomRoute.setAlerts((new ArrayList<PreTripNotification>()));
			localCustomRoute.getAlerts().add(preTripNotification);
		}
	}
}
