/*
 * An abstract dialog fragment base that resolves a themed color palette and applies it to a shared
 * frame and OK/Cancel buttons in a layout the subclass supplies through getLayoutResId. The theme
 * must be set with setDialogTheme before onCreate, which passes it to setStyle. The palette is
 * built lazily in onCreateView from the dialog's context. Theme and palette are saved to the
 * instance state bundle and restored in onCreate, so a recreated dialog reuses them. The haptic
 * controller is created in onCreateView and started and stopped with onResume and onPause.
 */
package com.jalteren.sdk.ui.widget.datetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalteren.sdk.ui.datepickers.R;
import com.jalteren.sdk.ui.graphics.ColorUtils;

import androidx.fragment.app.DialogFragment;

public abstract class DateTimeStyleableDialog extends DialogFragment
{
	public Button cancelButton;
	public Button okButton;
    public HapticFeedbackController hapticController;

    public int dialogTheme;
    public DateTimeColorPalette colorPalette;

	public DateTimeStyleableDialog()
	{
		super();
	}

    //region Resources

    public abstract int getLayoutResId();

    public final void updateColorPalette()
    {
        // The palette is a cache, rebuilt only when it is missing or was built for another theme;
        // for example, a restored palette with theme 5 is reused while dialogTheme is still 5.
        if (colorPalette != null && colorPalette.theme == dialogTheme) return;

        // Colors come from the dialog's own context so that the theme applied by setStyle takes
        // effect, which needs the dialog to exist already, as it does in onCreateView.
        Context context = getDialog().getContext();

        int backgroundColor = ColorUtils.resolveColor(context, R.attr.date_time_picker_background, R.color.date_time_picker_background);
        int backgroundColorInverse = ColorUtils.resolveColor(context, R.attr.date_time_picker_background_inverse, R.color.date_time_picker_background_inverse);

        int accentColor = ColorUtils.resolveColor(context, R.attr.date_time_picker_accent_color, R.color.date_time_picker_accent_color);
        int accentLightColor = ColorUtils.resolveColor(context, R.attr.date_time_picker_accent_light_color, R.color.date_time_picker_accent_light_color);
        int accentDarkColor = ColorUtils.resolveColor(context, R.attr.date_time_picker_accent_dark_color, R.color.date_time_picker_accent_dark_color);

        int textColorPrimary = ColorUtils.resolveColor(context, R.attr.date_time_picker_text_color_primary, R.color.date_time_picker_text_color_primary);
        int textColorSecondary = ColorUtils.resolveColor(context, R.attr.date_time_picker_text_color_secondary, R.color.date_time_picker_text_color_secondary);
        int textColorPrimaryInverse = ColorUtils.resolveColor(context, R.attr.date_time_picker_text_color_primary_inverse, R.color.date_time_picker_text_color_primary_inverse);
        int textColorSecondaryInverse = ColorUtils.resolveColor(context, R.attr.date_time_picker_text_color_secondary_invserse, R.color.date_time_picker_text_color_secondary_invserse);
        int textColorDisabled = ColorUtils.resolveColor(context, R.attr.date_time_picker_text_color_disabled, R.color.date_time_picker_text_color_disabled);

        // The palette stores dialogTheme so that the check at the top can tell when it is stale.
        colorPalette = new DateTimeColorPalette(
                dialogTheme,
                backgroundColor,
                backgroundColorInverse,
                accentColor,
                accentLightColor,
                accentDarkColor,
                textColorPrimary,
                textColorSecondary,
                textColorPrimaryInverse,
                textColorSecondaryInverse,
                textColorDisabled
        );
    }

    public DateTimeColorPalette getColorPalette() { return colorPalette; }
    public int getDialogTheme() { return dialogTheme; }

    //endregion

    //region Lifecycle

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restoring before setStyle lets a recreated dialog keep the same theme and cached
		// palette.
		if (savedInstanceState != null)
		{
            dialogTheme = savedInstanceState.getInt("_theme");
            colorPalette = savedInstanceState.getParcelable("_palette");
		}

        setStyle(DialogFragment.STYLE_NO_TITLE, getDialogTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

        hapticController = new HapticFeedbackController(getActivity());

        updateColorPalette();

		View view = inflater.inflate(getLayoutResId(), null);
		// The subclass layout must contain widget_frame, cancel and ok views, or these lookups
		// return null and the calls on them throw.
		view.findViewById(android.R.id.widget_frame).setBackgroundColor(colorPalette.backgroundColor);

		cancelButton = (Button)view.findViewById(R.id.cancel);
		cancelButton.setTextColor(colorPalette.accentColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DateTimeStyleableDialog.this.dismiss();
            }
        });

		// Only Cancel gets a click listener here; OK only gets its color.
		okButton = (Button)view.findViewById(R.id.ok);
		okButton.setTextColor(colorPalette.accentColor);

		return view;
	}

    @Override
    public void onPause()
    {
        super.onPause();

        // Stopping here pairs with the start in onResume, so the controller runs only while the
        // dialog is resumed.
        hapticController.stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        hapticController.start();
    }

    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreate.
		outState.putInt("_theme", dialogTheme);
		outState.putParcelable("_palette", colorPalette);
	}

    //endregion

    //region Config methods

    public DateTimeStyleableDialog setDialogTheme(int themeId)
    {
        // Returns this for chaining; a later change makes the next updateColorPalette rebuild the
        // palette.
        dialogTheme = themeId;

        return this;
    }

    //endregion

    //region Haptic support

    public void tryVibrate()
    {
        // Works only after onCreateView has created the controller.
        hapticController.tryVibrate();
    }

    //endregion
}
