package app.places.edit;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback to start drag actions
 */
public interface DragStartListener {
    /**
     * Callback, that asks to start drag operation
     *
     * @param viewHolder view holder to start drag from
     */
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
