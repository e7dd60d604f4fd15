package com.jalteren.sdk.ui.widget.datetime.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog fragment in the given theme (0 for the default) that reports the picked
 * date to its {@link OnDateSetListener}. An optional minimum date limits the choice.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public OnDateSetListener listener;
    public int dialogTheme;
    public int year;
    public int month;
    public int day;
    public long minDate = Long.MIN_VALUE;

    public static DatePickerDialog newInstance(int dialogTheme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.dialogTheme = dialogTheme;
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dialogTheme = savedInstanceState.getInt("_theme");
            year = savedInstanceState.getInt("_year");
            month = savedInstanceState.getInt("_month");
            day = savedInstanceState.getInt("_day");
            minDate = savedInstanceState.getLong("_min_date");
        }
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(), dialogTheme, this, year, month, day);
        if (minDate != Long.MIN_VALUE) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        if (listener != null) {
            listener.onDateSet(this, year, month, dayOfMonth);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("_theme", dialogTheme);
        outState.putInt("_year", year);
        outState.putInt("_month", month);
        outState.putInt("_day", day);
        outState.putLong("_min_date", minDate);
    }
}
