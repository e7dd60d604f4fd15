package com.jalteren.sdk.ui.widget.datetime.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalteren.sdk.ui.datepickers.R;
import com.jalteren.sdk.ui.widget.datetime.DateTimeStyleableDialog;

import java.util.Locale;

/**
 * <p>
 * This dialog allows users to select a minute displayed in an analog clock.
 * Once the dialog is created and shown to the user, the user can set minute and
 * click set. If you want to be notified when that minute is set, the
 * "onMinuteSet" need be created.
 */
public final class MinutePickerDialog extends DateTimeStyleableDialog implements MinutePickerLayout.OnValueSelectedListener {

    public OnMinuteSetListener listener;

    public TextView minutesText;
    public int minute;
    public int initialMinute;
    public int minValue = 0;
    public int maxValue = 60;

    /**
     * Makes a new Instance of the Dialog with the given the theme and the number
     * of minutes to start the clock with.
     */
    public static MinutePickerDialog newInstance(int dialogTheme, OnMinuteSetListener onSetListener, int initialMinute, int minValue, int maxValue) {
        // setInitialMinute runs first and also sets the current minute, so the clock opens on
        // initialMinute.
        final MinutePickerDialog dialog = new MinutePickerDialog();
        dialog.setDialogTheme(dialogTheme);
        dialog.setInitialMinute(initialMinute);
        dialog.setMinValue(minValue);
        dialog.setMaxValue(maxValue);
        dialog.setOnMinuteSetListener(onSetListener);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.minute_picker_dialog;
    }

    /**
     * Reports the minute currently on the clock, then closes.
     */
    public final void dismissWithMinute() {
        if (listener != null) {
            listener.onMinuteSet(this, minute);
        }
        dismiss();
    }

    /**
     * Cancel still calls the listener, with the minute the dialog opened on, so a listener gets a
     * result either way.
     */
    public final void dismissWithInitialMinute() {
        if (listener != null) {
            listener.onMinuteSet(this, initialMinute);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh dialog keeps the values given to the setters. A recreated one reads them back
        // from the keys written in onSaveInstanceState, so both sets of keys must match.
        if (savedInstanceState == null) {
            return;
        }
        minute = savedInstanceState.getInt("_minute");
        initialMinute = savedInstanceState.getInt("_initial_minute");
        minValue = savedInstanceState.getInt("_min_value");
        maxValue = savedInstanceState.getInt("_max_value");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without an inflated view there is nothing to style or wire, so return early.
        if (view == null) {
            return null;
        }

        view.findViewById(R.id.time_display_background).setBackgroundColor(colorPalette.accentColor);

        minutesText = (TextView) view.findViewById(R.id.minutes);
        minutesText.setTextColor(colorPalette.textColorPrimaryInverse);
        // Always two digits, e.g. minute 5 shows as 05.
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minute));

        ((TextView)view.findViewById(R.id.minutes_label)).setTextColor(colorPalette.textColorSecondaryInverse);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmMinute(MinutePickerDialog.this);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmInitialMinute(MinutePickerDialog.this);
            }
        });

        final MinutePickerLayout minutePickerLayout =
                (MinutePickerLayout) view.findViewById(R.id.minute_picker);
        minutePickerLayout.setOnValueSelectedListener(this);
        // Starts the clock at the current minute, which after recreation is the restored value
        // rather than initialMinute.
        minutePickerLayout.initialize(getColorPalette(), hapticController, minute, minValue, maxValue);

        return view;
    }

    public static void confirmMinute(MinutePickerDialog dialog) {
        dialog.dismissWithMinute();
    }

    public static void confirmInitialMinute(MinutePickerDialog dialog) {
        dialog.dismissWithInitialMinute();
    }

    @Override
    public void onMinutesChanged(int value) {
        // 60 wraps to 0, so the shown and reported minute stay within 0 to 59.
        if(value == 60) value = 0;
        minute = value;
        final String minutes = String.format(Locale.getDefault(), "%02d", value);
        minutesText.setText(minutes);
    }

    /**
     * The callback interface used to indicate the user is done filling in the
     * time.
     */
    public interface OnMinuteSetListener {

        /**
         * @param dialog The dialog that was set.
         * @param minute The minute that was set.
         */
        void onMinuteSet(MinutePickerDialog dialog, int minute);
    }

    /**
     * Keys must match the ones read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("_minute", minute);
        outState.putInt("_initial_minute", initialMinute);
        outState.putInt("_min_value", minValue);
        outState.putInt("_max_value", maxValue);
    }

    /**
     * @param listener How the external class will receive a callback.
     */
    public void setOnMinuteSetListener(OnMinuteSetListener listener) {
        this.listener = listener;
    }

    /**
     * Also moves the current minute, so confirm and cancel report the same value until the user
     * picks another.
     */
    public void setInitialMinute(int initialMinute) {
        this.initialMinute = initialMinute;
        minute = initialMinute;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
