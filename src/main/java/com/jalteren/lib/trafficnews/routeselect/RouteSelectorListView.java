/*
 * Caps the height of a route list in portrait layouts so that it shows two and a half rows and
 * scrolls; otherwise it measures as a plain ListView. The portrait flag comes from a styleable
 * attribute, and the row height comes from a dimension resource read at construction.
 */
package com.jalteren.lib.trafficnews.routeselect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalteren.lib.R;

/**
 * ListView which on Portrait will become within 2.5 items and scrollable. On landscape it will display all items at once.  
 *
 */
public class RouteSelectorListView extends ListView {

    private int itemHeight = 0;

    /**
     * Code-created instances default to portrait, but XML-inflated instances default to false
     * unless the attribute is set.
     */
    private boolean inPortraitMode = true;

    public RouteSelectorListView(Context context) {
        super(context);
        init();
    }

    public RouteSelectorListView(Context context, AttributeSet attrs){
        super(context, attrs);
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RouteSelectorListView);
        inPortraitMode = typedArray.getBoolean(R.styleable.RouteSelectorListView_layoutPortrait, false);
        typedArray.recycle();
        
        init();
    }

    private void init() {
        itemHeight = (int)getContext().getResources().getDimension(R.dimen.route_selector_row_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getCount includes the adapter's footer row, so two routes plus the footer already count
        // as more than two.
        if (getAdapter() != null && getAdapter().getCount() > 2) {
            if (inPortraitMode) {
                // on portrait we make list 2.5 items tall
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)((itemHeight + getDividerHeight()) * 2.5), MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
