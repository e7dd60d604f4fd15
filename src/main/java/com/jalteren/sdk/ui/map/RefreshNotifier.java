/*
 * Calls a listener on a fixed period using a one-shot CountDownTimer that is created again after
 * each refresh. lastUpdateTime, in UTC milliseconds, moves only when the listener reports success,
 * and resume uses it to wait out the rest of the period or to refresh at once if overdue. The
 * constructor starts nothing: restart, resumeAutoRefresh or notifyRefresh begins the cycle, and
 * pauseAutoRefresh stops it.
 */
package com.jalteren.sdk.ui.map;

import android.os.CountDownTimer;

import com.jalteren.sdk.utils.TimeVariant;

public class RefreshNotifier {

    public CountDownTimer refreshTimer;
    public long refreshPeriod;
    public long lastUpdateTime;
    public OnRefreshListener refreshListener;

    public RefreshNotifier(long period, OnRefreshListener refreshListener) {
        if (period <= 0) {
            throw new IllegalArgumentException("Invalid refresh period!");
        }
        if (refreshListener ==  null) {
            throw new IllegalArgumentException("Invalid listener");
        }
        this.refreshPeriod = period;
        this.refreshListener = refreshListener;
    }

    public void notifyRefresh() {
        // The timer restarts whether or not the refresh succeeded, so a failed refresh is tried
        // again one full period later.
        if (refreshListener.onRefreshData(this)) {
            lastUpdateTime = TimeVariant.get().getCurrentTimeMillisUtc();
        }
        restart();
    }

    public final void startTimer(long period) {
        // The tick interval equals the duration, so onTick does nothing useful and only onFinish
        // matters.
        refreshTimer = new CountDownTimer(period, period) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared before notifyRefresh so that restart does not cancel the timer that is
                // already finishing.
                refreshTimer = null;
                notifyRefresh();
            }
        };
        refreshTimer.start();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getRemainingTimeMs() {
        long currentTime = TimeVariant.get().getCurrentTimeMillisUtc();
        // Example: with a 60000 ms period, a last update 45000 ms ago gives 15000; one 70000 ms
        // ago gives -10000, reported as -1.
        long tickPeriod = refreshPeriod - (currentTime - lastUpdateTime);
        return tickPeriod < 0 ? -1 : tickPeriod;
    }

    public void pauseAutoRefresh() {
        if (refreshTimer !=  null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void restart() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        startTimer(refreshPeriod);
    }

    public void resumeAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        long tickPeriod = getRemainingTimeMs();
        // An overdue or never-set update refreshes immediately, which also starts a new
        // full-period timer through notifyRefresh.
        if (tickPeriod < 0) {
            notifyRefresh();
        } else {
            startTimer(tickPeriod);
        }
    }

    public void setLastUpdateTime(long time) {
        // A future time is stored as 0, which makes the next resume refresh at once.
        if (time > TimeVariant.get().getCurrentTimeMillisUtc()) {
            time = 0;
        }
        lastUpdateTime = time;
    }

    public interface OnRefreshListener {
        boolean onRefreshData(RefreshNotifier refreshNotifier);
    }
}
