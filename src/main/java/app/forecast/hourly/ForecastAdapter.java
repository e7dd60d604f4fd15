/*
 * Adapts a list of forecast entries to RecyclerView rows. Each row is inflated from the given
 * layout resource, and its time text is tagged with its adapter position at bind time. A single
 * click handler per holder reads that tag, forwards the position to the optional listener, and
 * then stores it as the selected position. Edge margins are applied to the first and last rows
 * only after setItemMargin has been called.
 */
package app.forecast.hourly;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for {@link ForecastViewHolder} used to provide forecast entries for a
 * {@link androidx.recyclerview.widget.RecyclerView}.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
    public List<ForecastEntry> items;
    public int layoutResId;
    public OnItemClickListener listener;
    public int selectedPosition = 0;
    /**
     * Integer.MIN_VALUE is the "no margin" sentinel, so onBindViewHolder leaves layout margins
     * untouched until setItemMargin is called.
     */
    public int itemMargin = Integer.MIN_VALUE;

    public ForecastAdapter(List<ForecastEntry> items, int layoutResId,
                           OnItemClickListener listener) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }


    /**
     * Scans linearly for the first entry whose year, month, day, hour and minute match the given
     * time. It returns 0 when nothing matches, so a missing time cannot be told apart from a match
     * at index 0.
     */
    public int indexOfTime(long time) {
        int count = 0;
        for (ForecastEntry entry : items) {

            if (entry.isSameHourAs(time)) {
                return count;
            }
            count++;
        }
        return 0;
    }

    /**
     * Returns the {@link ForecastEntry} at the specified position.
     *
     * @param position index of the item to return.
     * @return {@link ForecastEntry} at the specified position or NULL if invalid index
     * was given.
     */
    public ForecastEntry getItem(int position) {
        // Out-of-range positions return null instead of letting List.get throw.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }

        return items.get(position);
    }

    /**
     * @return Currently selected position.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        ForecastEntry item = items.get(position);
        holder.bind(item.getLabel());
        // The click handler created in onCreateViewHolder reads this tag. Rebinding refreshes it
        // so recycled views report their current position.
        holder.getTimeText().setTag(position);
        if (itemMargin == Integer.MIN_VALUE){
            return;
        }

        // With a margin of 16 and five items, position 0 gets start=16 and position 4 gets end=16,
        // while middle rows get 0. The explicit zeros clear edge margins left on recycled views,
        // and a single item gets both margins.
        int start = position == 0 ? itemMargin : 0;
        int end = position == getItemCount() - 1 ? itemMargin : 0;
        holder.setMargins(start, 0, end, 0);
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutResId, viewGroup, false);

        final ForecastViewHolder holder = new ForecastViewHolder(view);
        holder.getTimeText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                // The listener runs before the selection is stored, so inside onItemClick
                // getSelectedPosition still returns the previous selection.
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
                // Only the field changes, and no rows are notified or redrawn here.
                setSelectedPosition(position);
            }
        });
        return holder;
    }

    public void setItemMargin(int itemMargin){
        this.itemMargin = itemMargin;
    }

    /**
     * Sets a position as selected.
     *
     * @param selectedPosition Position to select.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
