package com.jalteren.lib.view.progressbar;

/**
 * Every child of the progress bar control is cast to this type to switch its state.
 */
public interface IJalterenProgressBarItem {
    /**
     * Sets the states for the progress bar item
     * @param activated The states for the progress bar item
     */
    void setActivated(boolean activated);
}
