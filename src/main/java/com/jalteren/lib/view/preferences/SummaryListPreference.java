package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * <pre>
 * This class represents a ListPreference and displays currently selected entry
 * as the summary (beneath preference title). Use this class instead of the default ListPreference
 * class wherever displaying the entry as the summary is useful.
 * </pre>
 *
 */
public final class SummaryListPreference extends ListPreference {

    /**
     * Constructor
     *
     * @param context
     *            Context - Application context
     */
    public SummaryListPreference(final Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     *            Context - Application context
     * @param attrs
     *            AttributeSet - Set of attributes
     */
    public SummaryListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (non-Javadoc)
     * @see android.preference.ListPreference#getEntry()
     */
    @Override
    public CharSequence getEntry() {
        // Reading the entry also updates the summary, so any caller of getEntry keeps the summary
        // in step with the value.
        final CharSequence entry = super.getEntry();
        this.setSummary(entry);
        return entry;
    }

    /*
     * (non-Javadoc)
     * @see android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Runs on every close, including cancel; in that case the value, and so the summary, stays
        // the same.
        this.setSummary(super.getEntry());
    }

    /*
     * (non-Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected void onBindView(final View view) {
        // The summary is set before the base class binds, so the bound view shows the current
        // entry.
        this.getEntry();
        super.onBindView(view);
    }
}
