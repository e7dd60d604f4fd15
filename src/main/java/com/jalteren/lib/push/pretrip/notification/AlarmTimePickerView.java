/*
 * A compound row widget that shows a day label, an alarm time and a check box, and edits the hour
 * and minute fields of a Calendar the caller supplies. setCalendarControl must run before any
 * click or check change, because the click, check and dialog paths all read that Calendar. Tapping
 * the row, day or time opens a TimePickerDialog, and a chosen time is written into the Calendar,
 * shown, and the box is checked. Unchecking clears the hour and minute, and closing the dialog
 * with no hour set unchecks the box again. Each change is reported to the one registered
 * OnTimePickerChange listener.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalteren.lib.R;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmTimePickerView extends LinearLayout implements View.OnClickListener,
		TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener
{
	public interface OnTimePickerChange {
		void onTimePickerChanged(AlarmTimePickerView pickerView);
	}

	private TextView alarmTime;
	private TextView alarmDay;
	private CheckBox enableBox;

	/**
	 * The caller's Calendar is held by reference, so edits here change the caller's object.
	 * Whether its HOUR_OF_DAY field is set is what marks the alarm as on, both here and in isSet.
	 */
	private Calendar currentCalendarControl;
	private boolean is24HourFormat;
	private OnTimePickerChange callback;
	private TimePickerDialog dialog;

	public AlarmTimePickerView(Context context)
	{
		super(context);

		initControls();
	}

	public AlarmTimePickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initControls();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlarmTimePickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initControls();
	}

	/**
	 * The time is shown and the box checked only when the hour is already set; otherwise the row
	 * keeps its current text and box state. Checking the box fires onCheckedChanged(true), but the
	 * time text has just replaced the default text, so no picker opens.
	 */
	public void setCalendarControl(Calendar calendar, boolean is24hourFormat, int dayName)
	{
		this.currentCalendarControl = calendar;
		this.is24HourFormat = is24hourFormat;
		if (this.currentCalendarControl.isSet(Calendar.HOUR_OF_DAY))
		{
			this.alarmTime.setText(Utility.dateToTimeString(this.currentCalendarControl.getTime(), this.is24HourFormat,
					"h:mm a"));
			this.alarmTime.setTextColor(getResources().getColor(R.color.share_eta_dialog_row_color));
			this.enableBox.setChecked(true);
		}

		this.alarmDay.setText(dayName);
	}

	/**
	 * Replaces any earlier listener, so only one is kept.
	 */
	public void addOnTimePickerChange(OnTimePickerChange listener)
	{
		this.callback = listener;
	}

	@Override
	public void onClick(View v)
	{
		AnalyticsAssistant.reportEvent(AnalyticsEvent.ARRIVAL_TIMES_TIME_SET);
		launchTimePicker();
	}

	public boolean isSet()
	{
		return (this.currentCalendarControl != null && this.currentCalendarControl.isSet(Calendar.HOUR_OF_DAY));
	}

	private void initControls()
	{
		View touchTarget = inflate(this.getContext(), R.layout.view_alarm_time_picker, this);

		// In the layout editor only the layout is inflated and the three view fields stay null.
		if (!this.isInEditMode())
		{
			// inflate with this as root returns the root, so touchTarget is this view and a tap
			// anywhere on the row opens the picker.
			touchTarget.setOnClickListener(this);
			this.alarmDay = (TextView)touchTarget.findViewById(R.id.alarm_day);
			this.alarmTime = (TextView)touchTarget.findViewById(R.id.alarm_time_piker);
			this.enableBox = (CheckBox)touchTarget.findViewById(R.id.alarm_check_box);

			this.enableBox.setOnCheckedChangeListener(this);
			this.alarmDay.setOnClickListener(this);
			this.alarmTime.setOnClickListener(this);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Requires setCalendarControl to have been called, or this throws on a null Calendar.
		this.currentCalendarControl.set(Calendar.HOUR_OF_DAY, hourOfDay);
		this.currentCalendarControl.set(Calendar.MINUTE, minute);

		this.alarmTime.setText(Utility.dateToTimeString(this.currentCalendarControl.getTime(), this.is24HourFormat,
				"h:mm a"));
		this.alarmTime.setTextColor(getResources().getColor(R.color.light_grey_font));
		// If the box was unchecked, this fires onCheckedChanged(true), which does nothing here
		// because the text now holds a time rather than the default text.
		this.enableBox.setChecked(true);
		if (this.callback != null)
		{
			this.callback.onTimePickerChanged(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Unchecking resets the text and clears both fields, so isSet turns false and the listener
		// sees the alarm as off.
		if (!isChecked)
		{
			this.alarmTime.setText(R.string.pre_trip_default_text);
			this.alarmTime.setTextColor(getResources().getColor(R.color.alarm_disabled));
			this.currentCalendarControl.clear(Calendar.HOUR_OF_DAY);
			this.currentCalendarControl.clear(Calendar.MINUTE);
			if (this.callback != null)
			{
				this.callback.onTimePickerChanged(this);
			}
		}
		else
		{
			// The picker opens only when no time is shown yet, which means the box was checked by
			// hand on an empty row.
			if (this.alarmTime.getText().equals(this.getContext().getString(R.string.pre_trip_default_text)))
			{
				this.launchTimePicker();
			}
		}
	}

	public void setDefaultState()
	{
		this.enableBox.setChecked(false);
	}

	private void launchTimePicker()
	{
		// A dialog already on screen is left alone, so repeated taps do not stack pickers. One
		// dialog is created and then reused.
		if (this.dialog == null || !this.dialog.isShowing())
		{
			int hour;
			if (this.currentCalendarControl.isSet(Calendar.HOUR_OF_DAY))
			{
				hour = this.currentCalendarControl.get(Calendar.HOUR_OF_DAY);
			}
			else
			{
				// Default to 1 hour from now, current hour plus one mod 24
				hour = (GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
			}
			int minute;
			if (this.currentCalendarControl.isSet(Calendar.MINUTE))
			{
				minute = this.currentCalendarControl.get(Calendar.MINUTE);
			}
			else
			{
				minute = GregorianCalendar.getInstance().get(Calendar.MINUTE);
			}
			if (this.dialog == null)
			{
				// This view is both the time-set and the dismiss listener. Later launches only
				// refresh the hour and minute through updateTime.
				this.dialog = new TimePickerDialog(getContext(), this, hour, minute, this.is24HourFormat);
				this.dialog.setOnDismissListener(this);;
			}
			else
			{
				this.dialog.updateTime(hour, minute);
			}
			this.dialog.show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Runs after every close of the dialog. If no hour was set, unchecking the box runs
		// onCheckedChanged(false), which restores the default text, clears the fields and notifies
		// the listener.
		if (!this.isSet())
		{
			this.setDefaultState();
		}
	}
}
