/*
 * Turns phone-state broadcasts into CALL triggers for the registered callback. register first
 * checks the read-phone-state permission and, if it is not granted, returns without registering
 * anything. Otherwise it lazily creates the telephony manager and receiver and registers the
 * receiver for ACTION_PHONE_STATE_CHANGED. The receiver forwards a trigger only for ringing or
 * off-hook broadcasts that the telephony manager's current call state confirms.
 */
package com.jalteren.sdk.stats.triggers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.stats.PermissionValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link ICollectionTrigger} for the calls events.
 */
class CallTrigger implements ICollectionTrigger {
    private static final Logger logger = LoggerFactory.getLogger(CallTrigger.class);

    private Context context;
    private TelephonyManager telephonyManager;
    private ICollectionTrigger.Callbacks listener;
    private PhoneStateBroadcastReceiver receiver;
    private PermissionValidator permissionValidator;

    @Override
    public void register(Context context, ICollectionTrigger.Callbacks listener) {
        this.context = context;
        this.listener = listener;

        // Created once, on the first registration, and reused by later calls.
        if (permissionValidator == null) {
            permissionValidator = new PermissionValidator(context);
        }

        if (!permissionValidator.isReadPhoneStatePermissionGranted()) {
            logger.trace("Can't register call trigger. Required permission is not declared in Manifest.");
            return;
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The receiver is built once and keeps the telephony manager and callback given at that
        // point, even if register is called again.
        if (receiver == null) {
            receiver = new PhoneStateBroadcastReceiver(telephonyManager, listener);

        }
        IntentFilter phoneStateCatchIntent = new IntentFilter(
                TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.context.registerReceiver(receiver, phoneStateCatchIntent);
        logger.trace("Registered phone state change receiver.");
        logger.trace("Registration complete.");
    }

    @Override
    public void unregister() {
        // Clearing the field makes a repeated unregister a no-op and makes the next register build
        // a new receiver. The field is also null if register stopped at the permission check, so
        // nothing is unregistered then.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            logger.trace("Removed phone state change receiver.");
        }
        logger.trace("Un-registration complete.");
    }

    /**
     * Phone state broadcast receiver
     */
    protected class PhoneStateBroadcastReceiver extends BroadcastReceiver {
        private Callbacks listener;
        private TelephonyManager telephonyManager;

        public PhoneStateBroadcastReceiver(TelephonyManager telephonyManager, Callbacks listener) {
            this.telephonyManager = telephonyManager;
            this.listener = listener;
        }
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                logger.trace("Unsupported intent action.");
                return;
            }

            // An idle state matches neither check below, so hanging up sends nothing. For example,
            // a RINGING broadcast fires only while getCallState also returns CALL_STATE_RINGING.
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            logger.trace("Call state: {}", state);

            // Only fire when the broadcast state matches the telephony manager's current call state
            final boolean isRinging = state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)
                    && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
            final boolean isNewCall = state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)
                    && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);

            if (isRinging || isNewCall) {
                logger.trace("Sending call trigger.");
                listener.onTrigger(new Trigger(Trigger.TriggerType.CALL));
            }
        }
    }
}
