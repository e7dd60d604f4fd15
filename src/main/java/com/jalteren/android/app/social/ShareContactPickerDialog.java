/*
 * Shows a dialog of recent contacts so the user can pick one to share with, or jump to a full
 * contact picker. show() dismisses a dialog already under the same tag and adds a fresh one.
 * onCreate looks up the ShareContactFragment presenter from the host activity. onCreateDialog
 * binds the custom view and fills the flow layout when the presenter reports recent contacts;
 * otherwise it starts the presenter's picker and dismisses itself. A picked recent contact or the
 * search button goes to the presenter, and then the dialog closes.
 */
package com.jalteren.android.app.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.di.AppComponentHolder;
import app.leaderboard.ShareContactFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalteren.android.app.ui.view.ContactItemView;
import com.jalteren.sdk.model.ContactInfo;
import com.wefika.flowlayout.FlowLayout;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ShareContactPickerDialog extends AppCompatDialogFragment {
    /**
     * Used as the fragment tag in show(), and also to find the dialog added by an earlier call so
     * it can be dismissed first.
     */
    public static final String canonicalName = ShareContactPickerDialog.class.getCanonicalName();

    @BindView(R.id.contact_list_recent_contacts)
    public FlowLayout recentList;

    /**
     * Set in onCreate, which runs before onCreateDialog. The dialog build and every click handler
     * call into it, so it must be found by then.
     */
    public ShareContactFragment sharePresenter;

    /**
     * The dialog is shown through the given activity's support fragment manager. An earlier dialog
     * under the same tag is dismissed before the new one is added with an empty argument bundle.
     */
    public static void show(FragmentActivity supportFragmentManager) {
        final FragmentManager fm = supportFragmentManager.getSupportFragmentManager();
        final Fragment prev = fm.findFragmentByTag(canonicalName);
        if (prev != null && prev instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }

        final FragmentTransaction ft = fm.beginTransaction();

        final ShareContactPickerDialog dialog = new ShareContactPickerDialog();
        dialog.setArguments(new Bundle());
        dialog.show(ft, canonicalName);
    }

    /**
     * Wired to the search button. Control moves to the presenter's full picker, and then this
     * dialog closes.
     */
    @OnClick(R.id.contact_open_search)
    public void onOpenContactPicker() {
        sharePresenter.startPicker();
        dismiss();
    }

    /**
     * Copies the presenter's stored contacts into a new list and appends one item view per contact
     * to the flow layout; with no contacts the layout is hidden instead. recentList must already
     * be bound, which onCreateDialog does just before calling this. Existing children are not
     * removed, so a second call appends the contacts again.
     */
    public final void loadRecentContacts() {
        List<ContactInfo> list = new ArrayList<>(sharePresenter.getContactStore().getContacts());
        if (list.size() == 0) {
            recentList.setVisibility(View.GONE);
        } else {
            for (ContactInfo contactInfo : list) {
                recentList.addView(createContactView(contactInfo));
            }
        }

    }

    /**
     * Inflates the item with recentList as parent only for layout params, leaving it unattached
     * because the caller adds it. The badge is hidden, and a click passes this contact to the
     * presenter and closes the dialog.
     */
    public final View createContactView(final ContactInfo contact) {
        final ContactItemView contactItemView = (ContactItemView) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_contact_item, recentList, false);

        contactItemView.setBadgeVisibility(View.GONE);
        contactItemView.setContactInfo(contact);
        contactItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePresenter.handlePickedContact(contact);
                dismiss();
            }
        });

        return contactItemView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.INSTANCE.main().inject(this);
        sharePresenter = ShareContactFragment.findFragment(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // With auto-dismiss off, the dialog closes only through the explicit dismiss calls below.
        builder.autoDismiss(false);
        builder.customView(R.layout.view_contact_share_picker, false);
        // The only button carries the platform cancel label and simply dismisses; there is no
        // confirm action.
        builder.positiveText(android.R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        MaterialDialog dialog = builder.build();

        // With recent contacts, the custom view is bound and filled. Without them, the list is
        // never shown: the picker starts and the fragment dismisses itself, allowing state loss.
        // The built dialog is returned in both cases.
        if (sharePresenter.hasRecentContacts()) {
            ButterKnife.bind(this, dialog.getCustomView());
            loadRecentContacts();
        } else {
            sharePresenter.startPicker();
            dismissAllowingStateLoss();
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog there is nothing to size or hook up.
        if (dialog == null) {
            return;
        }
        final Activity activity = getActivity();
        // Fixed pixel width from a dimension resource; the height wraps the content.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.contact_share_dialog_width);
        // noinspection ConstantConditions
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down of Back dismisses the fragment and consumes the event. The
                // key-up and all other keys return false and go to the dialog's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    ShareContactPickerDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
