/*
 * Implements a preferences row that keeps an int preference made of two flags, 1 for the map and 2
 * for alerts, shows a label for the current combination and edits it in a dialog fragment. init
 * reads the xml attributes and binds the child views. It also re-attaches the row as listener to
 * any dialog the fragment manager already holds under the preference key, so a recreated dialog
 * can still deliver its result. Clicking the row calls showDialog, which passes the current value
 * and the allowed flags to the dialog as fragment arguments. The dialog's OK button calls putValue
 * on the row, which updates value and the subtitle, and stores the value once setAdapter has
 * supplied an adapter.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.AdapterHolder;
import app.ups.preferences.adapter.ValueSink;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;
import butterknife.Unbinder;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.Flags;

/**
 * A row for the preferences screen that shows an icon, a title and the current map/alert
 * setting of an int preference. Clicking it opens a dialog in which the map and alert flags
 * can be switched. The view must be inflated from xml and its {@link MapPreferences} adapter
 * set whenever the adapter changes.
 *
 * Attributes:
 * <ul>
 *     <li>{@code key} required</li>
 *     <li>{@code image} required</li>
 * </ul>
 */
public class PreferenceMapAlertPicker extends ViewGroup implements AdapterHolder, ValueSink<Integer> {
    
    /**
     * Filled by ButterKnife.bind in init, like title and subtitle below; the unbind in
     * onDetachedFromWindow sets all three back to null.
     */
    @BindView(R.id.icon)
    public ImageView icon;
    
    @BindView(android.R.id.text1)
    public TextView title;
    
    @BindView(android.R.id.text2)
    public TextView subtitle;
    
    /**
     * Returned by ButterKnife.bind in init and used once in onDetachedFromWindow.
     */
    public Unbinder unbinder;
    
    // Flag values: 1 shows on the map, 2 alerts; 0 is off and 3 is both.
    public int value = 3;
    /**
     * Mask of the flags the dialog offers: a switch is shown only if its bit is set here, so 1
     * shows just the map switch.
     */
    public int appliesTo = 3;
    
    /**
     * Null until setAdapter runs; while it is null, setValue changes only the label and nothing is
     * stored.
     */
    public MapPreferences adapter;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean showSeparator = true;
    /**
     * Starts as 1 and is turned into the pixel size of 1dp in init, unless the xml gives a stroke
     * width.
     */
    public int strokeWidth = 1;
    /**
     * Preference key, also used as the dialog fragment tag and matched case-insensitively in
     * putValue.
     */
    public String key;
    
    public PreferenceMapAlertPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }
    
    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are accepted because onMeasure and onLayout cast the icon's
        // params to that type to read its margins.
        return p instanceof MarginLayoutParams;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showSeparator) {
            return;
        }
        
        // Draw the bottom border.
        float y = getHeight() - strokeWidth;
        // The line is drawn strokeWidth pixels above the bottom edge; e.g. height 48 and stroke 3
        // give y = 45.
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        MarginLayoutParams lp = (MarginLayoutParams) icon.getLayoutParams();
        
        // With padding 8 and icon margins of 16, a 24x24 icon spans 24 to 48 both across and down.
        int childTop = getPaddingTop() + lp.topMargin;
        int childLeft = getPaddingLeft() + lp.leftMargin;
        int childRight = childLeft + icon.getMeasuredWidth();
        int childBottom = childTop + icon.getMeasuredHeight();
        
        icon.layout(childLeft, childTop, childRight, childBottom);
        
        // The texts sit to the right of the icon.
        childLeft = childLeft + icon.getMeasuredWidth() + lp.rightMargin;
        // The right edge comes from the title's measured width minus the right padding, and the
        // subtitle reuses the same left and right.
        childRight = title.getMeasuredWidth() - getPaddingRight();
        
        title.layout(childLeft, childTop, childRight, childBottom);
        
        // The subtitle starts where the title ends; its bottom is the icon bottom plus the
        // subtitle height, less the bottom padding, e.g. 48 + 20 - 8 = 60.
        childTop += title.getMeasuredHeight();
        childBottom += subtitle.getMeasuredHeight();
        childBottom -= getPaddingBottom();
        
        subtitle.layout(childLeft, childTop, childRight, childBottom);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken whatever the spec modes are, so the row reports exactly the space
        // its parent offers.
        int availWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Half the available height, as an exact spec, is the height budget for the icon and for
        // each text; e.g. 120 px gives 60.
        int chms = MeasureSpec.makeMeasureSpec(availHeight / 2, MeasureSpec.EXACTLY);
        
        measureChildWithMargins(icon, widthMeasureSpec, 0, chms, 0);
        
        // Reduce the remaining width by the icon part.
        int childWidth = availWidth - (icon.getMeasuredWidth() + ((MarginLayoutParams) icon.getLayoutParams()).leftMargin);
        // E.g. 300 px wide, a 24 px icon and a 16 px left margin leave 260 px, given exactly to
        // both texts.
        int cwms = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        
        title.measure(cwms, chms);
        subtitle.measure(cwms, chms);
        
        setMeasuredDimension(availWidth, availHeight);
    }
    
    @Override
    public void setAdapter(MapPreferences adapter) {
        // Kept even when null, so a later setValue stops writing to the previous adapter.
        this.adapter = adapter;
        
        // Push the pref value to the UI.
        if (adapter == null || TextUtils.isEmpty(key)) {
            return;
        }
        
        // A stored value wins over the xml value: if it differs, setValue updates the label and
        // writes it back; if it matches, nothing changes. A missing key is created with the
        // current value.
        if (adapter.contains(key)) {
            int adapterValue = adapter.getInt(key, this.value);
            if (value == adapterValue) {
                return;
            }
            setValue(adapterValue);
        } else {
            // The preference is missing, so we need to set it.
            adapter.putIntPref(key, this.value);
        }
    }
    
    @Override
    public void putValue(String key, Integer value) {
        // Results meant for other keys are ignored. The comparison ignores case, and key is never
        // empty here because init throws without one.
        if (!this.key.equalsIgnoreCase(key)) {
            return;
        }
        setValue(value);
    }
    
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the width and wrap their height, with zero margins.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
    
    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // The unbinder is created only in init, so the bound views stay null after this.
        unbinder.unbind();
    }
    
    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework skip an offscreen buffer when the row is drawn with
        // alpha.
        return false;
    }
    
    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state is shown at once rather than after the tap timeout.
        return false;
    }
    
    /**
     * Maps a combined flag value to its label resource: 0 off, 1 map, 2 alert, 3 both. Any other
     * value throws, so init and setValue fail on values outside 0 to 3.
     */
    public final int labelFor(int value) {
        switch (value) {
            case 0:
                return jalteren.android.ui.R.string.preference_map_alert_settings_option_off;
            case 1:
                return jalteren.android.ui.R.string.preference_map_alert_settings_option_map;
            case 2:
                return jalteren.android.ui.R.string.preference_map_alert_settings_option_alert;
            case 3:
                return jalteren.android.ui.R.string.preference_map_alert_settings_option_all;
            default:
                throw new IllegalArgumentException("Unexpected flag.");
        }
    }
    
    public final void init(Context context, AttributeSet attrs) {
        // Only the xml constructor exists, and the attributes are needed because key and image
        // come from them.
        if (attrs == null) {
            throw new IllegalStateException("Widget must be used in xml layout.");
        }
        
        setClickable(true);
        
        // The layout is inflated into this view and ButterKnife then fills icon, title and
        // subtitle; all the attribute handling below depends on these views.
        inflate(context, jalteren.android.ui.R.layout.view_preference_map_alert_picker, this);
        unbinder = ButterKnife.bind(this);
        
        // The indexes read below are positions in the PreferenceMapAlertPicker styleable array.
        TypedArray values = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferenceMapAlertPicker);
        try {
            key = values.getString(5);
            if (TextUtils.isEmpty(key)) {
                throw new IllegalStateException("Attribute 'key' is required.");
            }
            
            Drawable icon = values.getDrawable(4);
            if (icon == null) {
                throw new IllegalStateException("Attribute 'image' is required.");
            }
            int accent = values.getColor(3,
                    CompatUtils.getColor(context, jalteren.android.ui.R.color.accent));
            // mutate gives this view its own drawable state, so the color filter does not tint
            // other users of the same resource.
            icon = icon.mutate();
            icon.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
            
            this.icon.setImageDrawable(icon);
            
            String titleText = values.getString(0);
            title.setText(titleText);
            
            // The xml value replaces the default of 3 before the first label is shown; setAdapter
            // later replaces it with a stored preference.
            value = values.getInteger(2, value);
            subtitle.setText(labelFor(value));
            
            appliesTo = values.getInteger(1, appliesTo);
            
            int appearance = values.getResourceId(10,
                    jalteren.android.ui.R.style.Preference_TextAppearance_Title);
            // The default styles apply when the attribute is not set; a text appearance is applied
            // only when the id is not -1.
            if (appearance != -1) {
                CompatUtils.setTextAppearance(title, context, appearance);
            }
            
            appearance = values.getResourceId(9,
                    jalteren.android.ui.R.style.Preference_TextAppearance_Subtitle);
            if (appearance != -1) {
                CompatUtils.setTextAppearance(subtitle, context, appearance);
            }
            
            // The default of 1 is converted from dp to pixels first, so strokeWidth ends up in
            // pixels whether or not the xml sets it; e.g. at density 2 it becomes 2 px.
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                    getResources().getDisplayMetrics());
            strokeWidth = values.getDimensionPixelSize(7, strokeWidth);
            paint.setStrokeWidth(strokeWidth);
            
            int color = values.getColor(6,
                    CompatUtils.getColor(context, jalteren.android.ui.R.color.preferences_separator_color));
            paint.setColor(color);
            
            showSeparator = values.getBoolean(8, showSeparator);
        } finally {
            values.recycle();
        }
        
        // ViewGroup skips onDraw by default; clearing this flag lets the separator be drawn.
        setWillNotDraw(false);
        setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        }));
        
        // A dialog the fragment manager restores under this key has no listener, so the new row
        // attaches itself here; if no such dialog exists, nothing happens.
        PreferenceMapAlertPickerDialog.attachListener(context, key, this);
    }
    
    private void setValue(int value) {
        // Used by setAdapter and putValue; it stores the value only once an adapter is set, so
        // before that the change lives only in the view.
        this.value = value;
        subtitle.setText(labelFor(value));
        
        // Write the value to the preferences.
        if (adapter != null) {
            adapter.putIntPref(key, this.value);
        }
    }
    
    public final void showDialog() {
        // asFragmentActivity throws IllegalStateException when no FragmentActivity can be found;
        // that case is caught here and no dialog appears.
        try {
            PreferenceMapAlertPickerDialog.createAndShow(getContext(), key, title.getText().toString(),
                    value, appliesTo, this);
        } catch (IllegalStateException ignore) {
            // The dialog can't be shown from this context.
        }
    }
    
    /**
     * Static entry point that does the same as a click on the row.
     */
    public static void openDialog(PreferenceMapAlertPicker view) {
        view.showDialog();
    }
    
    /**
     * Dialog fragment holding a working copy of the value as flags. The switches toggle bits in
     * that copy, and only OK hands it to the listener, so Cancel or Back leaves the preference
     * unchanged.
     */
    public static final class PreferenceMapAlertPickerDialog extends DialogFragment {
        
        @BindView(R.id.title)
        public TextView titleText;
        
        @BindView(jalteren.android.ui.R.id.preference_map_alert_settings_allow_dta)
        public PreferenceSwitch alertSwitch;
        
        @BindView(jalteren.android.ui.R.id.preference_map_alert_settings_allow_on_map)
        public PreferenceSwitch mapSwitch;
        
        /**
         * Receives the chosen value when the OK button is clicked.
         */
        public ValueSink<Integer> listener;
        /**
         * Built from the arguments in onCreateDialog, so a recreated dialog starts again from the
         * value it was opened with.
         */
        public Flags valueFlags;
        /**
         * Mask deciding which switches are visible.
         */
        public Flags appliesToFlags;
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            valueFlags = new Flags(bundle.getInt("_value"));
            appliesToFlags = new Flags(bundle.getInt("_applies_to"));
            
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
            // With auto dismiss off, each button callback closes the dialog itself.
            builder.autoDismiss(false);
            builder.customView(jalteren.android.ui.R.layout.view_preference_map_alert_picker_dialog, false);
            builder.negativeText(android.R.string.cancel);
            builder.negativeColor(CompatUtils.getColor(getContext(), jalteren.android.ui.R.color.text_color_secondary));
            builder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.positiveText(android.R.string.ok);
            builder.positiveColor(CompatUtils.getColor(getContext(), jalteren.android.ui.R.color.text_color_accent));
            builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    // The tag, which createAndShow sets to the preference key, lets the row's
                    // putValue accept the result.
                    getListener(PreferenceMapAlertPickerDialog.this).putValue(getTag(),
                            getValueFlags(PreferenceMapAlertPickerDialog.this).get());
                    dialog.dismiss();
                }
            });
            
            com.afollestad.materialdialogs.MaterialDialog dialog = builder.build();
            // Binding must follow build, because the switches live in the built dialog's custom
            // view.
            ButterKnife.bind(this, dialog.getCustomView());
            
            titleText.setText(bundle.getString("_title"));
            
            // Flag 2 is the alert, flag 1 the map.
            alertSwitch.setChecked(valueFlags.isOn(2));
            // Each click flips the switch and the matching bit, keeping them in step; e.g. value 3
            // with the alert switch clicked becomes 1.
            alertSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertSwitch.setChecked(!alertSwitch.isOn());
                    getValueFlags(PreferenceMapAlertPickerDialog.this).toggle(2);
                }
            });
            
            mapSwitch.setChecked(valueFlags.isOn(1));
            mapSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapSwitch.setChecked(!mapSwitch.isOn());
                    getValueFlags(PreferenceMapAlertPickerDialog.this).toggle(1);
                }
            });
            
            // A switch whose flag is missing from appliesTo is hidden, but its bit in valueFlags
            // is still sent unchanged on OK.
            alertSwitch.setVisibility(appliesToFlags.isOn(2) ? View.VISIBLE
                    : View.GONE);
            mapSwitch.setVisibility(appliesToFlags.isOn(1) ? View.VISIBLE
                    : View.GONE);
            
            return dialog;
        }
        
        @Override
        public void onStart() {
            super.onStart();
            
            final Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            
            // Done in onStart because the dialog and its window exist by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            
            // Back on key down dismisses the fragment without sending a value, the same as Cancel.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        
        public void setListener(ValueSink<Integer> listener) {
            this.listener = listener;
        }
        
        /**
         * Static accessors used by the callbacks above to reach this dialog's fields.
         */
        public static ValueSink getListener(PreferenceMapAlertPickerDialog dialog) {
            return dialog.listener;
        }
        
        /**
         * Gives a dialog already shown under tag the new listener; a null listener or no matching
         * fragment changes nothing.
         */
        public static void attachListener(Context context, String tag, ValueSink<Integer> listener) {
            if (listener == null) {
                return;
            }
            
            FragmentActivity activity = asFragmentActivity(context);
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null && f instanceof PreferenceMapAlertPickerDialog) {
                ((PreferenceMapAlertPickerDialog) f).setListener(listener);
            }
        }
        
        /**
         * Accepts the activity itself or a ContextThemeWrapper directly around it, unwrapping one
         * level only; any other context throws IllegalStateException.
         */
        public static FragmentActivity asFragmentActivity(Context context) {
            FragmentActivity activity = null;
            
            if (context instanceof FragmentActivity) {
                activity = (FragmentActivity) context;
            } else if (context instanceof ContextThemeWrapper) {
                activity = (FragmentActivity) ((ContextThemeWrapper) context).getBaseContext();
            }
            
            if (activity == null) {
                throw new IllegalStateException("Context must be a FragmentActivity.");
            }
            
            return activity;
        }
        
        public static Flags getValueFlags(PreferenceMapAlertPickerDialog dialog) {
            return dialog.valueFlags;
        }
        
        public static void createAndShow(Context context, String tag, String title, int value,
                int appliesTo, ValueSink<Integer> listener) {
            
            FragmentManager fm = PreferenceMapAlertPickerDialog.asFragmentActivity(context).getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);
            // Any fragment already shown under this tag is dismissed first, so a repeated click
            // does not stack a second dialog for the key.
            if (f != null && f instanceof DialogFragment) {
                ((DialogFragment) f).dismiss();
            }
            
            // Title, value and mask go into the arguments so they survive the fragment being
            // recreated; the listener does not, which is what attachListener covers.
            Bundle args = new Bundle();
            args.putString("_title", title);
            args.putInt("_value", value);
            args.putInt("_applies_to", appliesTo);
            
            FragmentTransaction ft = fm.beginTransaction();
            PreferenceMapAlertPickerDialog dialog = new PreferenceMapAlertPickerDialog();
            dialog.setArguments(args);
            dialog.setListener(listener);
            // show adds the fragment with the key as tag and commits the transaction.
            dialog.show(ft, tag);
        }
    }
}
