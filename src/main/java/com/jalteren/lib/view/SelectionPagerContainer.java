/*
 * Turns a tap on the pager container into a page click: on a tap it computes how many page-widths
 * from the left edge the tap landed, adds that to the current item, and calls onPageClicked with
 * the result if it is a valid page. The gesture detector is assigned to the inherited
 * gestureDetector field by init(), which every constructor calls. Each gesture callback other than
 * single tap returns false.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalteren.lib.trafficnews.cameras.CamerasAdapter;

public class SelectionPagerContainer extends PagerContainer {


    public SelectionPagerContainer(Context context) {
        super(context);
        init();
    }

    public SelectionPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectionPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Skips creating the detector in the layout editor preview, so the preview never builds a
     * CamerasAdapter-dependent listener.
     */
    private void init() {
        if(!isInEditMode()) {
            gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Only handles taps while at least one page exists, since child 0's width is
                    // the page-width unit below.
                    if(!bProcessingATap && viewPager.getChildCount() > 0) {
                        bProcessingATap = true;
                        int x = (int) e.getX();
                        // One page step is a child's width plus the page margin. For example, 300
                        // px + 20 px gives h = 320, so a tap at x = 700 gives nextPage = 2. With
                        // current item 3 that makes newPage 5, which is clicked only if the
                        // adapter has more than 5 items.
                        int h = viewPager.getChildAt(0).getWidth() + viewPager.getPageMargin();
                        int nextPage = x / h;
                        int curPage = viewPager.getCurrentItem();
                        int newPage = curPage + nextPage;
                        // The pager's adapter must be a CamerasAdapter, or this cast throws.
                        CamerasAdapter adapter = (CamerasAdapter)viewPager.getAdapter();
                        if (curPage >= 0 && curPage < adapter.getCount() && newPage >= 0 && newPage < adapter.getCount())
                            onPageClicked(newPage);
                        bProcessingATap = false;
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
    }
    /**
     * Raised while a single tap is being handled and lowered before onSingleTapUp returns.
     */
    boolean bProcessingATap = false;

}
