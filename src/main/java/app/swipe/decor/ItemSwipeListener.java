/*
 * Receives the swiped holder and the direction the swipe reports.
 */
package app.swipe.decor;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemSwipeListener {

    void onItemSwiped(final RecyclerView.ViewHolder holder, final int direction);
}
