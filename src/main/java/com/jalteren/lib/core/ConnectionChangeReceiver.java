package com.jalteren.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalteren.lib.util.Utility;

/**
 * This class is used to listen for the Android OS's network status messages.
 * This message will alert of any change in network changes including, wifi signal
 * being gained/lost, mobile data phone network change, etc.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver{

	@Override 
    public void onReceive(Context context, Intent intent) {
		
		// Any connectivity broadcast, whatever its type, refreshes the shared network status.
		Utility.updateNetworkStatus(context);
    }
}
