package com.jalteren.sdk.phs;

import android.os.Handler;
import android.os.Looper;

/**
 * An implementation of PhsTimer implemented with Android's Handler/Looper structure
 */
public final class HandlerPhsTimer implements PhsTimer {
	
    public final PhsTimerListener listener;
    public final Handler handler;  
    /**
     * Runs on the main thread through the main Looper. The listener gets the tick before the
     * remaining time is checked.
     */
    public final Runnable tickRunnable = new Runnable(){
		@Override
		public void run() {
			if (listener != null) {
				listener.onTimerTick();
			}
			/* -2147483648L marks an unset value */
			if(remainingMs == -2147483648L){
				schedule();
				return;
			}
			// With 3000 ms left and a 1000 ms interval, the third tick reaches 0, cancels and
			// reports finished.
			remainingMs = remainingMs - intervalMs;
			if ( remainingMs <= 0 ){
				cancel();
				if (listener!=null){
					listener.onTimerFinished();
				}
			}else{
				schedule();
			}
		}    	
    };	
    
    public long remainingMs;
	public long intervalMs;
    
    public HandlerPhsTimer(PhsTimerListener listener){
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        PhsTimerMode mode = PhsTimerMode.UNKNOWN;
    }
	
    @Override
	public void setIntervals(final long intervalMs, final long maxTimeMs) {
    	// intervals are not applied by this implementation
	}
    
    public void schedule(){
    	// An unset interval posts nothing, so a cancelled timer stays stopped.
    	if (this.intervalMs != -2147483648L){
    		handler.postDelayed(tickRunnable, this.intervalMs);
    	}
    }
    
    @Override
	public void cancel() {
    	this.remainingMs = -2147483648L;
    	this.intervalMs = -2147483648L;
    	PhsTimerMode mode = PhsTimerMode.UNKNOWN;
        handler.removeCallbacks(tickRunnable);
    }
}
