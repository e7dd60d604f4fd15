/*
 * Dialog that edits the start and end date-time used to filter the trip log. onCreate seeds both
 * ends from its arguments, falling back to the range saved in preferences. Tapping an end opens a
 * date picker and then a time picker as child fragments, and the picker argument bundle carries
 * which end is edited ("_selection" 1 for start, 2 for end) and the date fields chosen so far.
 * Each finished pick is written back into this fragment's arguments so it survives recreation. OK
 * saves the range and notifies the listener, while Back only dismisses.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalteren.sdk.tools.triplogger.R;
import com.jalteren.sdk.ui.widget.datetime.date.DatePickerDialog;
import com.jalteren.sdk.ui.widget.datetime.time.TimePickerDialog;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Calendar;
import java.util.Date;

public final class TripLogViewerDateRangePicker extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * The range being edited; it reaches preferences only when OK is pressed.
	 */
	public Date startDate;
	public Date endDate;

	public TextView startText;
	public TextView endText;
	public TripLogViewerPreferences preferences;
	public OnDateRangeChangeListener dateRangeChangeListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new TripLogViewerPreferences(getActivity());
		Pair<Date, Date> range = preferences.getDateRange();

		// The arguments hold edits made in this dialog and are empty on first show, so the saved
		// range is used then; getArguments() must not be null.
		long dateTicks = getArguments().getLong("_start_date", range.first.getTime());
		long endTicks = getArguments().getLong("_end_date", range.second.getTime());

		startDate = new Date(dateTicks);

		endDate = new Date(endTicks);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Pickers restored after recreation are new instances, so this fragment is attached to
		// them again before they can deliver a result.
		attachPickerListeners();
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		// With auto-dismiss off, the dialog closes only through explicit dismiss calls, and OK
		// dismisses before saving.
		builder.autoDismiss(false);
		builder.title(R.string.trip_log_viewer_action_sheet_item_date_range);
		builder.customView(R.layout.view_trip_viewer_date_filter, false);
		builder.positiveText(android.R.string.ok);
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
				saveDatesToPreferences();
			}
		});

		// The custom layout is reached through the built dialog, so the texts are looked up after
		// show().
		MaterialDialog dialog = builder.show();

		startText = (TextView) dialog.getCustomView().findViewById(R.id.range_start);
		startText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStartDateTimePicker();
			}
		});

		endText = (TextView) dialog.getCustomView().findViewById(R.id.range_end);
		endText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEndDateTimePicker();
			}
		});

		updateStartText();
		updateEndText();

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		if (dialog == null) {
			return;
		}

		int width = WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setLayout(width, height);
		// Back dismisses without calling saveDatesToPreferences, so the edits are discarded.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Keeps at most one child picker open before another is shown.
	 */
	public final void dismissChildPickers() {
		Fragment fragment = getChildFragmentManager().findFragmentByTag("_time_picker");

		if (fragment != null && fragment instanceof DialogFragment) {
			((DialogFragment) fragment).dismiss();
		}

		fragment = getChildFragmentManager().findFragmentByTag("_date_picker");

		if (fragment != null && fragment instanceof DialogFragment) {
			((DialogFragment) fragment).dismiss();
		}
	}

	public final void showTimePicker(Date input, Bundle arguments) {

		dismissChildPickers();
		if (input == null) {
			input = JalterenDateUtils.getNowAsUtc().getTime();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(input);

		// The time picker returns only the hour and minute, so the year, month and day are stored
		// in the bundle for onTimeSet to rebuild the full date.
		arguments.putInt("_year", calendar.get(Calendar.YEAR));
		arguments.putInt("_month", calendar.get(Calendar.MONTH));
		arguments.putInt("_day", calendar.get(Calendar.DAY_OF_MONTH));
		arguments.putInt("_hour", calendar.get(Calendar.HOUR_OF_DAY));
		arguments.putInt("_minute", calendar.get(Calendar.MINUTE));

		TimePickerDialog dialog = TimePickerDialog.newInstance(0, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		dialog.setArguments(arguments);
		dialog.show(getChildFragmentManager(), "_time_picker");
	}

	public final void showDatePicker(Date input, Bundle arguments) {
		dismissChildPickers();
		if (input == null) {
			input = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(input);
		arguments.putInt("_year", calendar.get(Calendar.YEAR));
		arguments.putInt("_month", calendar.get(Calendar.MONTH));
		arguments.putInt("_day", calendar.get(Calendar.DAY_OF_MONTH));
		arguments.putInt("_hour", calendar.get(Calendar.HOUR_OF_DAY));
		arguments.putInt("_minute", calendar.get(Calendar.MINUTE));

		// The date picker opens on the current value; the hour and minute stored above are
		// reapplied in onDateSet.
		DatePickerDialog dialog = DatePickerDialog.newInstance(0, this,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dialog.setArguments(arguments);
		dialog.show(getChildFragmentManager(), "_date_picker");
	}

	public final void attachPickerListeners() {

		Fragment fragment = getChildFragmentManager().findFragmentByTag("_time_picker");

		if (fragment != null && fragment instanceof TimePickerDialog) {
			((TimePickerDialog) fragment).setOnTimeSetListener(this);
		}

		fragment = getChildFragmentManager().findFragmentByTag("_date_picker");

		if (fragment != null && fragment instanceof DatePickerDialog) {
			((DatePickerDialog) fragment).setOnDateSetListener(this);
		}
	}

	public final void updateStartText() {

		String text = formatDate(startDate) + "  " + formatTime(startDate);
		startText.setText(text);
	}

	public final void updateEndText() {

		String text = formatDate(endDate) + "  " + formatTime(endDate);
		endText.setText(text);
	}

	/**
	 * Selection 1 marks the start; the date picker opens first and the time picker follows from
	 * onDateSet.
	 */
	public void openStartDateTimePicker() {

		Bundle args = new Bundle();
		args.putInt("_selection", 1);
		showDatePicker(startDate, args);
	}

	public void openEndDateTimePicker() {
		Bundle args = new Bundle();
		args.putInt("_selection", 2);
		showDatePicker(endDate, args);
	}

    public void saveDatesToPreferences() {
        preferences.setDateRange(startDate, endDate);
		if (dateRangeChangeListener != null) {
			dateRangeChangeListener.onDateRangeChanged();
		}
	}

	public void setOnDateRangeChangeListener(OnDateRangeChangeListener listener) {
		this.dateRangeChangeListener = listener;
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute) {
		// The year, month and day come from the bundle that onDateSet passed through
		// showTimePicker.
		Bundle arguments = view.getArguments();
		Calendar calendar = Calendar.getInstance();
		// Calendar.set leaves seconds and milliseconds at the current clock values from
		// getInstance.
		calendar.set(arguments.getInt("_year"),
				arguments.getInt("_month"),
				arguments.getInt("_day"),
				hourOfDay, minute);

		Date time = calendar.getTime();

		// The result is also stored in this fragment's arguments, so onCreate restores it if the
		// fragment is recreated.
		switch (arguments.getInt("_selection")) {
			case 1:
				startDate = time;
				getArguments().putLong("_start_date", startDate.getTime());
				updateStartText();
				break;
			case 2:
				endDate = time;
				getArguments().putLong("_end_date", endDate.getTime());
				updateEndText();
				break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// The bundle is copied so that the fields added for the time picker do not change the date
		// picker's own arguments. Example: start 14:30 and a new day picked gives that day at
		// 14:30, and the time picker opens preset to 14:30.
		Bundle arguments = new Bundle(view.getArguments());
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, arguments.getInt("_hour"), arguments.getInt("_minute"));
		showTimePicker(calendar.getTime(), arguments);
	}

	public final String formatTime(Date input) {

		// Follows the device's 12- or 24-hour setting.
		java.text.DateFormat formatter = DateFormat.getTimeFormat(getContext());
		return formatter.format(input);
	}

	public final String formatDate(Date input) {

		// Shows the abbreviated weekday and date in the device locale, with no year forced.
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
		return DateUtils.formatDateTime(getContext(), input.getTime(), flags);
	}

	/**
	 * Called after OK has saved the new range to preferences.
	 */
	public interface OnDateRangeChangeListener {

		void onDateRangeChanged();
	}
}
