/*
 * Shows a two-button confirmation dialog and forwards the button presses to a listener. show
 * dismisses any dialog already under the same tag, packs the title, text and button labels into
 * the arguments, and adds the new fragment in a transaction. onCreateDialog later builds a
 * MaterialDialog from those arguments. Its callbacks route through the static press helpers to the
 * notify methods. The listener lives only in a field, so a dialog the system recreates has none
 * until setListener is called again, and presses are then ignored.
 */
package app.ui.injection;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class ConfirmationDialogFragment extends DialogFragment {
    private static final String TAG_CONFIRMATION_DIALOG = "_confirmation_dialog";
    private static final String EXTRA_POSITIVE_ACTION_TEXT = "_positive_action_text";
    private static final String EXTRA_NEGATIVE_ACTION_TEXT = "_negative_action_text";
    private static final String EXTRA_TITLE = "_title";
    private static final String EXTRA_TEXT = "_text";
    /**
     * Null until setListener runs. While it is null, both notify methods do nothing.
     */
    public ConfirmationListener listener;

    public static void onNegativeButtonPressed(ConfirmationDialogFragment f) {
        f.notifyNegativeClick();
    }

    public static void onPositiveButtonPressed(ConfirmationDialogFragment f) {
        f.notifyPositiveClick();
    }

    public static void show(FragmentActivity activity, String title, String text, String negativeActionText, String positiveActionText, ConfirmationListener listener, Bundle extras) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The old dialog is dismissed with state loss allowed, so the dismissal itself does not
        // fail if the activity has already saved its state.
        Fragment fragment = fm.findFragmentByTag(TAG_CONFIRMATION_DIALOG);
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }

        // The caller's extras are reused, and the four text keys overwrite any entries of the same
        // name in them.
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_TEXT, text);
        extras.putString(EXTRA_NEGATIVE_ACTION_TEXT, negativeActionText);
        extras.putString(EXTRA_POSITIVE_ACTION_TEXT, positiveActionText);

        FragmentTransaction transaction = fm.beginTransaction();
        // Fragment.instantiate sets extras as the fragment's arguments, which onCreateDialog reads
        // back.
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) Fragment
                .instantiate(activity, ConfirmationDialogFragment.class.getName(), extras);
        dialog.setListener(listener);
        transaction.add(dialog, TAG_CONFIRMATION_DIALOG);
        // commit only schedules the transaction, so the dialog appears when the fragment manager
        // runs it.
        transaction.commit();
    }

    public final void notifyNegativeClick() {
        if (listener != null) {
            listener.onConfirmationDialogNegativeClick(this);
        }
    }

    public final void notifyPositiveClick() {
        if (listener != null) {
            listener.onConfirmationDialogPositiveClick(this);
        }
    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        builder.title(getArguments().getString(EXTRA_TITLE));
        builder.content(getArguments().getString(EXTRA_TEXT));
        builder.positiveText(getArguments().getString(EXTRA_POSITIVE_ACTION_TEXT));
        builder.negativeText(getArguments().getString(EXTRA_NEGATIVE_ACTION_TEXT));
        // Both button callbacks pass this instance to the static helpers, so a press reaches this
        // fragment's own listener.
        builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                ConfirmationDialogFragment.onNegativeButtonPressed(ConfirmationDialogFragment.this);
            }

            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                ConfirmationDialogFragment.onPositiveButtonPressed(ConfirmationDialogFragment.this);
            }
        });
        return builder.show();
    }

    public interface ConfirmationListener {
        void onConfirmationDialogPositiveClick(ConfirmationDialogFragment dialog);

        void onConfirmationDialogNegativeClick(ConfirmationDialogFragment dialog);
    }
}
