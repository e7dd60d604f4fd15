// Stand-in for ExtSwipeRefreshLayout (an app-side extension of androidx SwipeRefreshLayout that
// is in no served artifact): the plain SwipeRefreshLayout.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExtSwipeRefreshLayout extends SwipeRefreshLayout {

    public ExtSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExtSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
