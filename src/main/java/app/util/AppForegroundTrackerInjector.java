/*
 * Assigns the injected Context to the tracker's public context field and does nothing else.
 */
package app.util;

import android.content.Context;

public final class AppForegroundTrackerInjector {
	public AppForegroundTrackerInjector()
	{
	}

	public static void injectContext(final AppForegroundTracker instance, final Context context)
	{
		instance.context = context;
	}
}
