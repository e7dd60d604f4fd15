package com.jalteren.sdk.ui.widget.datetime.time;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * A time picker dialog fragment in the given theme (0 for the default), in the device's 12/24 hour
 * format, that reports the picked time to its {@link OnTimeSetListener}.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute);
    }

    public OnTimeSetListener listener;
    public int dialogTheme;
    public int hourOfDay;
    public int minute;

    public static TimePickerDialog newInstance(int dialogTheme, OnTimeSetListener listener, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.dialogTheme = dialogTheme;
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dialogTheme = savedInstanceState.getInt("_theme");
            hourOfDay = savedInstanceState.getInt("_hour");
            minute = savedInstanceState.getInt("_minute");
        }
        return new android.app.TimePickerDialog(requireContext(), dialogTheme, this, hourOfDay, minute,
                DateFormat.is24HourFormat(requireContext()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        if (listener != null) {
            listener.onTimeSet(this, hourOfDay, minute);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("_theme", dialogTheme);
        outState.putInt("_hour", hourOfDay);
        outState.putInt("_minute", minute);
    }
}
