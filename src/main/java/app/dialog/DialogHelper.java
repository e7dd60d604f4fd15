/*
 * Shows a tips dialog at most once for each preference key.
 */
package app.dialog;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import app.ui.injection.TipsDialogFragment;

import app.ui.settings.MapPreferences;

public class DialogHelper {
	public static void showOnce(final MapPreferences preferences, final FragmentActivity context, final String key, int title, int text) {
		// The flag is written only when the dismiss listener fires, not when the dialog is shown.
		if (preferences.getBoolean(key, false))
			return;

		final Resources resources = context.getResources();

		TipsDialogFragment.show(context, resources.getString(title), resources.getString(text), new TipsDialogFragment.DismissListener() {
			@Override
			public void onDismiss(final TipsDialogFragment dialog) {
				preferences.putBooleanPref(key, true);
				// dismissAllowingStateLoss avoids an exception when the activity state has already
				// been saved.
				dialog.dismissAllowingStateLoss();
			}
		});
	}
}
