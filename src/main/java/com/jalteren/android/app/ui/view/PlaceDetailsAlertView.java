/*
 * A LinearLayout that edits an arrival alert for a saved location: a date and time, recurrence
 * days, a notification lead time, and a horizontal strip of travel-time forecasts in 15-minute
 * slots. bindLocation loads the stored schedule and setRoute starts the forecast request. The
 * pickers, selectors and strip then write into the shared calendar, schedule and
 * notificationMinutes fields, and each edit reports dirty, busy or error to an AlertStateListener.
 * Saving starts from a SaveClickEvent on the event bus, which only reaches the view while it is
 * attached; detaching cancels pending requests and releases the view bindings. SavedState carries
 * the fields across view recreation.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.di.AppComponentHolder;
import app.model.Listener;
import app.places.SavedLocationsManager;
import com.jalteren.android.app.routes.JalterenRoute;
import app.routes.remote.RouteCache;
import com.jalteren.android.app.ui.fragments.PlaceDetailsFragment;
import app.ui.results.TravelTimeAdapter;
import app.util.CancellableRegistry;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.model.Schedule;
import com.jalteren.sdk.ui.widget.datetime.date.DatePickerDialog;
import com.jalteren.sdk.ui.widget.datetime.time.MinutePickerDialog;
import com.jalteren.sdk.ui.widget.datetime.time.TimePickerDialog;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts as listener for its own date, time and minute pickers, for both selector child views and
 * for the forecast adapter, so every user edit comes back through one of the callbacks below.
 */
public class PlaceDetailsAlertView extends LinearLayout implements
        DatePickerDialog.OnDateSetListener, MinutePickerDialog.OnMinuteSetListener, TimePickerDialog.OnTimeSetListener,
        TripRecurrenceSelectorView.OnRecurrenceChangeListener, TripNotificationSelectorView.OnNotificationTimeChangedListener,
        TravelTimeAdapter.TimeSelectedListener {
    /**
     * Injected in initView by the application component before ButterKnife binds the views.
     */
    @Inject
    public SavedLocationsManager savedLocationsManager;

    @Inject
    public RouteCache routeCache;

    /**
     * Holds at most one pending request per key; the keys used here are the class of
     * savedLocationsManager and the class of routeCache, so a new request of either kind cancels
     * the previous one.
     */
    @Inject
    public CancellableRegistry cancellableRegistry;

    /**
     * Otto-style bus; registration in onAttachedToWindow is what lets onSavedButtonClicked run.
     */
    @Inject public Listener eventBus;

    /**
     * The view fields are bound by ButterKnife in initView and released by unbinder in
     * onDetachedFromWindow.
     */
    @BindView(R.id.place_date)
    public TextView date;

    @BindView(R.id.place_time)
    public TextView time;

    @BindView(R.id.divider)
    public View chartErrorViewDivider;

    @BindView(R.id.place_recurrence)
    public TripRecurrenceSelectorView recurrenceSelector;

    @BindView(R.id.place_notification)
    public TripNotificationSelectorView notificationSelector;

    @BindView(R.id.forecast_selector)
    public RecyclerView forecastSelector;
    
    @BindView(R.id.travel_time_error)
    public View travelTimeError;

    @BindView(R.id.loading_progress)
    public View progress;

    @BindView(R.id.view_place_details_alert_container)
    public View alertContainer;

    @BindView(R.id.add_alert)
    public Button addAlertButton;

    @BindView(R.id.remove_alert)
    public Button removeAlertButton;

    @BindView(R.id.alert_text)
    public TextView alertText;

    /**
     * Zone of the bound location, or the device default when the location has none; labels,
     * pickers and forecast windows are all computed in it.
     */
    public TimeZone timeZone;
    /**
     * Currently selected date and time. It is null until setDefaultTime creates it, and
     * updateDateTime keeps it in step with the two labels.
     */
    public Calendar calendar;
    /**
     * Copied from the route in setRoute only while negative.
     */
    public int travelTimeMinutes;
    public int routeQuality;
    /**
     * Notification lead time in minutes; initView starts it at 15, and a negative stored value is
     * never pushed to the selector.
     */
    public int notificationMinutes;
    public SavedLocation savedLocation;
    public JalterenRoute route;
    /**
     * True while a saved schedule exists for the location, as set by bindLocation,
     * markAlertEnabled and disableAlert.
     */
    public boolean alertActive;
    /**
     * Working schedule edited by the callbacks; it reaches the server only through saveSchedule.
     */
    public Schedule schedule;
    public TravelTimeAdapter forecastAdapter;
    /**
     * Index of the selected slot counted from the first slot of the last forecast window; it is
     * used as the strip's scroll position and saved across recreation.
     */
    public int forecastSlotCount;
    public FragmentManager fragmentManager;
    public View.OnClickListener addAlertClickListener;
    public AlertStateListener alertStateListener;
    public Unbinder unbinder;

    /**
     * Constructor used by layout inflation; all setup happens in initView.
     */
    public PlaceDetailsAlertView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns true only when the location has a schedule that is recurring or still in the future.
     * Both the local schedule and the local calendar shadow the fields, which is why the default
     * branch reads this.calendar.
     */
    public boolean bindLocation(SavedLocation location) {
        this.savedLocation = location;

        recurrenceSelector.setVisibility(VISIBLE);
        // A location without a zone falls back to the device default zone.
        timeZone = savedLocation.getTimeZone();
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // Must run before this.calendar is read below, because it creates the field calendar and
        // fills it with the default time.
        setDefaultTime();

        Calendar current = Calendar.getInstance(timeZone);
        Schedule schedule = savedLocation.getSchedule();
        Schedule.ScheduleOptions options = schedule != null ? schedule.getScheduleOptions() : null;

        // The stored date is read in UTC so its wall-clock fields can be copied one by one.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (options != null) utc.setTime(options.getDateTime());

        // Copies fields, not the instant: a stored 08:30 UTC becomes 08:30 in the location's zone.
        Calendar calendar = Calendar.getInstance(timeZone);
        if (options != null) {
            // Saved time is in UTC, so we need to convert it to the proper timezone
            calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                    utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), 0);
        }

        // A one-time schedule whose time has passed counts as no schedule; a recurring one is kept
        // even when its stored time is in the past.
        if (schedule == null || options == null
                || (!options.isRecurring() && calendar.before(current))) {
            // there is no valid schedule set - create an empty default
            utc.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
                    this.calendar.get(Calendar.DAY_OF_MONTH), this.calendar.get(Calendar.HOUR_OF_DAY),
                    this.calendar.get(Calendar.MINUTE), 0);
            // The default time is written into the UTC calendar as wall-clock fields, matching how
            // stored times are read above.
            options = new Schedule.OneTimeScheduleOptions(Schedule.ScheduleType.ARRIVAL, utc.getTime());
            // The default alert has notification enabled with a 15-minute lead, and the selector
            // is set to match.
            Schedule.NotificationOptions notificationOptions = new Schedule.NotificationOptions(true, 15);
            schedule = new Schedule(options, notificationOptions);
            notificationMinutes = 15;
            notificationSelector.setNotificationTime(notificationMinutes);
            alertActive = false;
        } else {
            // A schedule without notification options keeps the current notificationMinutes.
            if (schedule.getNotificationOptions() != null) {
                notificationMinutes = schedule.getNotificationOptions().getNotificationTime();
                if (notificationMinutes >= 0) {
                    notificationSelector.setNotificationTime(notificationMinutes);
                }
            }

            // A future recurring time is shown as it is; a past one is moved to the next matching
            // weekday by adjustToRecurrenceDays, keeping its hour and minute.
            if (options.isRecurring() && options instanceof Schedule.RecurringScheduleOptions) {
                Collection<Integer> days = ((Schedule.RecurringScheduleOptions) options).getDaysOfWeek();
                recurrenceSelector.setRecurrence(days);
                if (calendar.after(current)) {
                    updateDateTime(calendar.getTime(), true);
                } else {
                    // Adjust calendar to next day when schedule is recurring
                    adjustToRecurrenceDays(days, calendar.getTime());
                }
            } else {
                updateDateTime(calendar.getTime(), true);
            }

            alertActive = true;
        }

        // Only now does the working schedule, loaded or default, replace the field.
        this.schedule = schedule;
        // All alert controls are hidden after binding whatever the result; onAddAlertClick,
        // disableAlert, markAlertEnabled and restoreState show them later.
        alertContainer.setVisibility(GONE);
        addAlertButton.setVisibility(GONE);
        removeAlertButton.setVisibility(GONE);

        return alertActive;
    }

    /**
     * Stores the route and restarts the forecast request for the current selection.
     */
    public void setRoute(JalterenRoute route) {
        this.route = route;
        if (travelTimeMinutes < 0) {
            travelTimeMinutes = route.getTravelTimeMinutes();
        }
        if (routeQuality < 0) {
            routeQuality = this.route.getRouteQuality();
        }

        refreshForecast();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setAlertStateListener(AlertStateListener listener) {
        alertStateListener = listener;
    }

    public boolean isAlertEnabled() {
        return alertActive;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers before anything else so save events posted while attached reach
        // onSavedButtonClicked.
        eventBus.register(this);

        // A minute picker that outlived a recreation still points at the old view; it is found by
        // the tag used in onCustomSelected and pointed back at this one.
        if (fragmentManager != null) {
            MinutePickerDialog fragment = (MinutePickerDialog) fragmentManager.findFragmentByTag(MinutePickerDialog.class.getSimpleName());
            if (fragment != null) {
                fragment.setOnMinuteSetListener(this);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels pending route-cache and location requests so their callbacks do not touch
        // released views.
        cancellableRegistry.cancelAll();

        eventBus.unregister(this);

        unbinder.unbind();
    }

    @OnClick(R.id.place_date)
    public final void onDateClick() {
        // Falls back to the current time when no calendar exists yet.
        Date temp = calendar == null ? new Date() : calendar.getTime();

        Calendar date = Calendar.getInstance(timeZone);
        date.setTime(temp);
        // Minimum date is now, so days before today cannot be picked.
        Calendar minDate = Calendar.getInstance(timeZone);

        DatePickerDialog dialog = DatePickerDialog.newInstance(R.style.DateTimePicker_Dialog, this,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setMinDate(minDate);

        // Without a fragment manager the picker is built but never shown.
        if (fragmentManager != null) {
            dialog.show(fragmentManager, DatePickerDialog.class.getSimpleName());
        }
    }

    @OnClick(R.id.place_time)
    public final void onTimeClick() {
        // Same fallback as onDateClick; the picker opens on the selected hour and minute in the
        // location's zone.
        Date temp = calendar == null ? new Date() : calendar.getTime();

        Calendar date = Calendar.getInstance(timeZone);
        date.setTime(temp);

        TimePickerDialog dialog = TimePickerDialog.newInstance(R.style.DateTimePicker_Dialog, this,
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));

        if (fragmentManager != null) {
            dialog.show(fragmentManager, TimePickerDialog.class.getSimpleName());
        }
    }

    @OnClick(R.id.add_alert)
    public void onAddAlertClick() {
        // Opens the editor for a new alert with the 15-minute default lead and marks the state
        // dirty.
        alertContainer.setVisibility(VISIBLE);

        notificationMinutes = 15;
        notificationSelector.setNotificationTime(notificationMinutes);

        addAlertButton.setVisibility(GONE);
        removeAlertButton.setVisibility(VISIBLE);
        removeAlertButton.setEnabled(true);

        if (alertStateListener != null) alertStateListener.setDirty(true);

        // Re-runs setRoute with the current route, which refreshes the forecast strip.
        setRoute(route);

        if (addAlertClickListener != null) {
            addAlertClickListener.onClick(this);
        }
    }

    @OnClick(R.id.remove_alert)
    public void onRemoveAlertClick() {
        if (alertStateListener != null) alertStateListener.setDirty(false);

        // An alert that was never saved is only reset locally; a saved one needs a server update,
        // so the editing controls stay locked until removeAlert gets a result.
        if (!alertActive) {
            disableAlert();
        } else {
            recurrenceSelector.setEnabled(false);
            notificationSelector.setEnabled(false);
            date.setEnabled(false);
            time.setEnabled(false);

            removeAlert();
        }
    }

    /**
     * Runs on SaveClickEvent from the bus and persists the working schedule.
     */
    @Subscribe
    public void onSavedButtonClicked(PlaceDetailsFragment.SaveClickEvent event) {
        saveSchedule();

        addAlertButton.setVisibility(GONE);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // State that is not a SavedState is handed to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        restoreState(savedState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        setSavedStateFields(savedState);

        return savedState;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar temp = Calendar.getInstance(timeZone);

        // Keeps the selected hour and minute and replaces only the date.
        temp.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);

        // Runs before the schedule update, so calendar already holds the new date when the UTC
        // fields are built.
        updateDateTime(temp.getTime(), true);
        // Relies on schedule having been set by bindLocation or restoreState whenever a location
        // is bound.
        if (savedLocation != null) {
            // Update saved location schedule also, when changed
            Schedule.ScheduleOptions scheduleOptions = schedule.getScheduleOptions();
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Stores wall-clock fields as UTC, the same form bindLocation reads back: picking a
            // date while 09:15 is selected stores 09:15 UTC on that date.
            utc.set(year, monthOfYear, dayOfMonth,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
            scheduleOptions.setDateTime(utc.getTime());
            schedule.setScheduleOptions(scheduleOptions);
        }

        if (alertStateListener != null) alertStateListener.setDirty(true);
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute) {
        Calendar temp = Calendar.getInstance(timeZone);

        // Keeps the selected date and replaces only the hour and minute.
        temp.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                hourOfDay, minute, 0);

        updateDateTime(temp.getTime(), true);

        if (savedLocation != null) {
            // Update saved location schedule also, when changed
            Schedule.ScheduleOptions scheduleOptions = schedule.getScheduleOptions();
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Same UTC wall-clock form as onDateSet, built from the updated calendar date and the
            // picked hour and minute.
            utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    hourOfDay, minute, 0);
            scheduleOptions.setDateTime(utc.getTime());
            schedule.setScheduleOptions(scheduleOptions);
        }

        if (alertStateListener != null) alertStateListener.setDirty(true);
    }

    @Override
    public void onMinuteSet(MinutePickerDialog dialog, int minutes) {
        if (savedLocation != null) {
            Schedule schedule = this.schedule;
            // With a location but no schedule the method returns before notificationMinutes or the
            // selector are updated.
            if (schedule == null) return;

            Schedule.NotificationOptions notificationOptions = schedule.getNotificationOptions();
            // Missing options are created; existing ones are changed in place and re-enabled.
            if (notificationOptions == null) {
                notificationOptions = new Schedule.NotificationOptions(true, minutes);
            }
            notificationOptions.setNotificationTime(minutes);
            notificationOptions.setEnabled(true);
            this.schedule.setNotificationOptions(notificationOptions);
        }

        // Without a bound location only the local value and the selector change.
        notificationMinutes = minutes;
        notificationSelector.setNotificationTime(minutes);

        if (alertStateListener != null) alertStateListener.setDirty(true);
    }

    @Override
    public void onRecurrenceChanged(List<Integer> days) {
        // Recurrence changes are ignored until a location is bound.
        if (savedLocation == null) return;

        Schedule.ScheduleOptions options;
        Schedule.ScheduleOptions scheduleOptions = schedule.getScheduleOptions();
        Schedule.ScheduleType type = scheduleOptions.getScheduleType();
        Date date = scheduleOptions.getDateTime();

        // An empty or null day list turns the schedule into a one-time one with the same type and
        // date; otherwise a recurring one is built on the same date.
        if ((days == null) || (days.size() == 0)) {
            options = new Schedule.OneTimeScheduleOptions(type, date);
        } else {
            Schedule.RecurringScheduleOptions recurringScheduleOptions =
                    new Schedule.RecurringScheduleOptions(type, date, days);
            options = recurringScheduleOptions;
        }

        schedule.setScheduleOptions(options);

        if (alertStateListener != null) alertStateListener.setDirty(true);
    }

    @Override
    public void onCustomSelected() {
        // Show custom notification time picker dialog
        MinutePickerDialog dialog = MinutePickerDialog.newInstance(R.style.DateTimePicker_Dialog, this, notificationMinutes, -1, -1);
        if (fragmentManager != null) {
            dialog.show(fragmentManager, MinutePickerDialog.class.getSimpleName());
        }
    }

    @Override
    public void onTimesChanged(int[] times) {
        // Only the first entry is used, and an empty or null array means 0 minutes: {30, 60} gives
        // 30.
        boolean timesSet = times != null && times.length > 0;
        int time = timesSet ? times[0] : 0;

        if (savedLocation != null) {
            // Replaces the notification options entirely, always enabled.
            Schedule.NotificationOptions options = new Schedule.NotificationOptions(true, time);
            schedule.setNotificationOptions(options);
        }

        notificationMinutes = time;
        if (alertStateListener != null) {
            alertStateListener.setDirty(true);
        }
    }

    @Override
    public void onTimeSelected(Date date) {
        // Passes false because the tapped slot already lies in the loaded window, so the forecast
        // is not requested again.
        updateDateTime(date, false);
        if (savedLocation != null) {
            // Update saved location schedule also, when changed
            Schedule.ScheduleOptions scheduleOptions = schedule.getScheduleOptions();
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Built from calendar after updateDateTime, so the tapped slot's time is stored in the
            // same UTC wall-clock form.
            utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
            scheduleOptions.setDateTime(utc.getTime());
            schedule.setScheduleOptions(scheduleOptions);
        }

        if (alertStateListener != null) alertStateListener.setDirty(true);
    }

    public void showTravelTimeError() {
        // Hides the spinner and divider so only the error view shows in the forecast area.
        travelTimeError.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        chartErrorViewDivider.setVisibility(GONE);
    }

    public void setOnAddAlertClickListener(OnClickListener listener) {
        addAlertClickListener = listener;
    }

    private void setSavedStateFields(final SavedState savedState) {
        savedState.timeZone = timeZone;
        savedState.calendar = calendar;
        savedState.route = route;
        savedState.notificationMinutes = notificationMinutes;
        savedState.schedule = schedule;
        savedState.savedLocation = savedLocation;
        savedState.alertActive = alertActive;
        // The add button's visibility is saved as the flag that decides which buttons restoreState
        // shows.
        savedState.addAlertVisible = addAlertButton != null && addAlertButton.getVisibility() == View.VISIBLE;
        savedState.forecastSlotCount = forecastSlotCount;
    }

    public final void restoreState(final SavedState savedState) {
        timeZone = savedState.timeZone;
        calendar = savedState.calendar;
        route = savedState.route;
        notificationMinutes = savedState.notificationMinutes;
        // Negative lead times are restored into the field but not shown in the selector.
        if (notificationMinutes >= 0) {
            notificationSelector.setNotificationTime(notificationMinutes);
        }
        schedule = savedState.schedule;
        savedLocation = savedState.savedLocation;
        alertActive = savedState.alertActive;
        boolean addAlertVisible = savedState.addAlertVisible;
        if (addAlertButton != null) {
            addAlertButton.setVisibility(addAlertVisible ? View.VISIBLE : View.GONE);
        }
        // The button states are opposite: the add button shows when there is no alert, and the
        // remove button and editor show otherwise.
        if (removeAlertButton != null) {
            removeAlertButton.setVisibility(addAlertVisible ? View.GONE : View.VISIBLE);
            alertContainer.setVisibility(addAlertVisible ? View.GONE : View.VISIBLE);
            // The restored calendar already holds the time, so the labels and forecast are
            // refreshed directly.
            time.setText(formatTime(calendar.getTime()));
            date.setText(formatDate(calendar.getTime()));
            refreshForecast();
        }
        // Restores the scroll position saved earlier; a forecast reply that arrives later scrolls
        // again to the slot it computes.
        forecastSelector.scrollToPosition(savedState.forecastSlotCount);
    }

    /**
     * Moves a recurring alert to the next allowed weekday while keeping its hour and minute; with
     * no days the given time is used as it is.
     */
    public final void adjustToRecurrenceDays(Collection<Integer> recurrence, Date timeMinutes) {
        if (recurrence.size() == 0) {
            updateDateTime(timeMinutes, true);
            return;
        }

        // Requested date and time
        Calendar dateTime = Calendar.getInstance(timeZone);
        dateTime.setTime(timeMinutes);

        // Current day of week calendar
        Calendar current = Calendar.getInstance(timeZone);
        // Today is kept only if it is a recurrence day, the requested time is still ahead and the
        // requested date is today.
        if (current.getTime().before(timeMinutes) && recurrence.contains(current.get(Calendar.DAY_OF_WEEK))
                && JalterenDateUtils.isSameDay(dateTime.getTime(), current.getTime())) {
            updateDateTime(timeMinutes, true);
        } else {
            // Move one day at a time ahead to find next matching day
            do {
                // The search starts from today, so the chosen day is always after today. It ends
                // within seven steps when the collection holds at least one Calendar weekday value
                // from 1 to 7. Example: today Wednesday (4) with days {2} advances five days to
                // Monday.
                current.add(Calendar.DAY_OF_WEEK, 1);
            } while (!recurrence.contains(current.get(Calendar.DAY_OF_WEEK)));

            // set new calendar day time minutes from original
            current.set(Calendar.HOUR_OF_DAY, dateTime.get(Calendar.HOUR_OF_DAY));
            current.set(Calendar.MINUTE, dateTime.get(Calendar.MINUTE));

            updateDateTime(current.getTime(), true);
        }
    }

    /**
     * Asks the server to clear the schedule; the view changes only after a reply.
     */
    public final void removeAlert() {
        if (alertStateListener != null) alertStateListener.setBusy(true);
        removeAlertButton.setEnabled(false);

        if (savedLocation != null) {
            // The clone is sent so the bound location stays unchanged if the update fails.
            final SavedLocation copy = (SavedLocation) savedLocation.clone();
            copy.setSchedule(null);
            // Shares its key with saveSchedule, so a removal cancels a pending save and a save
            // cancels a pending removal.
            cancellableRegistry.cancel(savedLocationsManager.getClass());
            cancellableRegistry.put(savedLocationsManager.getClass(), savedLocationsManager.updateLocation(copy, new LocationsManager.ISaveLocationResponseListener() {
                @Override
                public void onResult(SavedLocation location) {
                    // On success the scheduleless copy becomes the bound location, and the working
                    // schedule loses its notification options before the controls reset.
                    savedLocation = copy;
                    schedule.setNotificationOptions(null);
                    disableAlert();
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    // On failure the controls are unlocked and the alert stays as it was.
                    enableControls();
                }
            }));
        }
    }

    public final void setDefaultTime() {
        // Creates the calendar once; later calls only move it in time and update its zone.
        if (calendar == null) {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        if (timeZone != null) {
            calendar.setTimeZone(timeZone);
            // The forecast adapter must already exist, which initView guarantees.
            forecastAdapter.setTimeZone(timeZone);
        }

        // Starts one hour ahead with seconds cleared, then applies roundDown with 15, the same
        // slot width the forecast uses.
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.add(Calendar.HOUR, 1);
        now.set(Calendar.SECOND, 0);
        Date timeMinutes = JalterenDateUtils.roundDown(now.getTime(), 15);

        updateDateTime(timeMinutes, true);
    }

    public final void updateDateTime(Date dateTime, boolean refresh) {
        // A null or unchanged time does nothing, which also skips a needless forecast reload.
        // calendar must already exist.
        if ((dateTime == null) || calendar.getTime().equals(dateTime)) return;

        calendar.setTime(dateTime);

        time.setText(formatTime(dateTime));
        date.setText(formatDate(dateTime));

        if (refresh) {
            refreshForecast();
        }
    }

    public final String formatTime(Date dateTime) {
        // Uses the device's 12- or 24-hour time format, shown in the location's zone.
        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
        format.setTimeZone(timeZone);
        return format.format(dateTime);
    }

    public final String formatDate(Date dateTime) {
        // Above API 17 a locale-aware pattern is derived from the skeleton; on older versions the
        // medium date format is used without a zone, so the device zone applies there.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            String skeleton = "EEE, MMM d";
            String pattern = DateFormat.getBestDateTimePattern(java.util.Locale.getDefault(), skeleton);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, java.util.Locale.getDefault());
            sdf.setTimeZone(timeZone);
            return sdf.format(dateTime);
        } else {
            java.text.DateFormat format = DateFormat.getMediumDateFormat(getContext());
            return format.format(dateTime);
        }
    }

    public final void saveSchedule() {
        if (alertStateListener != null) alertStateListener.setBusy(true);

        // Without a bound location nothing is sent and busy stays set.
        if (savedLocation != null) {
            cancellableRegistry.cancel(savedLocationsManager.getClass());
            final SavedLocation copy = (SavedLocation) savedLocation.clone();
            // The working schedule rides on a clone and is adopted only after the server accepts
            // it.
            copy.setSchedule(schedule);
            cancellableRegistry.put(savedLocationsManager.getClass(), savedLocationsManager.updateLocation(copy, new LocationsManager.ISaveLocationResponseListener() {
                @Override
                public void onResult(SavedLocation location) {
                    savedLocation = copy;
                    schedule = copy.getSchedule();
                    markAlertEnabled();
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    // A failed save only flags the error; the alert and controls are unchanged.
                    showSaveError();
                }
            }));
        }
    }

    /**
     * Unlocks the editing controls after a failed removal and clears the listener's error and busy
     * flags.
     */
    public final void enableControls() {
        removeAlertButton.setEnabled(true);
        recurrenceSelector.setEnabled(true);
        notificationSelector.setEnabled(true);
        date.setEnabled(true);
        time.setEnabled(true);
        if (alertStateListener != null) {
            alertStateListener.setError(false);
            alertStateListener.setBusy(false);
        }
    }

    public final void disableAlert() {
        // Returns the view to its no-alert state with every selection cleared and the add button
        // offered.
        alertActive = false;
        removeAlertButton.setEnabled(true);
        recurrenceSelector.setEnabled(true);
        recurrenceSelector.uncheckAll();
        notificationSelector.setEnabled(true);
        notificationSelector.uncheckOthers(null);
        date.setEnabled(true);
        time.setEnabled(true);
        alertContainer.setVisibility(GONE);
        removeAlertButton.setVisibility(GONE);
        addAlertButton.setVisibility(VISIBLE);
        addAlertButton.setEnabled(true);
        // The default time is reapplied only when a location is bound.
        if (savedLocation != null) {
            setDefaultTime();
        }
        if (alertStateListener != null) alertStateListener.setBusy(false);
    }

    public final void showSaveError() {
        if (alertStateListener != null) {
            alertStateListener.setError(true);
            alertStateListener.setBusy(false);
        }
    }

    /**
     * The add button is left as it is; onSavedButtonClicked hides it.
     */
    public final void markAlertEnabled() {
        alertActive = true;
        removeAlertButton.setVisibility(VISIBLE);
        if (alertStateListener != null) {
            alertStateListener.setBusy(false);
            alertStateListener.setDirty(false);
        }
    }

    /**
     * Order matters: the layout is inflated before binding so the views exist, and the adapter is
     * created before bindLocation can reach setDefaultTime.
     */
    public final void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_place_details_alert, this);
        AppComponentHolder.INSTANCE.main().inject(this);
        unbinder = ButterKnife.bind(this);
        forecastAdapter = new TravelTimeAdapter(getContext());
        notificationMinutes = 15;

        forecastSelector.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        forecastSelector.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        forecastSelector.setAdapter(forecastAdapter);
        forecastAdapter.setOnTimeSelectedListener(this);
        notificationSelector.setOnNotificationTimeChangedListener(this);
        recurrenceSelector.setOnRecurrenceChangeListener(this);
    }
    
    /**
     * Loads travel times for a window of 15-minute slots around the selection; without a route
     * nothing happens.
     */
    public final void refreshForecast() {
        if (route == null) return;

        Calendar current = Calendar.getInstance(timeZone);
        Date currentTime = JalterenDateUtils.roundDown(current.getTime(), 15);

        // Old slots are cleared and the spinner shown before the new request.
        forecastAdapter.reset();
        progress.setVisibility(VISIBLE);
        travelTimeError.setVisibility(GONE);

        Date selectedTimeRounded = JalterenDateUtils.roundDown(calendar.getTime(), 15);

        Date baseTime;
        int windowSize;
        // A selection in a slot that has already passed shows the error and sends no request.
        if (selectedTimeRounded.before(currentTime)) {
            showTravelTimeError();
            return;
        } else if (JalterenDateUtils.isSameDay(calendar.getTime(), current.getTime())) {
            baseTime = currentTime;
            windowSize = countForecastSlots(baseTime);
        } else {
            Calendar dateTime = Calendar.getInstance(timeZone);
            dateTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
            baseTime = JalterenDateUtils.roundDown(dateTime.getTime(), 15);
            windowSize = (24 * 60) / 15;
        }

        // Date is an instant, so passing it through a UTC calendar leaves the time sent unchanged.
        Calendar baseTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        baseTimeCalendar.setTime(baseTime);
        // A new forecast request cancels the pending one so older replies cannot overwrite the
        // strip.
        cancellableRegistry.cancel(routeCache.getClass());
        // Captured for the callback, which needs the window start to compute the slot index.
        Date startDate = baseTime;
        cancellableRegistry.put(routeCache.getClass(), routeCache.getTravelTime(route, baseTimeCalendar.getTime(), false,
                windowSize, TimeUnit.MINUTES.toMillis(15), new RouteManager.ITravelTimeResponseListener() {
                    @Override
                    public void onResult(RouteTravelTime travelTime) {
                        progress.setVisibility(GONE);
                        forecastAdapter.setTravelTimes(travelTime,
                                JalterenDateUtils.roundDown(calendar.getTime(), 15), true);
                        Date currentSelected = JalterenDateUtils.roundDown(calendar.getTime(), 15);
                        // Slot index of the selection from the window start: a start of 09:00 and
                        // a selection of 10:30 give 6.
                        forecastSlotCount = (int) ((currentSelected.getTime()
                                - startDate.getTime()) / TimeUnit.MINUTES.toMillis(15));
                        if (forecastSelector != null) {
                            forecastSelector.scrollToPosition(forecastSlotCount);
                        }
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        showTravelTimeError();
                    }
                }));
    }

    /**
     * Counts whole 15-minute slots from dateTime to the next midnight in the location's zone:
     * 22:30 gives 90 minutes, so 6 slots.
     */
    public final int countForecastSlots(Date dateTime) {
        Calendar next = Calendar.getInstance(timeZone);
        next.setTime(dateTime);
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        long timeDiff = next.getTimeInMillis() - dateTime.getTime();

        return (int) (timeDiff / TimeUnit.MINUTES.toMillis(15));
    }

    /**
     * dirty marks unsaved edits, busy a request in flight, error a failed save.
     */
    public interface AlertStateListener {
        void setDirty(boolean dirty);
        void setBusy(boolean busy);
        void setError(boolean error);
    }

    /**
     * Parcel form of the view's fields for instance-state saving.
     */
    public static final class SavedState extends View.BaseSavedState {
        public TimeZone timeZone;
        public Calendar calendar;
        public JalterenRoute route;
        public int notificationMinutes;
        public SavedLocation savedLocation;
        public Schedule schedule;
        public boolean alertActive;
        public boolean addAlertVisible;
        public int forecastSlotCount;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // The write order must match readFromParcel field for field, or every later value is
            // read wrongly.
            out.writeSerializable(calendar);
            out.writeSerializable(timeZone);
            ParcelableUtils.writeParcelable(out, flags, schedule);
            ParcelableUtils.writeParcelable(out, flags, savedLocation);
            ParcelableUtils.writeParcelable(out, flags, route);

            out.writeInt(notificationMinutes);

            ParcelableUtils.writeBoolean(out, alertActive);
            ParcelableUtils.writeBoolean(out, addAlertVisible);
            out.writeInt(forecastSlotCount);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                // Delegates to the parcel constructor, which reads the superclass state first.
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        public final void readFromParcel(Parcel in) {
            calendar = (Calendar) in.readSerializable();
            timeZone = (TimeZone) in.readSerializable();

            // Each parcelable is read with its own class's loader.
            ClassLoader loader = Schedule.class.getClassLoader();
            schedule = (Schedule) ParcelableUtils.readParcelable(in, loader);

            savedLocation = (SavedLocation) ParcelableUtils.readParcelable(in, SavedLocation.class.getClassLoader());
            route = (JalterenRoute) ParcelableUtils.readParcelable(in, JalterenRoute.class.getClassLoader());
            notificationMinutes = in.readInt();

            alertActive = ParcelableUtils.readBoolean(in);
            addAlertVisible = ParcelableUtils.readBoolean(in);
            forecastSlotCount = in.readInt();
        }

        public SavedState(Parcel parcel) {
            // The superclass state comes first in the parcel, so it must be read before this
            // class's fields.
            super(parcel);
            readFromParcel(parcel);
        }
    }
}
