/*
 * Builds and maintains the forecast bar's items: one text view per 15-minute step from the next
 * quarter hour up to 24 hours ahead, each labeled with its time. updateTimeMarkers drops items
 * whose time has passed, telling the listener if the active one goes. It then appends new steps
 * after the last remaining item. requestUpdateTimeMarkers posts that work to the Handler created
 * with the adapter, so timer threads can call it. The items are views themselves, returned
 * directly from getView.
 */
package com.jalteren.lib.view.forecastbar;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ForecastBarAdapter extends BaseAdapter {
    /**
     * Minutes between consecutive markers.
     */
    private final int FORECAST_TIME_STEP = 15;
    /**
     * Hours ahead of now that the markers cover.
     */
    private final int FORECAST_OFFSET = 24;
    /**
     * Extra item width in scaled pixels, added to the measured text width.
     */
    private final int ITEM_MARGIN = 10;
    private ArrayList<ForecastBarItem> content;
    private Context context;
    /**
     * Bound to the looper of the thread that constructs the adapter; the posted updates run there.
     */
    private Handler uiThread = new Handler();
    private IOnActiveDeletedListener onActiveDeletedListener;
    private boolean is24HoursFormat = false;
    private TimeZone timeZone;

    public ForecastBarAdapter(Context context, IOnActiveDeletedListener callback) {
        this.content = new ArrayList<ForecastBarItem>();
        this.context = context;
        this.onActiveDeletedListener = callback;
        this.is24HoursFormat = DateFormat.is24HourFormat(context);
        this.timeZone = TimeZone.getDefault();
        updateTimeMarkers(true);
    }

    public void requestUpdateTimeMarkers(final boolean isForced) {
        uiThread.post(new Runnable() {

            public void run() {
                updateTimeMarkers(isForced);
            }
        });
    }

    public void requestUpdateTimeMarkers() {
        requestUpdateTimeMarkers(false);
    }

    /**
     * Re-renders every item's label with the given 24-hour flag when the flag or the zone
     * reference differs from the stored one. The stored flag is updated for items created later.
     */
    public void updateTimeFormat(boolean is24Hours, TimeZone curTimeZone) {
        if (this.is24HoursFormat != is24Hours || curTimeZone != timeZone) {
            for (ForecastBarItem item : content) {
                item.setTime(item.getTime(), is24Hours);
            }
            this.is24HoursFormat = is24Hours;
        }
    }

    private void updateTimeMarkers(boolean isForced) {
        int lastIndex = 0;
        Calendar modCal = Calendar.getInstance(TimeZone.getDefault());
        Calendar maxCal = Calendar.getInstance(TimeZone.getDefault());
        long currentTime = modCal.getTimeInMillis();
        maxCal.add(Calendar.HOUR, FORECAST_OFFSET);
        // Rounds up to the next quarter hour, always moving forward at least one step. For
        // example, 10:07 gives 7 % 15 = 7, so 8 minutes are added for 10:15. At 10:15 the
        // remainder is 0, so a full 15 minutes are added for 10:30.
        modCal.add(Calendar.MINUTE, FORECAST_TIME_STEP - modCal.get(Calendar.MINUTE) % FORECAST_TIME_STEP);
        modCal.set(Calendar.SECOND, 0);
        modCal.set(Calendar.MILLISECOND, 0);

        if (isForced) {
            content.clear();
        }

        // lastIndex stays 0, since the decrement and increment cancel. The loop removes items from
        // the front while their time is earlier than now, stopping at the first current one or
        // when the list is empty.
        while (content.size() > 0) {
            ForecastBarItem item = content.get(lastIndex);
            if (item.getTime() >= currentTime)
                break;
            else {
                if (item.isActive() && onActiveDeletedListener != null)
                    onActiveDeletedListener.onActiveItemDeleted();
                content.remove(lastIndex--);
                lastIndex++;
            }
        }

        // If items survive, new ones continue 15 minutes after the last, keeping the spacing
        // continuous. Otherwise they start at the rounded time computed above.
        if (content.size() != 0) { // Append new elements
            modCal.setTimeInMillis(content.get(content.size() - 1).getTime());
            modCal.add(Calendar.MINUTE, FORECAST_TIME_STEP);
        }


        int itemWidth = -1; // For "*:*0" || "**:*0" 24 hours cases (they should be equals!)
        // Fills while the next step is before now + 24 h. For example, at 10:07 the items run from
        // 10:15 to 10:00 the next day, which is 96 items.
        while (modCal.compareTo(maxCal) == -1) {
        	ForecastBarItem item = new ForecastBarItem(context);
        	if (itemWidth==-1)
        	   itemWidth = getItemWidth(item);
            // Width is the measured text plus the margin scaled by scaledDensity. For example, at
            // scaledDensity 2.0 that adds 20 px. The width is measured once per update from the
            // first new item.
            item.setWidth((int)(itemWidth + ITEM_MARGIN *  ScreenUtils.getDisplayMetrics(context).scaledDensity));
            item.setTime(modCal.getTimeInMillis(), is24HoursFormat);

            content.add(item);
            modCal.add(Calendar.MINUTE, FORECAST_TIME_STEP);
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        return content.size();
    }

    /**
     * Returns null for positions outside 0..getCount()-1 instead of throwing.
     */
    public Object getItem(int position) {
        Object result = null;
        if (position >= 0 && position < getCount())
            result = content.get(position);
        return result;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored because each position has its own item view held in content.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return (ForecastBarItem) getItem(position);
    }
    
    /**
     * Measures the display strings for 10:00 and 23:00 with the view's paint and returns the
     * wider, truncated to int. Items sized this way can fit either label format.
     */
    public int getItemWidth(TextView view) {         
        Paint p = view.getPaint();
        int resultWidth = 0;
        
        // 10:00 AM 
        Calendar maxCal = Calendar.getInstance(TimeZone.getDefault());
        maxCal.set(Calendar.HOUR_OF_DAY, 10);
        maxCal.set(Calendar.MINUTE, 0);
        float width = p.measureText(Utility.getFormattedTimeForDisplay(maxCal.getTimeInMillis(), context)); 
        
        // 23:00 or 11:00 PM (which one is larger?)
        maxCal.set(Calendar.HOUR, 1);
        maxCal.set(Calendar.HOUR_OF_DAY, 23);
        resultWidth = (int)Math.max(width, p.measureText(Utility.getFormattedTimeForDisplay(maxCal.getTimeInMillis(), context))); 
        
               
        return resultWidth;
    }
}
