/*
 * A picker with four fixed notification-time items (5, 10, 15 and 30 minutes) and one custom item,
 * each labelled with a number-plus-unit span, that tracks which are checked. Clicks arrive through
 * the ButterKnife binding at onItemClick, which applies the selection mode read from the view's
 * attributes, toggles or unchecks items, and reports the checked values to the listener as an int
 * array. The custom item holds a value only while it is checked; choosing it when unchecked calls
 * the listener's onCustomSelected instead of checking it. setNotificationTime and
 * setNotificationTimes check items from stored times without notifying the listener.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TripNotificationSelectorView extends LinearLayout {

    public enum SelectionMode {

        NONE, SINGLE_CHOICE, MULTIPLE_CHOICE;

        /**
         * Clamps out-of-range ordinals rather than throwing: -1 gives NONE, 3 or more gives
         * MULTIPLE_CHOICE, and 0 to 2 map directly.
         */
        public static SelectionMode fromOrdinal(int ordinal) {
            if (ordinal < 0) {
                return NONE;
            } else if (ordinal >= values().length) {
                return MULTIPLE_CHOICE;
            } else {
                return values()[ordinal];
            }
        }

    }

    public interface OnNotificationTimeChangedListener {

        void onTimesChanged(int[] times);

        void onCustomSelected();
    }


    public SelectionMode selectionMode;

    public int textSizeMain;
    public int textSizeSub;
    public String unitText;

    public OnNotificationTimeChangedListener timeChangedListener;

    @BindView(R.id.trip_notification_time_5min)
    public TripNotificationSelectorItemView item5min;

    @BindView(R.id.trip_notification_time_10min)
    public TripNotificationSelectorItemView item10min;

    @BindView(R.id.trip_notification_time_15min)
    public TripNotificationSelectorItemView item15min;

    @BindView(R.id.trip_notification_time_30min)
    public TripNotificationSelectorItemView item30min;

    @BindView(R.id.trip_notification_time_custom)
    public TripNotificationSelectorItemView itemCustom;

    public TripNotificationSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    /**
     * Scans the direct children in order and returns the first item whose value equals the
     * argument, or null; each non-null child is cast to the item type, and the Integer comparison
     * unboxes, so it matches by number.
     */
    public final View findItemByValue(int value) {
        View targetView = null;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            TripNotificationSelectorItemView item = (TripNotificationSelectorItemView) child;
            if (item.getValue() != null && item.getValue() == value) {
                targetView = child;
                break;
            }
        }
        return targetView;
    }

    /**
     * For example buildLabel(15) gives "15" sized textSizeMain followed by unitText sized
     * textSizeSub; both sizes and unitText must already be set, which init does before calling it.
     */
    public final SpannableStringBuilder buildLabel(int value) {

        final SpannableStringBuilder spannableString = new SpannableStringBuilder();

        int start = spannableString.length();
        spannableString.append(String.valueOf(value));
        spannableString.setSpan(new AbsoluteSizeSpan(textSizeMain), start, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = spannableString.length();
        spannableString.append(unitText);
        spannableString.setSpan(new AbsoluteSizeSpan(textSizeSub), start, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.view_trip_notification_picker, this, true);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.jalteren.android.app.R.styleable.TripNotificationSelectorView, defStyleAttr, defStyleRes);

        // Reads the first attribute of the styleable as an ordinal; when the attribute is absent
        // the mode is NONE, in which clicks change nothing.
        selectionMode = SelectionMode.fromOrdinal(a.getInt(0, SelectionMode.NONE.ordinal()));

        a.recycle();

        final Resources res = getResources();
        this.textSizeMain = res.getDimensionPixelSize(R.dimen.trips_text_size_notification_main);
        this.textSizeSub = res.getDimensionPixelSize(R.dimen.trips_text_size_notification_sub);
        this.unitText = res.getString(R.string.trip_notification_min);

        // Binding must come before the item setup below, since the item fields are null until it
        // runs; it also installs the click listeners.
        ButterKnife.bind(this, contentView);

        item5min.setText(buildLabel(5));
        item5min.setValue(5);

        item10min.setText(buildLabel(10));
        item10min.setValue(10);

        item15min.setText(buildLabel(15));
        item15min.setValue(15);

        item30min.setText(buildLabel(30));
        item30min.setValue(30);

        // The custom item starts unchecked with no text and a null value, which gives it the empty
        // drawable state.
        itemCustom.setChecked(false);
        itemCustom.setText(null);
        itemCustom.setValue(null);
    }

    public final void notifyTimesChanged() {
        if (timeChangedListener == null) {
            return;
        }
        // Values of checked items with a non-null value, in child order; for example 5 and 30
        // checked gives {5, 30}, and nothing checked gives an empty array.
        final List<Integer> selectedValues = new ArrayList<>();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {

            final View child = getChildAt(i);
            if (child == null || !(child instanceof TripNotificationSelectorItemView)) {
                continue;
            }

            final TripNotificationSelectorItemView item = (TripNotificationSelectorItemView) child;
            if (item.isChecked() && item.getValue() != null) {
                selectedValues.add(item.getValue());
            }
        }

        int[] updatedTimes = new int[selectedValues.size()];

        int index = 0;
        for (Integer selectedValue : selectedValues) {
            updatedTimes[index] = selectedValue;
            ++index;
        }
        timeChangedListener.onTimesChanged(updatedTimes);
    }

    /**
     * A checked custom item is reset to empty and the change reported; an unchecked one is not
     * checked here, only the listener's onCustomSelected is called, and the item gains a value
     * only through setNotificationTime or setNotificationTimes.
     */
    public final void onCustomItemClicked() {
        if (itemCustom.isChecked()) {
            itemCustom.setChecked(false);
            itemCustom.setText(null);
            itemCustom.setValue(null);
            notifyTimesChanged();
        } else {
            if (timeChangedListener != null) {
                timeChangedListener.onCustomSelected();
            }
        }
    }

    public void uncheckOthers(View clickedView) {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {

            final View child = getChildAt(i);
            if (child != null && child != clickedView && child instanceof Checkable) {
                // The custom item is reset to no text and a null value rather than only unchecked,
                // so it never keeps a value while unchecked.
                if (child == itemCustom) {
                    itemCustom.setChecked(false);
                    itemCustom.setText(null);
                    itemCustom.setValue(null);
                } else {
                    ((Checkable) child).setChecked(false);
                }
            }
        }
    }

    @OnClick({R.id.trip_notification_time_5min, R.id.trip_notification_time_10min,
            R.id.trip_notification_time_15min, R.id.trip_notification_time_30min,
            R.id.trip_notification_time_custom})
    public void onItemClick(View clickedView) {

        // NONE ignores the click without notifying. SINGLE_CHOICE unchecks every other item and
        // then shares the MULTIPLE_CHOICE toggle, and both end in notifyTimesChanged; for example
        // in SINGLE_CHOICE with 5 checked, clicking 10 unchecks 5, toggles 10 on and reports {10}.
        switch (selectionMode) {
            case NONE:
                break;
            case SINGLE_CHOICE:
                uncheckOthers(clickedView);
                // falls through
            case MULTIPLE_CHOICE:
                // Toggle the selected item
                if (clickedView == itemCustom) {
                    onCustomItemClicked();
                } else if (clickedView instanceof Checkable) {
                    ((Checkable) clickedView).toggle();
                }
                // falls through
            default:
                notifyTimesChanged();
                break;
        }
    }

    public void setNotificationTime(Integer value) {

        // A null time leaves every item unchanged.
        if (value == null) {
            return;
        }

        View targetView = findItemByValue(value);

        // A matching fixed item is checked and the custom item cleared; otherwise the custom item
        // shows the time, so 20 gives a checked custom item labelled 20 plus unitText. Other fixed
        // items are not unchecked and the listener is not told.
        if (targetView != null) {
            if (targetView instanceof Checkable) {
                ((Checkable) targetView).setChecked(true);
            }
            itemCustom.setChecked(false);
            itemCustom.setText(null);
            itemCustom.setValue(null);
        } else {
            itemCustom.setChecked(true);
            itemCustom.setText(buildLabel(value));
            itemCustom.setValue(value);
        }
    }

    /**
     * Checks the items of the {@link TripNotificationSelectorView} control matching the notification times passed in the
     * {@code notificationTimes} parameter; the first time without a matching item is shown in the custom item.
     *
     * @param notificationTimes collection of the notification times in minutes.
     */
    public void setNotificationTimes(int[] notificationTimes) {

        List<Integer> times = new ArrayList<>();

        for (int time : notificationTimes) {
            times.add(time);
        }

        // Matched times are checked and removed, so only unmatched ones remain; for {5, 20, 45},
        // item 5 is checked, the custom item shows 20 and 45 is dropped. Items already checked
        // stay checked, and when every time matches the custom item is left as it was.
        for (Iterator<Integer> it = times.iterator(); it.hasNext(); ) {

            final Integer value = it.next();

            final View targetView = findItemByValue(value);
            if (targetView != null) {
                if (targetView instanceof Checkable) {
                    ((Checkable) targetView).setChecked(true);
                }
                it.remove();
            }
        }

        if (times.size() > 0) {

            final int firstEntry = times.get(0);
            itemCustom.setChecked(true);
            itemCustom.setText(buildLabel(firstEntry));
            itemCustom.setValue(firstEntry);
        }

    }

    /**
     * Configures the {@link OnNotificationTimeChangedListener} that will be notified about notification time changes performed by the user,
     * or events represented by some user interaction that would require a custom selection.
     *
     * @param timesChangedListener instance of the listener.
     */
    public void setOnNotificationTimeChangedListener(OnNotificationTimeChangedListener timesChangedListener) {
        this.timeChangedListener = timesChangedListener;
    }

}
