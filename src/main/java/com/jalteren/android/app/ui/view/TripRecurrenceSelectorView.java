/*
 * A row of seven checkable weekday labels built in code, ordered from the default calendar's first
 * day of week and named with the locale's short weekday names. Each label's id is idBase plus its
 * Calendar weekday constant, which lets clicks be turned back into weekday numbers and lets
 * setRecurrence find labels by weekday. A click toggles the label and reports every checked
 * weekday to the listener.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import jalteren.android.ui.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class TripRecurrenceSelectorView extends LinearLayout implements View.OnClickListener {

    public interface OnRecurrenceChangeListener {

        void onRecurrenceChanged(List<Integer> weekdays);

    }

    public LayoutInflater inflater;
    public DateFormatSymbols dateFormatSymbols;

    /**
     * Base id; a day label's id is idBase + 1 for Sunday up to idBase + 7 for Saturday, so the
     * weekday is recovered by subtraction.
     */
    public int idBase;

    public OnRecurrenceChangeListener recurrenceListener;

    public TripRecurrenceSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void uncheckAll() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(false);
            }
        }
    }

    public final void addDayView(int calendarWeekday) {
        // calendarWeekday uses the Calendar constants: 1=Sunday,... 7=Saturday
        final CheckedTextView dayView = (CheckedTextView) inflater.inflate(R.layout.view_trip_recurrence_item, this, false);
        // getShortWeekdays is indexed by the Calendar constants themselves, so the weekday is used
        // directly as the index.
        dayView.setText(dateFormatSymbols.getShortWeekdays()[calendarWeekday]);
        dayView.setId(idBase + calendarWeekday);
        dayView.setOnClickListener(this);
        addView(dayView);
    }

    public final void init(Context context) {

        inflater = LayoutInflater.from(context);
        idBase = R.id.trip_recurrence_id_base;

        dateFormatSymbols = DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale);

        // The first day comes from the default locale's calendar, while the names come from the
        // configuration locale.
        final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        // Calendar.SUNDAY = 1,
        // Calendar.MONDAY = 2,
        // Calendar.TUESDAY = 3,
        // Calendar.WEDNESDAY = 4,
        // Calendar.THURSDAY = 5,
        // Calendar.FRIDAY = 6,
        // Calendar.SATURDAY = 7

        for (int i = 0; i < 7; ++i) {
            int calendarDay = firstDayOfWeek + i;
            // Wraps past Saturday: with Monday (2) first, i = 6 gives 8, which becomes 1, so the
            // row reads Monday to Sunday.
            if (calendarDay > 7) {
                calendarDay -= 7;
            }
            addDayView(calendarDay);
        }
    }

    public final void notifyRecurrenceChanged() {

        final List<Integer> days = new ArrayList<>();

        // Days are listed in display order, not sorted; with Monday first and Sunday and Monday
        // checked the list is {2, 1}.
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            final View child = getChildAt(i);
            if (!(child instanceof Checkable) || !((Checkable) child).isChecked()) {
                continue;
            }
            // The view id holds the Calendar weekday as an offset from idBase
            final int dayOfWeek = child.getId() - idBase;
            days.add(dayOfWeek);
        }

        if (recurrenceListener != null) {
            recurrenceListener.onRecurrenceChanged(days);
        }

    }

    @Override
    public void onClick(View v) {
        if (v instanceof Checkable) {
            ((Checkable) v).toggle();
        }
        notifyRecurrenceChanged();
    }

    public void setOnRecurrenceChangeListener(OnRecurrenceChangeListener listener) {
        this.recurrenceListener = listener;
    }

    public void setRecurrence(Collection<Integer> weekdays) {

        // Only checks labels: days already checked stay checked, null or empty input changes
        // nothing, and the listener is not notified.
        if (weekdays == null || weekdays.size() == 0) {
            return;
        }
        for (int weekday : weekdays) {
            View target = findViewById(idBase + weekday);
            if (target instanceof Checkable) {
                ((Checkable) target).setChecked(true);
            }
        }

    }

}
