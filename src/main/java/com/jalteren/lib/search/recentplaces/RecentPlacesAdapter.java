/*
 * Binds a list of RecentPlaceResult entries to list rows, each row showing a title and a display
 * address from one inflated row layout. Other classes in the package replace the list field
 * directly and then call notifyDataSetChanged, so the count and row lookups always read whatever
 * list is current. getCount and isEmpty treat a null list as empty. Rows are recycled through
 * convertView, with a ViewHolder kept in each view's tag.
 */
package com.jalteren.lib.search.recentplaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing the title and address of recent places.
 */
public class RecentPlacesAdapter extends BaseAdapter {
    /**
     * Package-visible so the owning control can swap in a freshly loaded list. It may be set to
     * null, which getCount and isEmpty report as zero rows.
     */
    protected List<RecentPlaceResult> recents = new ArrayList<RecentPlaceResult>();
    private final LayoutInflater inflater;

    /**
     * Initializes a new instance of the RecentPlacesAdapter class.
     * @param context - the view context.
     */
    public RecentPlacesAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    public boolean isEmpty() {
        return this.recents == null || this.recents.isEmpty();
    }
    
    @Override
    public int getCount() {
        return (this.recents == null) ? 0 : this.recents.size();
    }

    @Override
    public RecentPlaceResult getItem(int position) {
        // Positions outside 0..size-1 give null instead of throwing; for example, position 3 in a
        // 3-item list returns null, which onItemClick checks before use.
        return ((position >= 0) && (position < this.recents.size())) ? this.recents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder = null;
        
        if (itemView == null) {
            // A new row is built and its two text views are looked up once. The holder is stored
            // in the tag so later reuse of this view skips findViewById.
            itemView = this.inflater.inflate(R.layout.list_view_recent_place_row, null);
            viewHolder = new ViewHolder();
            viewHolder.setAddress((TextView) itemView.findViewById(R.id.list_view_row_recent_place_address));
            viewHolder.setTitle((TextView) itemView.findViewById(R.id.list_view_row_recent_place_title));
            itemView.setTag(viewHolder);
        }
        
        // The tag is read back on both paths, so a recycled convertView must be one this adapter
        // inflated and tagged.
        viewHolder = (ViewHolder) itemView.getTag();
        RecentPlaceResult currentItem = this.recents.get(position);
        
        viewHolder.getAddress().setText(currentItem.getDisplayAddress());
        viewHolder.getTitle().setText(currentItem.getTitle());
        
        return itemView;
    }
    
    /**
     * Caches the row's text views so they are not looked up again on reuse.
     */
    static class ViewHolder {
        private TextView title;
        private TextView address;
        
        TextView getTitle() {
            return this.title;
        }
        
        void setTitle(TextView textView) {
            this.title = textView;
        }

        TextView getAddress() {
            return this.address;
        }
        
        void setAddress(TextView address) {
            this.address = address;
        }
    }
}
