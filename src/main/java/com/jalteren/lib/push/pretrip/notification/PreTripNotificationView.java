/*
 * A list row for one place's pre-trip notification that switches between an "add" message and a
 * bound notification with an enable switch. setLocationEntityInfo sets the place and title and
 * resets the row to the empty view; setNotificationInfo then shows a notification. Clicking the
 * add text calls onAdd and clicking the notification container calls onEdit, and both pass
 * currentEntity, so setLocationEntityInfo should run first. Toggling the switch updates the held
 * notification's enabled flag and reports it through onStateChange.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.Enums;

import java.util.Locale;

public class PreTripNotificationView extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private TextView customRouteText;
	private TextView notificationText;
	private TextView notificationTitle;
	private TextView defaultText;

	private CompoundButton enableButton;

	private LocationEntity currentEntity;
	private Enums.PlaceType placeType;
	
	/**
	 * Replaced by a fresh notification in setEmptyView and by the supplied object in
	 * setNotificationInfo. The switch changes whichever object is held at the time.
	 */
	private PreTripNotification notificationItem;
	private IPretripNotificationActionListener callback;
	
	private View notificationContainer;
	private View defaultMessageContainer;
	
	public PreTripNotificationView(Context context, IPretripNotificationActionListener actionListener)
	{
		super(context);
		
		notificationItem = new PreTripNotification();
		callback = actionListener;
		initializeControls();
	}

	@Override
	public void onClick(View v)
	{
		int controlID = v.getId();
		// default_text gets this listener only in setEmptyView; the container gets it in
		// initializeControls.
		if (controlID == R.id.default_text)
		{
			callback.onAdd(currentEntity, placeType, notificationItem);
		}
		else if (controlID == R.id.notification_container)
		{
			callback.onEdit(currentEntity, notificationItem);
		}
	}

	public LocationEntity getLocationEntity()
	{
		return currentEntity;
	}
	
	public PreTripNotification getPreTripNotificationItem()
	{
		return notificationItem;
	}
	
	private void initializeControls()
	{
		inflate(getContext(), R.layout.view_notification_item, this);
		notificationText = (TextView)findViewById(R.id.notification_text);
		notificationTitle = (TextView)findViewById(R.id.notification_title);
		customRouteText = (TextView)findViewById(R.id.custom_route_name);
		defaultText = (TextView)findViewById(R.id.default_text);
		// No checked-change listener is attached here. bindView attaches it, so the switch reports
		// nothing until a notification is bound.
		enableButton = (CompoundButton)findViewById(R.id.notification_enable_button);
		defaultMessageContainer = findViewById(R.id.message_container);
		notificationContainer = findViewById(R.id.notification_container);
		notificationContainer.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		notificationItem.setEnabled(isChecked);
		callback.onStateChange(notificationItem);
	}
	
	public void setLocationEntityInfo(LocationEntity current, Enums.PlaceType pType)
	{
		currentEntity = current;
		placeType = pType;
		
		// Other places use their own name through setTitle, which uppercases the text. Home and
		// Work use a localized label and are not uppercased.
		if(placeType == Enums.PlaceType.Other)
		{
			setTitle(currentEntity.getLocationName());
		}
		else
		{	
			String locationName = pType == Enums.PlaceType.Home ? getContext().getString(R.string.home) : getContext().getString(R.string.work);
			notificationTitle.setText(getContext().getString(R.string.notification_name_format, locationName));
		}
		
		// This discards any notification bound earlier, so setNotificationInfo must follow to show
		// one.
		setEmptyView();
	}

	public void setNotificationInfo(CustomRoute customRoute, PreTripNotification notification)
	{
		setNotificationInfo(notification);
		
		// Only this overload writes the route text; the one-argument overload leaves
		// customRouteText as it was last set.
		customRouteText.setText(getContext().getString(R.string.pre_trip_notification_via_custom_route_format, customRoute.getName()));
	}
	
	public void setNotificationInfo(PreTripNotification notification)
	{
		notificationItem = notification;

		defaultMessageContainer.setVisibility(View.GONE);
		notificationContainer.setVisibility(View.VISIBLE);
		
		bindView();
	}
	
	public void setTitle(String title)
	{
		// The whole formatted string is uppercased in the default locale, not only the title.
		String titleUC = getContext().getString(R.string.notification_name_format, title).toUpperCase(Locale.getDefault());
		notificationTitle.setText(titleUC);
	}
	
	public void setEmptyView()
	{
		defaultMessageContainer.setVisibility(View.VISIBLE);
		notificationContainer.setVisibility(View.GONE);
		// The text depends on registration, but a click calls onAdd either way.
		defaultText.setText(UserPreferences.isUserRegistered() ? R.string.pre_trip_add_notification : R.string.add_notification_unregistered);
		defaultText.setOnClickListener(this);
		notificationItem = new PreTripNotification();
	}
	
	private void bindView()
	{
		notificationText.setText(notificationItem.buildAlertDisplayName(getContext()));
		enableButton.setOnCheckedChangeListener(null); // remove onCheckedChangeListener to prevent reset in notificationItem value
		enableButton.setChecked(notificationItem.isEnabled());
		enableButton.setOnCheckedChangeListener(this);
	}
}
