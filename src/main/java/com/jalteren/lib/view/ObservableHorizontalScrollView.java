package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll position changes to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ObservableHorizontalScrollViewListener {
        void onObservableHorizontalScrollViewScrollChanged(int x, int y, int oldx, int oldy);
    }

    private ObservableHorizontalScrollViewListener eventListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEventListener(ObservableHorizontalScrollViewListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (eventListener != null) {
            eventListener.onObservableHorizontalScrollViewScrollChanged(x, y, oldx, oldy);
        }
    }
}
