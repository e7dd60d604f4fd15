/*
 * Callbacks that a screen implements to act on pre-trip alerts: add, edit, change the time, delete
 * and change state. EditNotificationPopup calls onEditNotificationTime and onDelete from its two
 * menu buttons.
 */
package com.jalteren.lib.push.pretrip.notification;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.util.Enums;

public interface IPretripNotificationActionListener
{
	public void onAdd(LocationEntity locationEntity, Enums.PlaceType placeType, PreTripNotification notificationItem);

	public void onEdit(LocationEntity locationEntity, PreTripNotification notificationItem);

	public void onEditNotificationTime(LocationEntity locationEntity, PreTripNotification notificationItem);

	public void onDelete(PreTripNotification notificationItem);

	public void onStateChange(PreTripNotification notificationItem);
}
