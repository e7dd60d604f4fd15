/*
 * Forwards every received push intent unchanged to UrbainAirshipService.
 */
package com.jalteren.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UrbanAirshipBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        UrbainAirshipService.runIntentInService(context, intent);
    }
}
