package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalteren.lib.R;

/**
 * Preference whose widget frame shows one of two layouts, chosen by getControlState each time the
 * row view is bound.
 */
public abstract class TogglePreference extends Preference {
    private ViewGroup widget;
    private final LayoutInflater inflater;

    /*
    * Creates a new instance of {@link TogglePreference}.
    * @param context The {@link android.content.Context}.
    */
    public TogglePreference(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    /*
     * Creates a new instance of {@link TogglePreference}.
     * @param context The {@link android.content.Context}.
     * @param attrs The {@link AttributeSet}.
     */
    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
    }

    /*
     * Creates a new instance of {@link TogglePreference}.
     * @param context {@link android.content.Context}.
     * @param attrs The {@link AttributeSet}.
     * @param defStyle The default style.
     */
    public TogglePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflater = LayoutInflater.from(context);
    }

    /*
     * Shows the widget frame and loads the layout for the current state.
     * @param view The {@link android.view.View}.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The frame is looked up again on every bind because the row view can change; if the
        // layout has no frame, widget is null and the layout loads do nothing.
        this.widget = (ViewGroup) view.findViewById(android.R.id.widget_frame);

        if (this.widget != null) {
            this.widget.setVisibility(View.VISIBLE);
        }
        boolean bState = this.getControlState();
        if(bState)
            this.setOn();
        else
            this.setOff();
    }
    /**
     * Read on every bind: true loads the on layout, false the off layout.
     */
    public abstract boolean getControlState();

    public final void setOn() {
        loadWidgetLayout(R.layout.preference_notification_alerts_on);
    }

    public final void setOff() {
        loadWidgetLayout(R.layout.preference_notification_alerts_off);
    }

    /*
    * Loads a widget layout for off/on states.
    * @param resourceId the layout id.
    */
    private final void loadWidgetLayout(int resourceId) {
        if (this.widget != null) {
            // Clearing first keeps a single state layout in the frame; otherwise each bind would
            // add another child.
            widget.removeAllViews();
            // With attachToRoot true, inflate returns the root, so the visibility is set on the
            // frame itself.
            this.inflater.inflate(resourceId, widget, true).setVisibility(View.VISIBLE);
        }
    }
}
