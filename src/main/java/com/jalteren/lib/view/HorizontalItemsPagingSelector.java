package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * HorizontalItemsSelector whose items show one icon while not selected and another (the paging
 * icon) while selected, and which scrolls the selected item into view.
 */
public class HorizontalItemsPagingSelector extends HorizontalItemsSelector {

    public HorizontalItemsPagingSelector(Context context) {
        super(context);
    }

    public HorizontalItemsPagingSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalItemsPagingSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalItemsSelectorItem create(final int clearedIconResourceId, final int selectedIconResourceId,
            final int width, final int height) {
        final HorizontalItemsSelectorItem item = create(clearedIconResourceId);
        item.setClearedImage(clearedIconResourceId);
        item.setSelectedImage(selectedIconResourceId);
        item.setIconDimensions(width, height, ImageView.ScaleType.FIT_CENTER);
        return item;
    }

    @Override
    public void select(final int index) {
        super.select(index);
        for (int i = 0; i < container.getChildCount(); ++i) {
            final HorizontalItemsSelectorItem item = (HorizontalItemsSelectorItem) container.getChildAt(i);
            if (i == index) {
                item.selectItem();
                scrollView.smoothScrollTo(item.getLeft() - (scrollView.getWidth() - item.getWidth()) / 2, 0);
            } else {
                item.unselectItem();
            }
        }
    }
}
