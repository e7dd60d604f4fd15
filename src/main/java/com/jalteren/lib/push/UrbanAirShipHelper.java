/*
 * Wraps the Urban Airship setup, the id lookups and the tag publishing. takeOff() must run first
 * because the other methods use PushManager.shared().
 */
package com.jalteren.lib.push;

import android.app.Application;
import android.content.Context;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.Utility;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class UrbanAirShipHelper
{

    /**
     * Registers UrbanAirshipBroadcastReceiver to receive push intents, which it hands to
     * UrbainAirshipService. A null notification builder is set here.
     */
    public static void takeOff(Application app)
	{
		UAirship.takeOff(app);
		PushManager.shared().setIntentReceiver(UrbanAirshipBroadcastReceiver.class);
		PushManager.enablePush();
		PushManager.shared().setNotificationBuilder(null);
	}
	
	/**
	 * The argument is ignored; the method returns the current APID, which may be empty before
	 * registration.
	 */
	public static String requestRegistrationId(String pushNotificationId)
	{    
		String appid = PushManager.shared().getAPID();
		
		return appid;
	}
	
	
	public static String getGmcId()
    {       
        return PushManager.shared().getGcmId();
    }
	
	/**
	 * Collects one tag per user attribute and sends the whole set with setTags(). The install-week
	 * tag is added only when a first-launch timestamp above 0 is stored.
	 */
	public static void buildTags(Context context)
	{		
		HashSet<String> tags = new HashSet<String>();
		String tag;
		
		// Only this formatter's calendar is used, for week rules, through formatWeek(); its
		// pattern is never applied.
		SimpleDateFormat dt = new SimpleDateFormat("yyyyw");		
		
		long firstLaunch = UserPreferences.getFirstLaunchTimeStamp();
				
		if(firstLaunch > 0)
		{
			tag = "INSTALLDATE_" + formatWeek(dt, new Date(firstLaunch));
			tags.add(tag);
			JalterenDebug.LogD(tag);
		}
		
		tag = "VERSION_" + Utility.getAppVersion(context);
		tags.add(tag);
		JalterenDebug.LogD(tag);
		
		tag = "REGISTERED_" + (UserPreferences.isRegistrationCompleted() ? "YES" : "NO");
		tags.add(tag);
		JalterenDebug.LogD(tag);
				
		tag = "PREMIUM_" + (BillingManager.hasPremiumSubscription() ? "YES" : "NO");
		tags.add(tag);
		JalterenDebug.LogD(tag);
		
		tag = "LANGUAGE_" + Locale.getDefault().getLanguage();
		tags.add(tag);
		JalterenDebug.LogD(tag);
		
		tag = "DEPARTUREALERTS_" + (UserPreferences.hasDepartureAlerts() ? "YES" : "NO");
        tags.add(tag);
        JalterenDebug.LogD(tag);
        
        tag = "SAVEDPLACES_" + (UserPreferences.hasPlaces() ? "YES" : "NO");
        tags.add(tag);
        JalterenDebug.LogD(tag);
        
        tag = "DYNAMICALERTS_" + (UserPreferences.getShowTrafficAlertsFlag() ? "YES" : "NO");
        tags.add(tag);
        JalterenDebug.LogD(tag);
        
        // Last updated
        tag = "LASTUPDATED_" + formatWeek(dt, Calendar.getInstance().getTime());
        tags.add(tag);
        JalterenDebug.LogD(tag);
        
		PushManager.shared().setTags(tags);
	}
	
	/**
	 * Joins the year and the week number without padding, and moves the year so it matches the
	 * week. A late-December day counted as week 1 takes the next year, and an early-January day in
	 * week 52 or 53 takes the previous one. For example, year Y and week 5 give "Y5".
	 */
	private static String formatWeek(SimpleDateFormat dt, Date date)
	{
		Calendar cal = (Calendar) dt.getCalendar().clone();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		if(week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER)
			year++;
		else if(week >= 52 && cal.get(Calendar.MONTH) == Calendar.JANUARY)
			year--;
		return String.valueOf(year) + week;
	}
}
