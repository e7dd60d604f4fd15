/*
 * A tips dialog with a title, a text and one action button, built from fragment arguments.
 * showWithAction replaces any dialog under the "_tips_dialog" tag, packs the strings into extras,
 * creates the fragment, attaches the dismiss listener and commits, allowing state loss. Both
 * buttons and cancelling the dialog report to the same listener through notifyListener.
 */
package app.ui.injection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import jalteren.android.ui.R;

public class TipsDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Held only in this field and not in the arguments, so a fragment recreated from saved state
     * has no listener until setListener is called again.
     */
    public DismissListener dismissListener;

    public static void dispatchCallback(TipsDialogFragment dialog) {
        dialog.notifyListener();
    }

    public static void show(androidx.fragment.app.FragmentActivity activity, String tip,
                            String text, DismissListener listener) {

        // Passes a null action and null extras, so the button uses the default positive text and a
        // fresh bundle is created.
        showWithAction(activity, tip, text, null, listener, null);
    }

    public static void showWithAction(androidx.fragment.app.FragmentActivity activity, String tip, String text,
                                      String action, DismissListener listener, Bundle extras) {

        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("_tips_dialog");
        // The old dialog is dismissed allowing state loss, matching the commit below, so both
        // steps also go through after the activity has saved its state.
        if (dialog != null && dialog instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment)dialog).dismissAllowingStateLoss();
        }

        // A caller's bundle is used directly, so "_title", "_text" and any "_action" are written
        // into it.
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString("_title", tip);
        extras.putString("_text", text);

        // An empty or null action is not stored, so onCreateDialog falls back to the default
        // positive button text.
        if ((!TextUtils.isEmpty(action))) {
            extras.putString("_action", action);
        }

        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

        dialog = Fragment.instantiate(activity,
                TipsDialogFragment.class.getName(),
                extras);
        ((TipsDialogFragment)dialog).setListener(listener);
        ft.add(dialog, "_tips_dialog");
        ft.commitAllowingStateLoss();
    }

    public final void notifyListener() {
        // Does nothing when no listener is set.
        if (dismissListener != null)
            dismissListener.onDismiss(this);
    }

    public void setListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        notifyListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        builder.title(getArguments().getString("_title"));
        builder.content(getArguments().getString("_text"));
        // getString with a default returns the resource text only when "_action" is absent, which
        // is the case for every empty action passed to showWithAction.
        builder.positiveText(getArguments().getString("_action", getString(R.string.information_dialog_positive_button)));
        builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(final com.afollestad.materialdialogs.MaterialDialog dialog) {
                TipsDialogFragment.dispatchCallback(TipsDialogFragment.this);
            }

            @Override
            public void onPositive(final com.afollestad.materialdialogs.MaterialDialog dialog) {
                TipsDialogFragment.dispatchCallback(TipsDialogFragment.this);
            }
        });

        // getInt returns 0 for a missing key, so a custom view is added only when the caller put a
        // positive layout id under "_custom_view" in the extras.
        if (getArguments().getInt("_custom_view") > 0) {
            builder.customView(getArguments().getInt("_custom_view"), false);
        }

        return builder.show();
    }

    public interface DismissListener {
        void onDismiss(TipsDialogFragment dialog);
    }
}
