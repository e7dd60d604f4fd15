/*
 * Builds the slide animation for a panel that drops down from above its resting place or retracts
 * upward. createCollapseAnimation reads the panel's current height and returns a vertical
 * TranslateAnimation lasting 300 ms. When expanding, its listener makes the panel visible as the
 * slide starts and lays it out at the origin at the end. When collapsing, the listener lays the
 * panel out above its top edge and hides it when the slide ends.
 */
package com.jalteren.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Static helper class for animation effects
 * 
 * 
 */
public class AnimationHelper
{
	/* Duration of the travel animation in milliseconds*/
	private static final int ANIMATION_DURATION = 300;

	/**
     * Creates animation for drop-down window
     * @param bExpanding expanding/hiding desired action
     * @param hiddenPanel container that would be animated
     * @return TranslateAnimation instance
     */
    public static TranslateAnimation createCollapseAnimation(boolean bExpanding, final View hiddenPanel)
    {
        TranslateAnimation anim = null;
        if (bExpanding)
        {
            // Expanding slides from one panel-height above down to 0; for example, a 200 px panel
            // starts at Y = -200 and ends at its layout position. The height is read now, so the
            // panel must already be measured, and a height of 0 gives no movement.
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
                                          0.0f,                     
                                          Animation.RELATIVE_TO_SELF, 
                                          0.0f,                     
                                          Animation.ABSOLUTE,
                                          -hiddenPanel.getHeight(),
                                          Animation.ABSOLUTE,
                                          0.0f);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                    // Visibility is set when the slide starts, so the panel is drawn for the whole
                    // animation.
                    hiddenPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {                                                        
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Once the slide ends, the panel is placed at (0, 0, width, height), which is
                    // its resting position.
                    hiddenPanel.layout(0, 
                                           0, 
                                           hiddenPanel.getWidth(), 
                                           hiddenPanel.getHeight());
                }
            });
        }
        else
        {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
                                          0.0f,/* fromXDelta */
                                          Animation.RELATIVE_TO_SELF, 
                                          0.0f,/* toXDelta */
                                          Animation.ABSOLUTE,
                                          0.0f,/* fromYDelta */
                                          Animation.ABSOLUTE,
                                          -hiddenPanel.getHeight() /* toYDelta */);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Moves the layout bounds above the top edge (from -height to 0) before
                    // hiding, matching where the collapse animation ended.
                    hiddenPanel.layout(0, 
                                           -hiddenPanel.getHeight(), 
                                           hiddenPanel.getWidth(), 
                                           0);
                    hiddenPanel.setVisibility(View.GONE);
                }
            });
        }

        // The repeat count stays at its default of 0, so the animation plays once whatever the
        // repeat mode.
        anim.setRepeatMode(0);
        anim.setDuration(ANIMATION_DURATION);
        return anim;
    }
}
