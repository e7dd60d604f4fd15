/*
 * Background service that registers the device's push identifiers with the server and turns
 * incoming push messages into notifications. UrbanAirshipBroadcastReceiver forwards every intent
 * here. The register action gathers the APID, the GCM id and the auth token, then runs
 * ChannelTokenRegisterOperation. RegisterChannelCallback records the outcome, and scheduleRetry()
 * retries when data is missing or the request fails. registerRetryCounter, pendingRegistration and
 * the stored last registration are shared between these paths, guarded by the service's monitor.
 * The push action chooses between a departure alert and a marketing notification.
 */
package com.jalteren.lib.push;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.AlertsNotifcationManager;
import com.jalteren.lib.util.JSONUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class UrbainAirshipService extends IntentService
{
    public static final String INTENT_REGISTER_TOKEN = "com.jalteren.lib.push.REGISTER_CHANNEL";
    /**
     * Extra that carries the push message's JSON payload.
     */
    private static final String INTENT_EXTRA_PUSH_INFO = "acme";

    private static final String PUSH_INFO_KEY_TYPE = "type";
    
    private static final String PUSH_INFO_KEY_ALERT_ID = "id";
    private static final String PUSH_INFO_KEY_ROUTE_NAME = "routeName";
    private static final String PUSH_INFO_KEY_ROUTE_ID = "rtid";
    
    private static final String PUSH_INFO_KEY_ROUTE_QUALITY = "routeQuality";
    private static final String PUSH_INFO_KEY_ROUTE_DELAY = "delay";
    private static final String PUSH_INFO_KEY_ROUTE_TRAVEL_TIME = "travelTime";
    private static final String PUSH_INFO_KEY_ROUTE_INCIDENTS = "incidents";
    private static final String PUSH_INFO_KEY_TITLE = "title";

    /**
     * A chain of attempts posts at most this many retries, each RETRY_TIME_OUT milliseconds (30 s)
     * after the previous one.
     */
    private static final int MAX_RETRY_TIME = 10;
    private static final int RETRY_TIME_OUT = 30000;

    /**
     * Constructed with no Looper argument, so it binds to the thread that creates the service.
     * Retries and results therefore arrive there rather than on the IntentService worker thread.
     */
    private RegisterChannelCallback registerChannelCallback = new RegisterChannelCallback();
    
    private Runnable retryRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                registerToken();
            }
        };

    private volatile int registerRetryCounter;

    /**
     * The auth token and push ids of the last request sent; stored as registered once the server
     * accepts them.
     */
    private String pendingRegistration;

    // Creates an IntentService. 
    public UrbainAirshipService()
    {
        super("ChannelRegisterService");
    }

    /**
     * Creates and run IntentServce
     * 
     * @param context Callers context
     * @param intent Intent for service
     */
    public static void runIntentInService(Context context, Intent intent)
    {
        // Reuses the incoming intent with its action and extras, changing only the target to this
        // service.
        intent.setClassName(context, UrbainAirshipService.class.getCanonicalName());
        context.startService(intent);

    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        // The register action must match exactly; the push-received action is compared ignoring
        // case.
        if (intent.getAction().equals(INTENT_REGISTER_TOKEN))
        {
            registerToken();
        }
        else if (intent.getAction().equalsIgnoreCase("com.urbanairship.push.PUSH_RECEIVED"))
        {
            String data = intent.getStringExtra(INTENT_EXTRA_PUSH_INFO);
            String alertText = intent.getStringExtra("com.urbanairship.push.ALERT");
            String header = intent.getStringExtra(PUSH_INFO_KEY_TITLE);
            // A payload plus alert text means a departure alert; a title plus alert text means a
            // marketing notification; anything else is only logged.
            if(!TextUtils.isEmpty(data) && !TextUtils.isEmpty(alertText))
            {
                parseDepartureAlertMessage(this, data, alertText);
            }
            else if(!TextUtils.isEmpty(header) && !TextUtils.isEmpty(alertText))
            {
                AlertsNotifcationManager.generateMarketingNotification(this.getApplicationContext(), header, alertText);
            }
            else
            {
                JalterenDebug.LogD("Unknown message from push server");
            }
        }
    }

    /**
     * Runs both from onHandleIntent() and from retryRunnable. The lock is the service instance,
     * which RegisterChannelCallback also takes, so a send and a result never interleave.
     */
    private final synchronized void registerToken()
    {
        String appid = UrbanAirShipHelper.requestRegistrationId(null);
        String gmcId = UrbanAirShipHelper.getGmcId();
       
        // All three values are required. If any is empty, nothing is sent and a retry is queued.
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(gmcId) || TextUtils.isEmpty(CsDataStore.getInstance().getMOSIAuthToken()))
        {
            this.scheduleRetry();
        }
        else
        {
            // Registers only when the auth token, the APID or the GCM id differs from the last ones
            // registered. They are stored once the server accepts them and reset to null on failure,
            // so the next attempt sends again.
            String registration = CsDataStore.getInstance().getMOSIAuthToken() + " " + appid + " " + gmcId;
            if(!TextUtils.equals(UserPreferences.getLastRegisteredPushToken(), registration))
            {
                pendingRegistration = registration;
                
                // A new operation is created for each attempt, and its handler is set before
                // execute() so the result reaches the callback.
                ChannelTokenRegisterOperation registerChannel = new ChannelTokenRegisterOperation();
    
                registerChannel.setHandler(this.registerChannelCallback);
    
                // Start operation
                registerChannel.execute(ChannelTokenRegisterOperation.buildRequest(appid, gmcId));
            }
        }
    }

    /**
     * Schedule register retry
     */
    private final synchronized void scheduleRetry()
    {
        // Calls 1 to 10 each raise the counter and post one retry. removeCallbacks() keeps at most
        // one pending. On the 11th call, the counter is already 10, so it resets to 0 and nothing
        // is posted; the chain stops, and a later call starts a new one.
        if (registerRetryCounter >= MAX_RETRY_TIME )
        {
            registerRetryCounter = 0;
        }
        else
        {
            registerRetryCounter++;

            JalterenDebug.LogD("Register retry scheduled in 30 second, retry number: " + registerRetryCounter);
            registerChannelCallback.removeCallbacks(retryRunnable);
            registerChannelCallback.postDelayed(retryRunnable, RETRY_TIME_OUT);
        }
    }

    @SuppressLint("HandlerLeak")
    private final class RegisterChannelCallback extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            synchronized (UrbainAirshipService.this)
            {
            // A non-empty String is treated as success. The pending string becomes the stored
            // registration, and the counter resets.
            if(msg.obj != null && msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj))
            {
                //parameters were successfully registered on the server
                
                registerRetryCounter = 0;
                UserPreferences.setLastRegisteredPushToken(pendingRegistration);
                JalterenDebug.LogD("Success register channel : " + UrbanAirShipHelper.requestRegistrationId(null));
            }
            else
            {
                // Clearing the stored value makes the next attempt send even when the ids are
                // unchanged.
                UserPreferences.setLastRegisteredPushToken(null);                
                scheduleRetry();
                JalterenDebug.LogD("Fail to register channel");
            }
            }
        }
    }
    
    /**
     * turns response code into human readable string
     * @param applicationContext
     * @param routeQuality
     * @return
     */
    public String getRouteQuality(Context applicationContext, int routeQuality) {
        // Maps quality codes 0–3 and 255 to text. Any other code falls back to the stop-and-go
        // text; for example, 2 gives moderate and 7 gives stop-and-go.
        int messageID;
        switch(routeQuality){
            case 0:
                messageID = R.string.route_quality_stop_go;                
                break;
            case 1:messageID = R.string.route_quality_heavy;
                break;
            case 2:messageID = R.string.route_quality_moderate;
                break;
            case 3:messageID = R.string.route_quality_free_flow;
                break;
            case 255:messageID = R.string.route_quality_close;
                break;
            default:messageID = R.string.route_quality_stop_go;
                break;
        }
        return applicationContext.getString(messageID);
    }
    /**
     * Builds the texts from the payload. If the JSON cannot be parsed, it only logs. A negative
     * travel time selects the no-route texts. Otherwise the texts show travel time, delay, quality
     * and incidents, with a negative delay clamped to 0 (-5 shows as 0). Only type 0 produces a
     * notification and a broadcast.
     */
    private void parseDepartureAlertMessage(Context context, String acme, String alertText)
    {
        // Create notification
        // parse push message JSON data
        JSONObject jorse = JSONUtils.parseString(acme);
        
        if (jorse == null)
        {
            JalterenDebug.LogE("Failed to create notification, response object: " + acme);
        }
        else
        {
            int type =  JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_TYPE);
            int id = JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_ALERT_ID);
            // now pick out each of the notification items
            String routeName = JSONUtils.getStringValue(jorse, PUSH_INFO_KEY_ROUTE_NAME);
            String routeId = JSONUtils.getStringValue(jorse, PUSH_INFO_KEY_ROUTE_ID);
            String header = "";
            String bodyText = "";
            String gearDesc = "";
            // A single timestamp is taken so that the notification and the foreground broadcast
            // carry the same value.
            Calendar currentCal = Calendar.getInstance(TimeZone.getDefault());
            long timeStamp = currentCal.getTimeInMillis();
            int travelTime = JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_ROUTE_TRAVEL_TIME);
            if(travelTime < 0)
            {
                header = context.getString(R.string.pretripnotification_noroute_message);
                bodyText = String.format(context.getString(R.string.pre_trip_notification_route_title), routeName);
                gearDesc = bodyText;
            }
            else
            {         
                int quality = JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_ROUTE_QUALITY);
                int incidents = JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_ROUTE_INCIDENTS);// could be 0
                int delay = JSONUtils.getIntValue(jorse, PUSH_INFO_KEY_ROUTE_DELAY);
                //do not show negative delay to user
                delay = Math.max(delay, 0);
                header = String.format(context.getString(R.string.pre_trip_notification_tray_title), travelTime, routeName);
                bodyText = String.format(context.getString(R.string.pre_trip_notification_tray_description), delay, getRouteQuality(context, quality), incidents);
                gearDesc = String.format(context.getString(R.string.pre_trip_notification_gear_description), delay, getRouteQuality(context, quality), incidents);
            }
            
            if(type == 0)
            {
                AlertsNotifcationManager.generatePretripNotification(context.getApplicationContext(), header, bodyText, gearDesc, routeName, routeId, id, timeStamp);
                
                // make pretrip alert report to foreground as well, 
                LocalBroadcastManager notificationMgr = LocalBroadcastManager.getInstance(context.getApplicationContext());
                // The broadcast stays inside the app, so a visible screen can react to the same
                // alert.
                notificationMgr.sendBroadcast(generateForegroundNotificationIntent(id, routeId, timeStamp));
            }
        }
    }

    /**
     * The action name doubles as a boolean marker extra; the alert id, the route id and the
     * timestamp go alongside it.
     */
    private Intent generateForegroundNotificationIntent(int alertId, String routeId, long timeStamp)
    {
        Intent intent = new Intent("jalteren_pre_trip_notification");
        intent.putExtra("jalteren_pre_trip_notification", true);
        intent.putExtra("jalteren_pre_trip_notification_alert_id", alertId);
        intent.putExtra("jalteren_pre_trip_notification_route_id", routeId);
        intent.putExtra("jalteren_pre_trip_notification_time_stamp", timeStamp);
        return intent;      
    }
}
