/*
 * Receives location fixes from one pluggable geolocation source and passes them to listeners,
 * keeping the latest fix and bearing. A source is activated with this controller as its callback.
 * Source handling in setLocationSource, setPriority and the start and stop methods is serialised
 * on one reentrant lock. Fix listeners are one-shot and are drained on the next fix, while change
 * listeners stay registered until shutdown.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.geolocation.FusedGeolocationSource;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class GeolocationController implements IOnGeolocationChangeListener, IGeolocationController
{
	/**
	 * Created lazily by getInstance; shutdown resets state but leaves this reference set.
	 */
	public static GeolocationController instance;

	public boolean active;
	public boolean driving;
	public IGeolocationSource locationSource;
	public Location lastKnownLocation;
	/**
	 * NaN until a fix carries a bearing or two fixes allow one to be computed.
	 */
	public float lastKnownBearing = Float.NaN;
	public Integer priority;
	/**
	 * Reentrant because setLocationSource calls setPriority while already holding it.
	 */
	public final ReentrantLock lock = new ReentrantLock();
	public ConcurrentLinkedQueue<IOnGeolocationChangeListener> fixListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();
	public ConcurrentLinkedQueue<IOnGeolocationChangeListener> geolocationListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();

	public GeolocationController()
	{
		// Default location priority while not driving
		setPriority(LocationRequest.PRIORITY_NO_POWER);
		// No source is set yet, so this only marks the controller active; a source passed to
		// setLocationSource later is activated at once.
		startLocationTracking();
	}

	public static GeolocationController getInstance()
	{
		if (instance == null)
			instance = new GeolocationController();
		return instance;
	}

	@Override
	public boolean addOnFixListener(IOnGeolocationChangeListener listener)
	{
		if (listener == null)
			return false;
		// With no fix yet the listener waits in the queue; otherwise it is called at once and
		// never stored.
		if (lastKnownLocation == null)
			return fixListeners.add(listener);
		else
			// If it is not null, the listener is notified instantly:
			listener.onGeolocationChange(lastKnownLocation);
		return true;
	}

	public boolean addOnGeolocationChangeListener(IOnGeolocationChangeListener listener)
	{
		if (listener == null)
			return false;
		if (geolocationListeners.contains(listener))
			return false; // do not add duplicates
		return geolocationListeners.add(listener);
	}

	@Override
	public float getLastKnownBearing()
	{
		return lastKnownBearing;
	}

	@Override
	public Location getLastKnownLocation()
	{
		return lastKnownLocation;
	}

	public IGeolocationSource getLocationSource()
	{
		return locationSource;
	}

	public boolean isActive()
	{
		return active;
	}

	@Override
	public void onGeolocationChange(Location location)
	{
		if (location == null)
			return;
		// With no bearing from the source and no earlier fix, the previous bearing (NaN at first)
		// is kept.
		if (location.hasBearing())
			lastKnownBearing = location.getBearing();
		else if (lastKnownLocation != null)
			// fallback if we can't get the bearing from the source:
			lastKnownBearing = GeoUtils.getBearing(lastKnownLocation, location);
		// Stored before notifying, so listeners that call getLastKnownLocation see this fix.
		lastKnownLocation = location;

		if (!fixListeners.isEmpty())
		{
			// Fix listeners fire only once, so each is taken off the queue as it is notified.
			IOnGeolocationChangeListener listener;
			while ((listener = fixListeners.poll()) != null)
				listener.onGeolocationChange(lastKnownLocation);
		}

		if (!geolocationListeners.isEmpty())
			// Callback to all registered Geolocation listeners
			for (IOnGeolocationChangeListener listener : geolocationListeners)
				listener.onGeolocationChange(lastKnownLocation);
	}

	public void setDriving(boolean driving)
	{
		if (driving == this.driving)
			return;
		this.driving = driving;
		// Leaving driving mode restores the no-power priority; entering it stores null.
		setPriority(driving ? null : LocationRequest.PRIORITY_NO_POWER);
	}

	public void setLocationSource(IGeolocationSource locationSource)
	{
		lock.lock();
		try
		{
			if (this.locationSource != null)
				this.locationSource.deactivate();
			this.locationSource = locationSource;
			// Reapplies the stored priority to the new source, which only has an effect for a
			// FusedGeolocationSource.
			setPriority(priority);
			// While inactive, activation waits for startLocationTracking.
			if (active && this.locationSource != null)
				this.locationSource.activate(this);
		}
		finally
		{
			lock.unlock();
		}
	}

	public void setPriority(Integer priority)
	{
		lock.lock();
		try
		{
			this.priority = priority;
			// Other source types keep their own priority; the value is only stored here.
			if (locationSource instanceof FusedGeolocationSource)
				((FusedGeolocationSource) locationSource).setPriority(priority);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void shutdown()
	{
		driving = false;
		stopLocationTracking();
		lastKnownLocation = null;
		lastKnownBearing = Float.NaN;
		priority = 105;
		fixListeners.clear();
		geolocationListeners.clear();
		// Runs after stopLocationTracking, so with active false the old source is dropped and
		// nothing is reactivated.
		setLocationSource(null);
	}

	public void startLocationTracking()
	{
		active = true;
		lock.lock();
		try
		{
			if (locationSource != null)
				locationSource.activate(this);
		}
		finally
		{
			lock.unlock();
		}
	}

	public void stopLocationTracking()
	{
		active = false;
		lock.lock();
		try
		{
			if (locationSource != null)
				locationSource.deactivate();
		}
		finally
		{
			lock.unlock();
		}
	}
}
