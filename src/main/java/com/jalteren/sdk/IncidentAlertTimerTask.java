/*
 * Timer task that, each time it runs, hands its stored alert to IncidentAlert.updateAlerts.
 */
package com.jalteren.sdk;

import java.util.TimerTask;

public class IncidentAlertTimerTask extends TimerTask
{
	public final IncidentAlert alert;

	public IncidentAlertTimerTask(final IncidentAlert alert)
	{
		this.alert = alert;
	}

	@Override
	public void run()
	{
		IncidentAlert.updateAlerts(alert);
	}
}
