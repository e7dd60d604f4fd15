/*
 * Edits the weekly pre-trip alert schedule of a PreTripNotification as one wizard step: seven
 * per-day alarm time pickers plus an alert-interval spinner. setModel stores the model and binds
 * each day's schedule to its control, which then reports edits back through onTimePickerChanged.
 * The all-days and weekdays buttons open a time dialog whose chosen time is pushed into several
 * controls at once. Each edit, dialog dismissal and successful onShow recomputes the step state
 * through notifyStateChange and tells the listener. initialize must have run outside edit mode
 * before setModel or enableAlertTimePicker, since the controls are looked up there.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.jalteren.lib.R;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.OnStepChangedListener;

import java.util.GregorianCalendar;

/**
 * The implemented interfaces carry the flows: view clicks for the two bulk buttons, dialog
 * dismissal and day-picker changes for state updates, spinner selection for the interval, and
 * dialog button clicks for aborting.
 */
public class PreTripNotificationEditView extends ScrollView implements IWizardStep<PreTripNotification>, View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener, AlarmTimePickerView.OnTimePickerChange, DialogInterface.OnClickListener {
    /**
     * Changed only by notifyStateChange (COMPLETED or PENDING) and by the dialog onClick
     * (ABORTED).
     */
    private IWizardStepState state = IWizardStepState.PENDING;
    private OnStepChangedListener callback;
    /**
     * Read once from the device setting in initialize and passed to both the bulk time dialogs and
     * every day control.
     */
    private boolean is24HourFormat;
    /**
     * Null until setModel receives a non-null model; while null, interval selections are ignored.
     */
    private PreTripNotification current;

    private AlarmTimePickerView sundayControl;
    private AlarmTimePickerView mondayControl;
    private AlarmTimePickerView tuesdayControl;
    private AlarmTimePickerView wednesdayControl;
    private AlarmTimePickerView thursdayControl;
    private AlarmTimePickerView fridayControl;
    private AlarmTimePickerView saturdayControl;
    private NotificationIntervalPickerView intervalPicker;
    private boolean enableAlertTimePicker;

    public PreTripNotificationEditView(Context context) {
        super(context);
        initialize();
    }

    public PreTripNotificationEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PreTripNotificationEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Hiding the picker also detaches this as its listener, so spinner selections stop writing the
     * model's interval until it is enabled again.
     */
    public void enableAlertTimePicker(boolean enable){
        this.enableAlertTimePicker = enable;
        if(this.enableAlertTimePicker){
            intervalPicker.setVisibility(View.VISIBLE);
            intervalPicker.setOnItemSelectedListener(this);
        }else{
            intervalPicker.setVisibility(View.GONE);
            intervalPicker.setOnItemSelectedListener(null);
        }
    }
    @Override
    public boolean done() {
        // True as soon as any one of the seven days has a time set; an all-empty week leaves the
        // step pending.
        return sundayControl.isSet() || mondayControl.isSet() ||
                tuesdayControl.isSet() ||
                wednesdayControl.isSet() ||
                thursdayControl.isSet() ||
                fridayControl.isSet() ||
                saturdayControl.isSet();
    }

    /**
     * Intentionally empty: aborting leaves the model and controls untouched.
     */
    @Override
    public void abort() {

    }

    @Override
    public void onShow() {
        // State is recomputed only when the network check returns true; otherwise the previous
        // state and listener notification are left as they were.
        if (Utility.verifyNetworkAvailable(getContext(), this))
            notifyStateChange();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, the step is marked aborted and the listener is told.
        state = IWizardStepState.ABORTED;
        if (callback != null)
            callback.onStepStateChanged(this);
    }

    @Override
    public PreTripNotification getModel() {
        return current;
    }

    @Override
    public void setModel(PreTripNotification model) {
        // A null model is ignored, keeping the previous model and control bindings.
        if (model != null){
            current = model;
            //Bind the field values to controls
            bindNotification();
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.notification_set_time);
    }

    private void initialize() {
        // Inflates the layout into this ScrollView; the lookups below depend on it.
        inflate(getContext(), R.layout.view_notification_editor, this);
        // In the layout editor the listeners, lookups and analytics are skipped, leaving the
        // control fields null.
        if (!isInEditMode()) {
            findViewById(R.id.pretripnotification_all_days_button).setOnClickListener(this);
            findViewById(R.id.pretripnotification_weekdays_button).setOnClickListener(this);

            //Check the time format currently being used for the current locale.
            is24HourFormat = DateFormat.is24HourFormat(getContext());

            sundayControl = (AlarmTimePickerView) findViewById(R.id.sunday_control);
            mondayControl = (AlarmTimePickerView) findViewById(R.id.monday_control);
            tuesdayControl = (AlarmTimePickerView) findViewById(R.id.tuesday_control);
            wednesdayControl = (AlarmTimePickerView) findViewById(R.id.wednesday_control);
            thursdayControl = (AlarmTimePickerView) findViewById(R.id.thursday_control);
            fridayControl = (AlarmTimePickerView) findViewById(R.id.friday_control);
            saturdayControl = (AlarmTimePickerView) findViewById(R.id.saturday_control);
            intervalPicker = (NotificationIntervalPickerView) findViewById(R.id.interval_picker);
            // Attached by default, so the interval spinner writes to the model until
            // enableAlertTimePicker(false) is called.
            intervalPicker.setOnItemSelectedListener(this);

            AnalyticsAssistant.reportEvent(AnalyticsEvent.ARRIVAL_TIMES_LOADED);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pretripnotification_all_days_button) {
            // The dialog opens at the next hour with the current minute; for example at 23:40 the
            // hour is (23 + 1) % 24 = 0, so it shows 00:40.
            TimePickerDialog dialog = new TimePickerDialog(
                    getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The chosen time is applied to all seven days, then the state is
                            // recomputed.
                            mondayControl.onTimeSet(view, hourOfDay, minute);
                            tuesdayControl.onTimeSet(view, hourOfDay, minute);
                            wednesdayControl.onTimeSet(view, hourOfDay, minute);
                            thursdayControl.onTimeSet(view, hourOfDay, minute);
                            fridayControl.onTimeSet(view, hourOfDay, minute);
                            saturdayControl.onTimeSet(view, hourOfDay, minute);
                            sundayControl.onTimeSet(view, hourOfDay, minute);
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.ARRIVAL_TIMES_EVERYDAY);
                            notifyStateChange();
                        }
                    },
                    (GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY) + 1) % 24,
                    GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE),
                    is24HourFormat

            );
            // Dismissal also recomputes state, so cancelling the dialog still refreshes the
            // listener; a confirmed time notifies once from onTimeSet and again on dismiss.
            dialog.setOnDismissListener(this);
            dialog.show();
        } else if (id == R.id.pretripnotification_weekdays_button) {
            TimePickerDialog dialog = new TimePickerDialog(
                    getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mondayControl.onTimeSet(view, hourOfDay, minute);
                            tuesdayControl.onTimeSet(view, hourOfDay, minute);
                            wednesdayControl.onTimeSet(view, hourOfDay, minute);
                            thursdayControl.onTimeSet(view, hourOfDay, minute);
                            fridayControl.onTimeSet(view, hourOfDay, minute);
                            // Weekend controls are reset to their default state rather than left
                            // as they were, so this button replaces any weekend times.
                            saturdayControl.setDefaultState();
                            sundayControl.setDefaultState();
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.ARRIVAL_TIMES_WEEKDAYS);
                            notifyStateChange();
                        }
                    },
                    (GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY) + 1) % 24,
                    GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE),
                    is24HourFormat

            );
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    @Override
    public IWizardStepState getState() {
        return state;
    }

    @Override
    public void setOnStepChangedListener(OnStepChangedListener listener) {
        callback = listener;
    }

    private void bindNotification() {
        // The interval is bound first, then each day gets its schedule, the time format and its
        // day-name label.
        intervalPicker.setSelectedTimeInterval(current.getAlertInterval());

        sundayControl.setCalendarControl(current.getSundaySchedule(), is24HourFormat, R.string.sunday);
        // Registers this view so edits made directly on a day control flow into notifyStateChange.
        sundayControl.addOnTimePickerChange(this);
        mondayControl.setCalendarControl(current.getMondaySchedule(), is24HourFormat, R.string.monday);
        mondayControl.addOnTimePickerChange(this);
        tuesdayControl.setCalendarControl(current.getTuesdaySchedule(), is24HourFormat, R.string.tuesday);
        tuesdayControl.addOnTimePickerChange(this);
        wednesdayControl.setCalendarControl(current.getWednesdaySchedule(), is24HourFormat, R.string.wednesday);
        wednesdayControl.addOnTimePickerChange(this);
        thursdayControl.setCalendarControl(current.getThursdaySchedule(), is24HourFormat, R.string.thursday);
        thursdayControl.addOnTimePickerChange(this);
        fridayControl.setCalendarControl(current.getFridaySchedule(), is24HourFormat, R.string.friday);
        fridayControl.addOnTimePickerChange(this);
        saturdayControl.setCalendarControl(current.getSaturdaySchedule(), is24HourFormat, R.string.saturday);
        saturdayControl.addOnTimePickerChange(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyStateChange();
    }

    @Override
    public void onTimePickerChanged(AlarmTimePickerView alarmTimePicker) {
        notifyStateChange();
    }

    private void notifyStateChange() {
        // The state is derived solely from done(): any set day gives COMPLETED, none gives
        // PENDING.
        state = done() ? IWizardStepState.COMPLETED : IWizardStepState.PENDING;
        if (callback != null)
            callback.onStepStateChanged(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
        if(current != null) {
            // The spinner adapter must hold Integer items; for example if position 2 holds 15, the
            // interval becomes 15.
            int timeInterval = (Integer) spinner.getAdapter().getItem(pos);
            // The analytics event fires only when the value differs from the model, but the model
            // is written either way.
            if(timeInterval != current.getAlertInterval()){
                AnalyticsAssistant.reportEvent(AnalyticsEvent.ARRIVAL_TIMES_ALERT_ME_BEFORE_MINUTES, "TimeInterval",
                        String.valueOf(timeInterval));
            }
            current.setAlertInterval(timeInterval);
        }
    }

    /**
     * Intentionally empty: the model keeps its last selected interval.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
