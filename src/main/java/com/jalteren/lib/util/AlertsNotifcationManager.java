/*
 * Builds and posts the app's system notifications: an ongoing status notification for the alert
 * service, per-incident alerts, pre-trip departure alerts and marketing messages. The last three
 * start from getJalterenNotification, which sets auto-cancel, lights, a raw sound resource,
 * ticker, icon and time. recoverBuilder then adds a title, text and a PendingIntent around an
 * IntentFactory.generateMapIntent intent, and the result is posted. For incident and pre-trip
 * alerts the notification id also serves as the PendingIntent request code. removeAlert cancels
 * one entry by id and clearAll cancels all of them.
 */
package com.jalteren.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.SettingsActivity;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.samsung.gear.GearDepartureAlertProvider;
import com.jalteren.lib.view.preferences.NotificationAlertsPreferencesActivity;

public class AlertsNotifcationManager {
	public static Notification getAlertServiceNotification(Context context) {
		
		// The tap reopens the landing activity named by UserPreferences; CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance on top instead of stacking a new one.
		Intent i = new Intent();
		i.setClassName(context, UserPreferences.getLandingPage());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, i, 0);
		
		// The action opens a built back stack with the landing page at the bottom, then
		// SettingsActivity, then NotificationAlertsPreferencesActivity on top, so Back from the
		// preferences screen returns through settings to the landing page.
		TaskStackBuilder tackStackBuilder = TaskStackBuilder.create(context);
		tackStackBuilder.addNextIntent(i);		
        // Command to switch to Settings Activity.
		tackStackBuilder.addNextIntent(new Intent(context, SettingsActivity.class));	
		tackStackBuilder.addNextIntent(new Intent(context, NotificationAlertsPreferencesActivity.class));
		PendingIntent pendingSettingsIntent = tackStackBuilder.getPendingIntent(0, 0);
		
		// Ongoing and not auto-cancelled, so the entry stays in the shade while the service runs;
		// the turn-off action opens the preferences screen.
		Notification notification = new NotificationCompat.Builder(context.getApplicationContext())
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.alert_service_notification_running))
			.setSmallIcon(R.drawable.app_icon)
			.setContentIntent(pi)
			.setAutoCancel(false)
			.setOngoing(true)
			.addAction(R.drawable.gear, context.getString(R.string.alert_service_notification_action_turn_off), 
					pendingSettingsIntent)
			.setPriority(Notification.PRIORITY_MAX)
			.build();
		
		return notification;
	}
	
	public static void clearAll(Context context){
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null){
			manager.cancelAll();
		}
		
	}
	
	public static void generateIncidentMessageNotification(Context context, IncidentObject item) {
		String eventName = item.getTitle(context.getResources());
		Notification notificationitem = getJalterenNotification(context, eventName);

		Intent generatedIntent = generateAlertIntent(item, context);
		// item.id is both the request code and the notification id. Each incident gets its own
		// entry, and posting the same id replaces it. FLAG_UPDATE_CURRENT refreshes the extras of
		// an existing PendingIntent for that id.
		PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, item.id,
				generatedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationitem = Notification.Builder.recoverBuilder(context, notificationitem).setSmallIcon(notificationitem.icon)
				.setContentTitle(eventName).setContentText(item.getDescription(context.getResources())).setContentIntent(pendingSettingsIntent).build();

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(item.id, notificationitem);
	}

	public static void generatePretripNotification(Context context, String eventName, String eventDescription,String gearAlert, String name, String id, int alerId, long timeStamp) {
		Notification notificationitem = getJalterenNotification(context, eventName);

		
		
		Intent generatedIntent = IntentFactory.generateMapIntent(context, false);
		generatedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// These extras carry the alert id, route id and timestamp to whatever handles the map
		// intent; FLAG_UPDATE_CURRENT under request code alerId replaces them when the same alert
		// is posted again.
		generatedIntent.putExtra("jalteren_pre_trip_notification", true);
		generatedIntent.putExtra("jalteren_pre_trip_notification_alert_id", alerId);
		generatedIntent.putExtra("jalteren_pre_trip_notification_route_id", id);
		generatedIntent.putExtra("jalteren_pre_trip_notification_time_stamp", timeStamp);
		
		PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, alerId,
				generatedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationitem = Notification.Builder.recoverBuilder(context, notificationitem).setSmallIcon(notificationitem.icon)
				.setContentTitle(eventName).setContentText(eventDescription).setContentIntent(pendingSettingsIntent).build();

		
		notify(context, alerId, notificationitem);
		
		// After the phone notification is posted, the same alert data, with the name and gearAlert
		// text, is passed to GearDepartureAlertProvider and built there.
		GearDepartureAlertProvider builder =
				new GearDepartureAlertProvider(context, 
						name, 
						eventName, 
						gearAlert,
						id, alerId);
		
		builder.build();
	}
	
	public static void generateMarketingNotification(Context context, String eventName, String eventDescription) {
		Notification notificationitem = getJalterenNotification(context, eventName);

		
		
		Intent generatedIntent = IntentFactory.generateMapIntent(context, false);
		generatedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Truncating the millisecond clock to an int gives a new id on each call, so successive
		// marketing messages normally get separate entries. FLAG_CANCEL_CURRENT drops any older
		// PendingIntent that has the same code.
		int id = (int) System.currentTimeMillis();
		PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, id,
				generatedIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notificationitem = Notification.Builder.recoverBuilder(context, notificationitem).setSmallIcon(notificationitem.icon)
				.setContentTitle(eventName).setContentText(eventDescription).setContentIntent(pendingSettingsIntent).build();
		
		notify(context, id, notificationitem);
	}

	public static void removeAlert(Context context, int id) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);		
		if(manager != null){
			manager.cancel(id);
		}
	}
	
	/**
	 * Used by the pre-trip and marketing paths; does nothing if the notification service is
	 * unavailable.
	 */
	public static void notify(Context context, int id, Notification notificationitem) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null){
			manager.notify(id, notificationitem);
		}
	}
	
	/**
	 * The boolean extra marks the intent as an incident alert, and writeToIntent adds the
	 * incident's own data for the receiving screen to read back.
	 */
	private static Intent generateAlertIntent(IncidentObject item, Context context) {
		Intent generatedIntent = IntentFactory.generateMapIntent(context, false);
		generatedIntent.putExtra("jalteren_notification_alert", true);
		item.writeToIntent(generatedIntent);
		
		return generatedIntent;
	}

	private static Uri getSoundUri(Context context) {		
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.accidentalert);
	}

	private static Notification getJalterenNotification(Context context, String eventName) {
		Notification item = new Notification();

		// FLAG_AUTO_CANCEL removes the entry when it is tapped; FLAG_SHOW_LIGHTS turns on the LED
		// colour and blink timing set below.
		item.flags |= Notification.FLAG_AUTO_CANCEL;
		item.flags |= Notification.FLAG_SHOW_LIGHTS;
		item.sound = getSoundUri(context);
		item.ledARGB = 0x16032240;
		item.ledOnMS = 300; // 0.3 seconds
		item.ledOffMS = 3000; // 3 seconds

		item.tickerText = eventName;
		item.icon = R.drawable.app_icon;
		// Stamped with the current time, which the shade shows and uses for ordering.
		item.when = System.currentTimeMillis();
		return item;
	}
}
