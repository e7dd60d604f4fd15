/*
 * Turns system phone-state broadcasts into CALL stats events. start lazily builds a
 * ConnectivityMonitor and returns early when it reports disabled. Otherwise it builds a
 * CallStateTracker and a PhoneStateReceiver that holds the tracker and the caller's callback, then
 * registers the receiver for phone-state changes. stop unregisters the receiver and drops it, so
 * the next start makes a fresh one. On each broadcast the receiver checks the tracker's call type
 * to decide whether the state counts.
 */
package com.jalteren.sdk.mobilestats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.utils.ContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneStateMonitor implements StatsListener {
    public static final Logger logger = LoggerFactory.getLogger(PhoneStateMonitor.class);
    public Context context;
    public CallStateTracker callStateTracker;
    public ConnectivityMonitor connectivityMonitor;
    public PhoneStateReceiver receiver;

    @Override
    public void start(Context context, Callback callback) {
        this.context = context;

        if (connectivityMonitor == null) {
            connectivityMonitor = new ConnectivityMonitor(context);
        }

        // With connectivity disabled no receiver is registered, so this monitor sends no CALL
        // events and stop finds receiver null and does nothing.
        if (!connectivityMonitor.isEnabled()) {
            return;
        }

        if (callStateTracker == null) {
            callStateTracker = new CallStateTracker(this.context, connectivityMonitor);
        }

        if (receiver == null) {
            receiver = new PhoneStateReceiver(callStateTracker, callback);
        }

        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void stop() {
        if (receiver != null) {
            ContextUtils.unregisterReceiverSafely(context, receiver);
            // Clearing the field makes the next start build a new receiver bound to that start's
            // callback instead of reusing the old one.
            receiver = null;
        }
    }

    public static class PhoneStateReceiver extends BroadcastReceiver {
        public final CallStateTracker callStateTracker;
        public final StatsListener.Callback callback;

        public PhoneStateReceiver(CallStateTracker callStateTracker, Callback callback) {
            this.callStateTracker = callStateTracker;
            this.callback = callback;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                return;
            }

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // A ringing phone counts with call type 1, an off-hook phone with call type 2.
            boolean isCallEvent = state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)
                    && callStateTracker.getCallType() == 1;

            // The OR keeps the event if either state and call type pair matches; OFFHOOK with call
            // type 1 fails both checks, so nothing is sent.
            isCallEvent |= state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)
                    && callStateTracker.getCallType() == 2;

            if (isCallEvent) {
                callback.onEvent(new StatsEvent(StatsEvent.StatsEventType.CALL));
            }
        }
    }
}
