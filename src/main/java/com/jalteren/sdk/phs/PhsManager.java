package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.datastream.items.PhsDataStreamItem;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;

/**
 * Handles PHS data collection and uploading.
 */
public final class PhsManager implements PhsController, IOnGeolocationChangeListener, PhsTimer.PhsTimerListener {
	/* singleton instance */
	public static PhsManager instance;
	/* configuration */
    public final PhsConfig phsConfig;
    /*Number of timer ticks that current queue has been empty*/
    public volatile int idleCount;

    public volatile Phs lastPhs;
    
	public final ConfigEntry uploadQueue;
    public final ConfigEntry recentPhs;

    public IDataStreamController dataStream;
    
    public final PhsTimer timer;
    
    /*Defines whether or not controller currently does its job*/
    public boolean started;
    
    public boolean uploadEnabled;
    
    public final PhsUploadTarget uploader;
    
    public String vehicleId;
    
    
    /**
     * Gets instance of PhsController
     */
    public static PhsController getInstance() {    	
    	// Created lazily on first use. JalterenCore configuration must be available by then, because
    	// the constructor reads it.
    	if (instance == null) {
			synchronized (PhsManager.class) {
				if (instance == null) {
					instance = new PhsManager();
				}
			}
		}
        return instance;
    }

    public PhsManager() {
    	this.uploadQueue = new ConfigEntry();
    	this.recentPhs = new ConfigEntry(5);   
    	this.timer = new HandlerPhsTimer(this);
    	this.uploader = new PhsUploader(this);
    	// Read once here; later configuration changes do not reach this instance.
    	this.phsConfig = JalterenCore.getConfiguration().getPhsConfig();
    	this.dataStream = JalterenCore.getDataStream();
    }

    /**
     * Call this method to add data for future transmission.
     * Will schedule current object for sending on next PHS upload.
     */
    public synchronized void processLocation(Location location) {
        if (location==null){
        	return;
        }
        // Fixes lacking speed, bearing or accuracy are dropped before the session starts, so they
        // never start the timer.
        if ( (location.hasSpeed() == false) ||
             (location.hasBearing() == false) ||
             (location.hasAccuracy() == false) ) {
        	return;
        }
        
        /*Start the upload session if it isn't running yet*/
        startSession();

        /*255 is used when no activity is known*/
        ActivityRecognitionController activityController = JalterenCore.getActivityRecognition();
        int activity = 255;
        if (activityController != null) {
            ActivityInfoProvider.ActivityInfoCapture capture = activityController.getActivityInfoCapture();
            if (capture != null) {
                activity = capture.getLastActivity();
            }
        }

        // The vehicle id is read from the configuration for each sample.
        Phs candidate = new Phs(location, JalterenCore.getConfiguration().getVehicleId(), activity);

        // The first sample is always kept; later ones only if at least 10 meters from the last
        // kept sample. lastPhs survives shutdown, so a new session measures from the previous
        // session's last sample.
        if(lastPhs == null || candidate.hasMinDistanceTo(lastPhs)) {
            lastPhs = candidate;
            uploadQueue.add(candidate);
            recentPhs.add(candidate);
            lastPhs.toQueryString(false);
            if(phsConfig.isCollectionEnabled()) {
                dataStream.offer(new PhsDataStreamItem(lastPhs));
            }
        }
    }

    /**
     * Length of current upload queue
     */
	public synchronized int queueSize() {
		return uploadQueue.size();
	}
    
	/**
	 * Call this method to start upload session.
	 * If session is already started - does nothing.
	 */
	public synchronized void startSession() {
		if(started){
			return;
		}
		this.timer.setIntervals(phsConfig.getUploadInterval(), phsConfig.getPriorityDuration());
		this.idleCount = 0;
		this.started = true;
	}

    @Override
    public synchronized void onTimerTick() {

    	if(!started){
    		/*Could happen since call-back could be called after timer cancelling*/
    		return;
    	}
    	
    	// Thirty consecutive empty ticks end the session; any tick with queued samples resets the
    	// count.
    	if (queueSize()<=0){
    		idleCount++;
    		if(idleCount >= 30){
    			shutdown();
    		}
    		return;
    	}else {
    		idleCount = 0;
    	}

        // Upload happens only while uploadEnabled is set; onTimerFinished and shutdown clear it.
        final boolean doUpload = uploadEnabled;
        final String uploadVehicleId = vehicleId;
        if (!doUpload) {
            return;
        }
        uploader.upload(uploadVehicleId);
    }

    @Override
    public synchronized String drainQueryString(){
    	Phs item = null;
        StringBuilder sb = new StringBuilder();
        // Each item is removed only after it has been appended.
        while((item = uploadQueue.peek()) != null) {
            String str = item.toQueryString(true);
            sb.append(str).append(',');
            uploadQueue.poll();
        }
        
        // Drops the trailing comma, so two samples give "a,b"; an empty queue gives an empty
        // string.
        if (sb.length() > 0) {
        	sb.deleteCharAt(sb.length() - 1);
        	sb.toString();
        }
        
        return sb.toString();    	
    }
    
    @Override
    public void onGeolocationChange(Location location) {
    	processLocation(location);
    }

	@Override
	public synchronized void shutdown() {
		// Queued samples not yet drained are discarded.
		timer.cancel();
		idleCount = 0;
		started = false;
		uploadEnabled = false;
		uploadQueue.clear();
		recentPhs.clear();
	}

	@Override
	public synchronized void onTimerFinished() {
		
		if(!started){
			/*Could happen since call-back could be called after timer cancelling*/
			return;
		}
		
		// The session stays started, so samples keep queueing but are not uploaded.
		uploadEnabled = false;
	}

	@Override
	public PhsController withGeolocationController(
			IGeolocationController phsController) {
		return this;
	}

}
