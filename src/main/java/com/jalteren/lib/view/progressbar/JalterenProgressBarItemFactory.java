package com.jalteren.lib.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Maps each item type to a creator that builds the matching item view.
 */
public class JalterenProgressBarItemFactory {
    public enum JalterenProgressBarItemType {
        PROGRESS_BAR_ITEM_TYPE_DOT,
        PROGRESS_BAR_ITEM_TYPE_NUMBER
    }

    /**
     * This method gets the creator based on the item type
     * @param type The item type
     * @return The creator for the given item type
     */
    public static IJalterenProgressBarItemCreator getCreator(JalterenProgressBarItemType type) {
        IJalterenProgressBarItemCreator res = null;
        // Every enum value has a case, so a non-null type never returns null. A null type throws
        // NullPointerException at the switch.
        switch (type) {
            case PROGRESS_BAR_ITEM_TYPE_DOT:
                res = new ItemDotCreator();
                break;
            case PROGRESS_BAR_ITEM_TYPE_NUMBER:
                res = new ItemNumberCreator();
                break;
        }
        return res;
    }

    /**
     * Interface for the creator
     */
    public interface IJalterenProgressBarItemCreator {
        /**
         * progressNumber is the item's index in the bar. Dot items ignore it; numbered items pick
         * their images from it.
         */
        View createProgressBarItem(Context context, int width, int height, int margin, int progressNumber, AttributeSet attrs);
    }

    /**
     * Class for the number progress bar item type
     */
    private static class ItemNumberCreator implements IJalterenProgressBarItemCreator {
        @Override
        public View createProgressBarItem(Context context, int width, int height, int margin, int progressNumber, AttributeSet attrs) {
            return new JalterenProgressBarItemNumber(context, width, height, margin, progressNumber, attrs);
        }
    }

    /**
     * Class for the dot progress bar item type
     */
    private static class ItemDotCreator implements IJalterenProgressBarItemCreator {
        @Override
        public View createProgressBarItem(Context context, int width, int height, int margin, int progressNumber, AttributeSet attrs) {
            return new JalterenProgressBarItemDot(context, width, height, margin, attrs);
        }
    }
}
