/*
 * Translate animation that can freeze in place and carry on later, and records the X offset of its
 * latest frame for callers.
 */
package com.jalteren.lib.view;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class InterruptibleTranslateAnimation extends TranslateAnimation {

	private long animationStopMarker = 0;

	private boolean isPaused = false;

	private float lastX;

	private float[] matrix = new float[9];

	public InterruptibleTranslateAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	public InterruptibleTranslateAnimation(int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue,
			int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (this.isPaused && getAnimationStopMarker() == 0) {
			// Remember how far the animation had progressed when it was paused
            setAnimationStopMarker(currentTime - this.getStartTime());
        }
		
		if (this.isPaused) {
            // While paused, the start time is pushed forward so the elapsed time stays at the
            // recorded value: started at 1000 and paused at 1400, a frame at 1600 sets the start
            // to 1200, still 400 ms in. After resume the last shifted start time remains, so
            // progress continues from that point.
            setStartTime(currentTime - getAnimationStopMarker());
        }
        boolean toReturn = super.getTransformation(currentTime, outTransformation);
        
        outTransformation.getMatrix().getValues(matrix);
        // Index 2 of the matrix values is the X translation.
        lastX = matrix[2];
        return toReturn;
	}
	
	public void pause() {
		// Zero means not yet recorded, so the next frame captures the elapsed time.
		setAnimationStopMarker(0);
        this.isPaused = true;
	}

	public void resume() {
		this.isPaused = false;
	}

	public long getAnimationStopMarker() {
		return animationStopMarker;
	}

	private void setAnimationStopMarker(long mElapsedAtPause) {
		this.animationStopMarker = mElapsedAtPause;
	}

	public float getLastX() {
		return lastX;
	}
}
