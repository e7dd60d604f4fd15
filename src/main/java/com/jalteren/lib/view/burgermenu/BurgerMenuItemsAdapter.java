/*
 * Supplies the burger menu's rows from a list of BurgerMenuItemType values, drawing each row as an
 * icon and a title chosen by type. setContent replaces the list and notifies the attached list
 * view. getView reuses recycled rows through a ViewHolder stored in the view's tag, and bindItem
 * fills it.
 */
package com.jalteren.lib.view.burgermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.view.burgermenu.BurgerMenu.BurgerMenuItemType;

import java.util.ArrayList;
import java.util.Collection;

public class BurgerMenuItemsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter; setContent copies into it rather than keeping the caller's collection,
     * so later changes to that collection are not seen.
     */
    private ArrayList<BurgerMenuItemType> items = new ArrayList<>();

    public BurgerMenuItemsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before adding, so repeated calls replace the content rather than append. The
     * notification makes the list redraw.
     */
    public void setContent(Collection<? extends BurgerMenuItemType> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0; callers such as BurgerMenu identify rows by position and by getItem,
     * not by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder tag only when no
        // recycled view is supplied. A recycled view must therefore carry that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.burger_menu_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, items.get(position));
        return convertView;
    }

    /**
     * Sets the icon and title string for the given type.
     */
    private void bindItem(ViewHolder holder, BurgerMenuItemType item) {

        switch (item){
            case MAP:
                holder.icon.setImageResource(R.drawable.map);
                holder.title.setText(R.string.burger_menu_map);
                break;
            case SAVED_PLACES:
                holder.icon.setImageResource(R.drawable.places);
                holder.title.setText(R.string.burger_menu_saved_places);
                break;
            case TRAFFIC_NEWS:
                holder.icon.setImageResource(R.drawable.traffic_news);
                holder.title.setText(R.string.burger_menu_traffic_news);
                break;
            case LEADERBOARD:
                holder.icon.setImageResource(R.drawable.profile);
                holder.title.setText(R.string.burger_menu_community);
                break;
            case NOTIFICATIONS:
                holder.icon.setImageResource(R.drawable.notifications);
                holder.title.setText(R.string.burger_menu_alerts);
                break;
            case SETTINGS:
                holder.icon.setImageResource(R.drawable.settings);
                holder.title.setText(R.string.burger_menu_settings);
                break;
            // Each of the six current enum values has a case above, so this branch is reached only
            // if a value is added without its own case.
            default:
                holder.icon.setImageResource(R.drawable.places);
                holder.title.setText("Placeholder");
        }
    }

    private class ViewHolder {
        protected ImageView icon;
        protected TextView title;
    }
}
