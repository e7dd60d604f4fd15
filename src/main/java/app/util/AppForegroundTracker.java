/*
 * Reports app foreground and background transitions to a listener from activity lifecycle
 * callbacks. The app counts as foreground from the first started activity until the last one
 * stops. With checkScreenState set, the screen must also be on and unlocked to enter foreground,
 * and pausing while the device is not interactive counts as going to background. The foreground
 * flag makes each transition fire once, whichever callback triggers it.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import app.di.AppComponentHolder;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

/**
 * Callback listener for application lifecycle events.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Weak keys keep this set from holding destroyed activities in memory.
	 */
	public final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	public final KeyguardManager keyguardManager;
	public final PowerManager powerManager;
	public final boolean checkScreenState;
	@Inject
	public Context context;
	public AppStateListener listener;
	public boolean foreground;

	public AppForegroundTracker(final AppStateListener listener)
	{
		this(listener, false);
	}

	public AppForegroundTracker(final AppStateListener listener, final boolean checkScreenState)
	{
		this.listener = listener;
		this.checkScreenState = checkScreenState;
		// Injection must come before the getSystemService calls because it supplies context.
		AppComponentHolder.INSTANCE.main().inject(this);
		keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	}

	public final boolean isDeviceInteractive()
	{
		boolean screenOn;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			screenOn = powerManager.isInteractive();
		}
		else
		{
			screenOn = powerManager.isScreenOn();
		}
		// Interactive means the screen is on and the keyguard is not locked.
		return screenOn && !keyguardManager.isKeyguardLocked();
	}

	public void notifyBackgrounded()
	{
		if (!foreground)
		{
			return;
		}
		foreground = false;
		if (listener != null)
		{
			listener.onAppBackgrounded();
		}
	}

	public void notifyForegrounded()
	{
		if (foreground)
		{
			return;
		}
		foreground = true;
		if (listener != null)
		{
			listener.onAppForegrounded();
		}
	}

	@Override
	public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
	{
		//NOOP
	}

	@Override
	public void onActivityDestroyed(final Activity activity)
	{
		//NOOP
	}

	@Override
	public void onActivityPaused(final Activity activity)
	{
		if (checkScreenState && !isDeviceInteractive())
		{
			notifyBackgrounded();
		}
	}

	@Override
	public void onActivityResumed(final Activity activity)
	{
		if (checkScreenState && isDeviceInteractive())
		{
			notifyForegrounded();
		}
	}

	@Override
	public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
	{
		//NOOP
	}

	@Override
	public void onActivityStarted(final Activity activity)
	{
		// The empty check runs before the add, so only the first started activity can trigger
		// foreground. Starting A reports foreground; starting B while A is started reports
		// nothing.
		if (activities.isEmpty() && (!checkScreenState || isDeviceInteractive()))
		{
			notifyForegrounded();
		}

		activities.add(activity);
	}

	@Override
	public void onActivityStopped(final Activity activity)
	{
		activities.remove(activity);
		// Stopping the last activity reports background without consulting screen state.
		if (activities.isEmpty())
		{
			notifyBackgrounded();
		}
	}

	public interface AppStateListener
	{
		void onAppBackgrounded();

		void onAppForegrounded();
	}
}
