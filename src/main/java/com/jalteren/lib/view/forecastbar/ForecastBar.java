/*
 * A forecast time picker bar that wraps a ForecastBarGallery fed by a ForecastBarAdapter of
 * 15-minute time markers. Between startUpdates and stopUpdates, a Timer rebuilds the markers every
 * minute so past times drop off. A gallery selection is stored in Globals.selectedForecastTime and
 * forwarded to the registered listener only when it changes. The clock button resets the
 * selection, and its icon shows whether a non-default time is chosen. Hiding the bar also resets
 * the selection.
 */
package com.jalteren.lib.view.forecastbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ForecastBar extends RelativeLayout implements View.OnClickListener,
        IOnGalleryStateChangeListener, IForecastBarActionListener{
    private boolean isStarted = false;
    private Calendar currentCal;
    private ForecastBarGallery gallery;
    private ForecastBarAdapter adapter;
    private View clock;
    private ImageView clockIcon;
    /**
     * Last time accepted from the gallery or restored from Globals; getSelectedTime turns it into
     * 0 once it lies in the past.
     */
    private long lastSelectedTime = 0;
    private Timer updateTimer;
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000, the delay between marker refreshes.
     */
    private long updateTimeout = 1 * 60 * 1000;
    private IForecastBarActionListener timeSelectedCallback;
    private Context context;
    private Animation inAnimation;
    private Animation outAnimation;


    public ForecastBar(Context context) {
        super(context);
        updateTimer = new Timer();
        init(context);
    }

    public ForecastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTimer = new Timer();
        init(context);
    }

    @Override
    @TargetApi(8)
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
    }

    /**
     * The gallery is passed to the adapter as its listener for deleted active items, and this bar
     * listens to the gallery for state changes and time selections.
     */
    private void init(Context context) {
        inflate(context, R.layout.forecast_bar, this);
        gallery = (ForecastBarGallery) findViewById(R.id.forecast_bar_gallery);
        clock = findViewById(R.id.forecast_bar_clock);
        clockIcon = (ImageView) findViewById(R.id.forecast_bar_clock_img);
        adapter = new ForecastBarAdapter(context, gallery);
        gallery.setAdapter(adapter);
        gallery.setOnStateChangeListener(this);
        gallery.setTimeSelectedListener(this);
        clock.setOnClickListener(this);
        this.context = context;
    }

    /**
     * Reapplies the current 24-hour setting and default time zone to the labels, then restores the
     * shared selection. A stored time that is not in the future is reset to 0 in both the gallery
     * and Globals. lastSelectedTime is synced so the same value coming back from the gallery does
     * not fire the callback.
     */
    public void restoreSelectedTime() {
        adapter.updateTimeFormat(DateFormat.is24HourFormat(context), TimeZone.getDefault());
        currentCal = Calendar.getInstance(TimeZone.getDefault());
        if (Globals.selectedForecastTime > currentCal.getTimeInMillis()) {
            gallery.setTime(Globals.selectedForecastTime);
        } else {
            gallery.setTime(0);
            Globals.selectedForecastTime = 0;
        }
        lastSelectedTime = Globals.selectedForecastTime;
    }



    public void setInOutAnimation(Animation inAnim, Animation outAnim) {
        this.inAnimation = inAnim;
        this.outAnimation = outAnim;
    }

    /**
     * Clearing isStarted stops the chain in resetUpdateTimer from rescheduling, even if a task is
     * already running when this is called.
     */
    public synchronized void stopUpdates() {
        isStarted = false;
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    public void startUpdates() {
        isStarted = true;
        adapter.requestUpdateTimeMarkers();
        resetUpdateTimer();
    }

    public void setTimeSelectedListener(IForecastBarActionListener callback) {
        timeSelectedCallback = callback;
    }

    public void onClick(View v) {
        if (v == clock)
            gallery.resetSelection();
    }

    /**
     * Replaces the timer with a fresh one whose single task refreshes the markers and calls this
     * method again. This gives a self-renewing 60-second cycle that ends when isStarted becomes
     * false. It is synchronized with stopUpdates because the task calls it from the Timer thread.
     */
    private synchronized void resetUpdateTimer() {
        if (isStarted) {
            if(updateTimer != null)
                updateTimer.cancel();
            updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {

                public void run() {
                    adapter.requestUpdateTimeMarkers();
                    resetUpdateTimer();
                }
            }, updateTimeout);
        }
    }

    /**
     * Returns 0 instead of any time earlier than now, including 0 itself. In that case it also
     * triggers a marker refresh and restarts the one-minute cycle, so stale markers are pruned
     * when the time is read.
     */
    public long getSelectedTime() {
        long result = lastSelectedTime;
        currentCal = Calendar.getInstance(TimeZone.getDefault());
        if (result < currentCal.getTimeInMillis()) {
            adapter.requestUpdateTimeMarkers();
            resetUpdateTimer();
            result = 0;
        }
        return result;
    }

    /**
     * Called by the gallery; a modified selection shows the back icon on the clock button, the
     * default shows the plain forecast icon.
     */
    public void onStateChange(boolean modified) {
        if (modified) {
            clockIcon.setImageResource(R.drawable.forecast_back);
        } else {
            clockIcon.setImageResource(R.drawable.forecast);
        }
    }

    public void toggleVisibility() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FORECAST_OFF);
        } else {
            setVisibility(VISIBLE);
            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FORECAST_ON);
        }
    }

    /**
     * The animation is started before the visibility change is applied. Any value other than
     * VISIBLE, including INVISIBLE, resets the gallery selection.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility==VISIBLE){
            if(inAnimation!=null)
                startAnimation(inAnimation);
        } else {
            gallery.resetSelection();
            if(outAnimation!=null)
                startAnimation(outAnimation);
        }
        super.setVisibility(visibility);
    }

    /**
     * The shared global is always updated. lastSelectedTime, the listener call and the analytics
     * event happen only when the time differs and a listener is set, so without a listener
     * lastSelectedTime stays unchanged.
     */
    public void onForecastTimeSelected(long time) {
        Globals.selectedForecastTime = time;
        if (time != lastSelectedTime && timeSelectedCallback != null) {
            lastSelectedTime = time;
            timeSelectedCallback.onForecastTimeSelected(time);
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_FORECASTSLIDER);
        }
    }


}
