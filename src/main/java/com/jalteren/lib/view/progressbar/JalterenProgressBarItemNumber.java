/*
 * Shows one numbered step image and picks its active and inactive drawables from its zero-based
 * position. Positions 0 to 3 map to images 1 to 4, and any other position falls back to the pair
 * for image 1. The item starts with the inactive image, and setActivated swaps the image resource.
 * Size and margin come from positive constructor arguments or from the field defaults.
 */
package com.jalteren.lib.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;

public class JalterenProgressBarItemNumber extends ImageView implements IJalterenProgressBarItem {
    private int WIDTH = 50;
    private int HEIGHT = 50;
    private int MARGIN = 10;
    /**
     * Drawable ids chosen in init and swapped by setActivated.
     */
    private int activeId;
    private int inactiveId;

    public JalterenProgressBarItemNumber(Context context) {
        super(context);
        init(context, 0, 0, 0, 0);
    }

    public JalterenProgressBarItemNumber(Context context, int width, int height, int margin, int progressNumber, AttributeSet attrs) {
        // attrs is not forwarded to super or init here, so tag attributes do not style the image.
        super(context);

        init(context, width, height, margin, progressNumber);
    }

    public JalterenProgressBarItemNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, 0, 0, 0, 0);
    }

    private void init(Context context, int width, int height, int margin, int progressNumber) {
        if (width > 0)
            WIDTH = width;

        if (height > 0)
            HEIGHT = height;

        if (margin > 0)
            MARGIN = margin;

        // Example: progressNumber 2 gives frx_number_selected3 when active and frx_number_3 when
        // inactive.
        switch (progressNumber) {
            case 0:
                activeId = R.drawable.frx_number_selected1;
                inactiveId = R.drawable.frx_number_1;
                break;
            case 1:
                activeId = R.drawable.frx_number_selected2;
                inactiveId = R.drawable.frx_number_2;
                break;
            case 2:
                activeId = R.drawable.frx_number_selected3;
                inactiveId = R.drawable.frx_number_3;
                break;
            case 3:
                activeId = R.drawable.frx_number_selected4;
                inactiveId = R.drawable.frx_number_4;
                break;
            // A position of 4 or more, or a negative one, repeats the images for step 1.
            default:
                activeId = R.drawable.frx_number_selected1;
                inactiveId = R.drawable.frx_number_1;
                break;
        }

        // Starts inactive; the owning control activates one item afterwards.
        this.setImageResource(inactiveId);
        // Same margin on all four sides of the WIDTH by HEIGHT box.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WIDTH, HEIGHT);
        lp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        this.setLayoutParams(lp);
    }

    /**
     * The method to set the active state.
     * If true, the image will be different
     * @param activated
     */
    @Override
    public void setActivated(boolean activated) {
        if (activated)
            this.setImageResource(activeId);
        else
            this.setImageResource(inactiveId);
    }
}
