/*
 * Shows a dialog for editing the user's community name and avatar. The dialog keeps two copies of
 * the profile in its arguments: one that is edited and one untouched baseline. Focusing the name
 * field enters edit mode (tinted, disabled avatar and keyboard shown). Leaving edit mode copies
 * the trimmed name into the profile. Saving validates the name, then stores and tracks the profile
 * only if it differs from the baseline. Closing with changes asks for confirmation first. The
 * avatar choice arrives as an AvatarWrapper event from the picker.
 */
package com.jalteren.android.app.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.jalteren.android.app.analytics.events.ProfileEditAnalyticsEvent;
import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.android.app.ui.widget.SoftKeyboardMaterialEditText;
import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.leaderboard.AvatarWrapper;
import app.leaderboard.LeaderboardManager;
import app.ui.injection.ConfirmationDialogFragment;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import javax.inject.Inject;

import app.validators.NotEmptyValidator;

public class CommunityProfileFragment
        extends AppDialogFragment {
    /**
     * Tag used to find and replace an already showing instance.
     */
    public static final String fragmentTag = CommunityProfileFragment.class.getCanonicalName();
    private static final String ARG_PROFILE = "_profile";
    /**
     * Baseline profile that hasUnsavedChanges and trackProfileEdit compare against.
     */
    private static final String ARG_ORIGINAL_PROFILE = "_profile_original";

    @Inject
    public LeaderboardManager profileRepository;

    public CommunityProfile profile;

    @BindView(R.id.user_profile_name) public SoftKeyboardMaterialEditText nameText;
    @BindView(R.id.user_profile_image)
    public LeaderboardAvatar                 avatar;

    /**
     * Read from resources in onViewCreated and applied to the avatar while editing.
     */
    public int avatarTintColor;

    public CommunityProfileFragment() {
    }

    public static void requestClose(CommunityProfileFragment fragment) {
        fragment.closeWithConfirmation();
    }

    public static void requestSave(CommunityProfileFragment fragment) {
        fragment.saveProfile();
    }

    public static void requestNameSubmit(CommunityProfileFragment fragment) {
        fragment.exitEditMode();
    }

    public static void showDialog(FragmentActivity activity, CommunityProfile profile) {
        Bundle args = new Bundle();
        // Two clones go in: the edited copy under ARG_PROFILE and the baseline under
        // ARG_ORIGINAL_PROFILE.
        args.putParcelable(ARG_PROFILE, profile.clone());
        args.putParcelable(ARG_ORIGINAL_PROFILE, profile.clone());

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(fragmentTag);
        // Dismisses any dialog already shown under the same tag, so only one editor is open.
        if (fragmentByTag != null && fragmentByTag instanceof DialogFragment) {
            ((DialogFragment) fragmentByTag).dismiss();
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        final CommunityProfileFragment fragment = (CommunityProfileFragment) Fragment.instantiate(activity,
                                                                                                  CommunityProfileFragment.class.getName(),
                                                                                                  args);
        fragment.show(transaction, fragmentTag);
    }

    public final void closeWithConfirmation() {
        // Leaves edit mode first so the typed name reaches the profile before the comparison;
        // without changes the dialog closes directly.
        exitEditMode();
        if (hasUnsavedChanges()) {
            showConfirmationDialog(R.string.unsaved_dialog_title,
                                   R.string.unsaved_dialog_text,
                                   R.string.unsaved_dialog_negative_action,
                                   R.string.unsaved_dialog_positive_action,
                                   new Bundle());
        } else {
            dismiss();
        }
    }

    public final void enterEditMode() {
        // The avatar is tinted and disabled while typing, so the picker cannot open mid-edit.
        nameText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        avatar.setColorFilter(avatarTintColor, PorterDuff.Mode.SRC_ATOP);
        avatar.setEnabled(false);
        CompatUtils.changeKeyboardVisibility(getActivity(), nameText, true);
    }

    public final void exitEditMode() {
        nameText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        avatar.clearColorFilter();
        avatar.setEnabled(true);

        CompatUtils.changeKeyboardVisibility(getActivity(), nameText, false);

        // Trims the name before storing it; for example "  Ann " becomes "Ann".
        final String name = nameText.getText().toString();
        profile.setDisplayName(name.trim());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_profile;
    }

    @Override
    public int getDialogTheme() {
        return R.style.UserProfile_Dialog;
    }

    @Override
    public void onBackPressed() {
        closeWithConfirmation();
    }

    @Override
    public void onConfirmationDialogNegativeClick(ConfirmationDialogFragment dialog) {
        super.onConfirmationDialogNegativeClick(dialog);
        // Declining to discard returns the user to editing.
        enterEditMode();
    }

    @Override
    public void onConfirmationDialogPositiveClick(ConfirmationDialogFragment dialog) {
        super.onConfirmationDialogPositiveClick(dialog);
        // Confirming discards the edits and closes without saving.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.INSTANCE.main().inject(this);

        // The profile being edited; exitEditMode and onAvatarSelected write into it.
        profile = getArguments().getParcelable(ARG_PROFILE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the name and avatar from the profile each time the dialog resumes.
        avatar.setSelected(true);
        nameText.setText(profile.getDisplayName());
        avatar.setProfile(profile, AvatarSize.EXTRA_LARGE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar may be absent, in which case neither close nor save is offered here.
        if (toolbar != null) {
            toolbar.setTitle(R.string.user_profile_edit);
            toolbar.setNavigationIcon(2131230964);
            toolbar.inflateMenu(R.menu.user_avatar_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestClose(CommunityProfileFragment.this);
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the save item is handled here; other items go to onOptionsItemSelected.
                    if (item.getItemId() == R.id.save) {
                        requestSave(CommunityProfileFragment.this);
                        return true;
                    }
                    return onOptionsItemSelected(item);
                }
            });
        }

        avatarTintColor = CompatUtils.getColor(getContext(), R.color.user_profile_image_tint);

        nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the name by leaving edit mode; other actions
                // are left to the field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestNameSubmit(CommunityProfileFragment.this);
                    return true;
                }

                return false;
            }
        });

        nameText.setSoftKeyboardChangedEventListener(new SoftKeyboardMaterialEditText.SoftKeyboardChangedEventListener() {
            @Override
            public boolean onKeyboardDismissRequested() {
                // Dismissing the soft keyboard also submits the name and consumes the request.
                requestNameSubmit(CommunityProfileFragment.this);
                return true;
            }
        });

        setupValidators();
    }

    @OnFocusChange(R.id.user_profile_name) public void onUserNameEditFocus(boolean hasFocus) {
        // Losing focus does nothing; only gaining focus enters edit mode.
        if (!hasFocus) {
            return;
        }

        enterEditMode();
    }

    @OnClick(R.id.user_profile_image) public void openUserProfilePicturePicker() {
        AvatarPickerFragment.showAvatarPicker(getActivity(), profile.getAvatar());
    }

    public final boolean hasUnsavedChanges() {
        CommunityProfile profileOriginal = getArguments().getParcelable(ARG_ORIGINAL_PROFILE);
        CommunityProfile currentProfile = getArguments().getParcelable(ARG_PROFILE);

        // A missing current profile counts as unchanged; otherwise any difference by equals from
        // the baseline counts as a change.
        return currentProfile != null && !currentProfile.equals(profileOriginal);
    }

    public final void setupValidators() {
        nameText.clearValidators();
        nameText.addValidator(new NotEmptyValidator(getString(R.string.user_profile_validate_error_empty)));
    }

    public final void trackProfileEdit() {
        final ProfileEditAnalyticsEvent profileEvent = new ProfileEditAnalyticsEvent();

        final CommunityProfile profileOriginal = getArguments().getParcelable(ARG_ORIGINAL_PROFILE);
        final CommunityProfile currentProfile = getArguments().getParcelable(ARG_PROFILE);

        // Nothing is tracked unless both copies exist.
        if (currentProfile == null || profileOriginal == null) {
            return;
        }

        String originalName = profileOriginal.getDisplayName();
        String originalAvatarId = profileOriginal.getAvatar();
        String currentName = currentProfile.getDisplayName();
        String currentAvatarId = currentProfile.getAvatar();

        // A change is flagged only when the current value is non-null and differs; for example,
        // original "Ann" and current "Bob" sets changedProfileName, while a null current avatar
        // leaves changedAvatar false.
        profileEvent.setChangedProfileName(currentName != null && !currentName.equals(originalName));
        profileEvent.setChangedAvatar(currentAvatarId != null && !currentAvatarId.equals(originalAvatarId));

        CompositeAnalyticsTracker.getInstance().track(profileEvent);
    }

    public final void saveProfile() {
        // An empty name fails the NotEmptyValidator and keeps the dialog open.
        if (!nameText.validate()) {
            return;
        }

        exitEditMode();

        // Without changes the dialog just closes; otherwise the profile is saved, the edit is
        // tracked and then the dialog closes.
        if (!hasUnsavedChanges()) {
            dismiss();
            return;
        }

        profileRepository.saveProfile(profile);
        trackProfileEdit();
        dismiss();
    }

    /**
     * Event-bus subscriber that receives the picked avatar, stores its id in the profile and
     * redraws the avatar in its primary color.
     */
    @Subscribe
    public void onAvatarSelected(AvatarWrapper avatarWrapper) {
        profile.setAvatar(avatarWrapper.avatarInfo.getAvatarId());
        avatar.setColorHex(avatarWrapper.avatarInfo.getPrimaryColor());
        avatar.setProfile(profile, AvatarSize.EXTRA_LARGE);
    }

}
