package com.jalteren.lib.core;

import android.app.Activity;

import com.jalteren.autolink.AutolinkConnectionState;
import com.jalteren.autolink.AutolinkController;
import com.jalteren.autolink.Headunit;
import com.jalteren.autolink.IHeadunitConnectionStateChangeListener;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.IntentFactory;

import java.lang.ref.WeakReference;

/**
 * This class tracks headunit connectivity state
 * and locks-out activity or finishes it if needed.  
 */

public class HeadUnitActivityMonitor implements IHeadunitConnectionStateChangeListener{

	/**
	 * A weak reference, because this listener is registered with the AutolinkController singleton
	 * and must not keep a finished activity alive.
	 */
	private WeakReference<Activity> activity;
	
	public HeadUnitActivityMonitor(Activity activity){
		if(activity == null){
			throw new IllegalArgumentException("Activity is null");
		}
		
		// Activity may be already dead, when we use it - check for null
		this.activity = new WeakReference<Activity>(activity);
	}
	
	/**
	 * MUST be called from Activity.onPause()
	 */
	public void onPause(){
		AutolinkController.getInstance().removeConnectionStateChangeListener(this);
	}

	/**
	 * MUST be called from Activity.onResume()
	 */
	public void onResume(){
		// Checks the current state right after registering, so a head unit that connected while
		// paused still triggers lock-out.
		AutolinkController.getInstance().addConnectionStateChangeListener(this);
		if (AutolinkController.getInstance().isHeadunitConnected()) {
			lockOut();
		}
	}

	// HEADUNIT STATE CHANGE CALLBACKS
	
	@Override
	public void onHeadunitConnectionStateChanged(Headunit headunit, AutolinkConnectionState state) {
		JalterenDebug.LogD("Head unit state changed: " + state.toString());
	}

	/**
	 * HeadUnit disconnected so finish the activity
	 */
	@Override
	public void onHeadunitDisconnected(Headunit headunit) {
		
		// Activity may be already dead, check for null
		if(activity.get() == null){
			JalterenDebug.LogW("HeadUnit disconnected, but activity is dead already!");
			return;
		}
		
		JalterenDebug.LogD("Head unit disconnected");
		
		// Any disconnect finishes the hosting activity.
		activity.get().finish();
	}

	/**
	 * HeadUnit connected event fired so we need to do 
	 * activity lock-out
	 */
	@Override
	public void onHeadunitConnected(Headunit headunit) {
		
		// Activity may be already dead, check for null
		if(activity.get() == null){
			JalterenDebug.LogW("HeadUnit connected, but activity is dead!");
			return;
		}

		JalterenDebug.LogD("Head unit connected");
		// The activity was checked just above, so lockOut's exception cannot occur on this path.
		lockOut();
	}
	
	// LOCK-OUT	

	/**
	 * Launches the autolink lock-out screen
	 */
	protected void lockOut() {
		
		// Activity may be already dead, check for null
		if(activity.get() == null){
			// Unlike the callbacks, which log and return, this throws. Callers must hold a live
			// activity.
			throw new IllegalStateException("Unable to lock-out! Hosting activity is dead!");
		}
		
		JalterenDebug.LogD("Locking out");
		IntentFactory.launchLockOut(activity.get());
	}
	
}
