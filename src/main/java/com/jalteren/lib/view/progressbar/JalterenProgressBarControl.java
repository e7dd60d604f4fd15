/*
 * Lays out a row of progress items, one per step up to maxProgress, and marks one of them active.
 * The constructor reads the layout attributes and picks an item creator from
 * JalterenProgressBarItemFactory by style. It then adds the created children in index order, so a
 * child's index equals its step number. setProgress relies on that match to switch the active
 * child and records it in currentProgress.
 */
package com.jalteren.lib.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.lib.R;

/**
 * A progress bar control
 */
public class JalterenProgressBarControl extends LinearLayout {
    /**
     * Stays 0 when the attribute is absent, in which case no children are created.
     */
    private int maxProgress = 0;
	/**
	 * Index of the active child; it keeps its default of 0 if startingProgress is not in the range
	 * 0 to maxProgress - 1.
	 */
	private int currentProgress;
    private int progressItemMargin = 0;
    private int progressItemHeight = 0;
    private int progressItemWidth = 0;

    public JalterenProgressBarControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        int startingProgress = 0;
        JalterenProgressBarItemFactory.JalterenProgressBarItemType progressBarType = JalterenProgressBarItemFactory.JalterenProgressBarItemType.PROGRESS_BAR_ITEM_TYPE_DOT;

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JalterenProgressBarControl);
        // Counts only the attributes actually set on the tag, so unset ones keep the field
        // defaults above.
        int N = arr.getIndexCount();

        for (int i = 0; i < N; i++) {
            int attr = arr.getIndex(i);

            if (attr == R.styleable.JalterenProgressBarControl_maxProgress) {
                maxProgress = arr.getInt(attr, 0);
            } else if (attr == R.styleable.JalterenProgressBarControl_startingProgress) {
                startingProgress = arr.getInt(attr, 0);
            } else if (attr == R.styleable.JalterenProgressBarControl_progressItemMargin) {
                progressItemMargin = arr.getDimensionPixelOffset(attr, 1);
            } else if (attr == R.styleable.JalterenProgressBarControl_progressItemHeight) {
                progressItemHeight = arr.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.JalterenProgressBarControl_progressItemWidth) {
                progressItemWidth = arr.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.JalterenProgressBarControl_customProgressBarStyle) {
                // A style value of 1 selects numbered items; any other value keeps dots.
                if (arr.getInt(attr, 0) == 1)
                    progressBarType = JalterenProgressBarItemFactory.JalterenProgressBarItemType.PROGRESS_BAR_ITEM_TYPE_NUMBER;
            }
        }
        arr.recycle();

        JalterenProgressBarItemFactory.IJalterenProgressBarItemCreator itemCreator = JalterenProgressBarItemFactory.getCreator(progressBarType);

        for (int ii = 0; ii < maxProgress; ii++) {
            // The same attrs are passed on so dot items can read their radius from this control's
            // tag.
            final View view = itemCreator.createProgressBarItem(context, progressItemWidth, progressItemHeight, progressItemMargin, ii, attrs);
            // Example: maxProgress 4 and startingProgress 2 add children 0 to 3, activate child 2
            // and set currentProgress to 2; startingProgress 5 activates none.
            if (ii == startingProgress) {
                ((IJalterenProgressBarItem) view).setActivated(true);
                currentProgress = ii;
            }
            this.addView(view);
        }
    }

    /**
     * The progress after which one needs to be active
     * @param newProgress The progress
     */
    public void setProgress(int newProgress) {
        // Only the upper bound is checked, so with maxProgress 4 a call with 4 is ignored and the
        // current item stays active.
        if (newProgress < maxProgress) {
            ((IJalterenProgressBarItem) getChildAt(currentProgress)).setActivated(false);
            ((IJalterenProgressBarItem) getChildAt(newProgress)).setActivated(true);
            currentProgress = newProgress;
            invalidate();
        }
    }
}
