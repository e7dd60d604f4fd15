/*
 * Shows a dialog with the current user's leaderboard profile. show() replaces any dialog under TAG
 * with a new instance, onCreate injects leaderboardManager, and each onResume loads the current
 * profile and binds its name and avatar into the views. A ProfileUpdateEvent delivered to
 * onProfileSaved rebinds the same views, and tapping the profile area opens
 * CommunityProfileFragment for the bound profile. The done button and back press both close
 * through dismiss(), which posts DismissedEvent first.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.DebouncedClickDecorator;

import app.di.AppComponentHolder;
import app.leaderboard.LeaderboardManager;
import app.leaderboard.ProfileUpdateEvent;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class LeaderboardFrueFragment extends AppDialogFragment {

    public static final String TAG = LeaderboardFrueFragment.class.getSimpleName();

    @Inject
    public LeaderboardManager leaderboardManager;

    @BindView(R.id.profile)
    public View profileContainer;

    @BindView(R.id.avatar)
    public LeaderboardAvatar avatar;

    @BindView(R.id.name)
    public TextView profileName;

    @BindView(R.id.community)
    public TextView community;

    /**
     * Called from the profile-load callback in onResume; the instance's views must still be bound,
     * because bindProfile writes into them.
     */
    public static void showProfile(final LeaderboardFrueFragment self, final CommunityProfile profile) {
        self.bindProfile(profile);
    }

    public static void show(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // An earlier dialog under the same tag is dismissed, so a second call replaces the shown
        // dialog instead of stacking another.
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }

        // The bundle stays empty: the dialog gets its profile from leaderboardManager in onResume,
        // not from arguments.
        Bundle args = new Bundle();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        LeaderboardFrueFragment fragment = (LeaderboardFrueFragment) Fragment.instantiate(activity, LeaderboardFrueFragment.class.getName(), args);
        fragment.show(ft, TAG);
    }

    /**
     * Writes the display name and an extra-large avatar, then replaces the profile area's click
     * listener, so a tap always opens the most recently bound profile rather than an older one.
     */
    public final void bindProfile(final CommunityProfile profile) {
        profileName.setText(profile.getDisplayName());
        avatar.setProfile(profile, AvatarSize.EXTRA_LARGE);

        profileContainer.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CommunityProfileFragment.showDialog(getActivity(), profile);
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaderboard_frue;
    }

    @Override
    public int getDialogTheme() {
        return R.style.Dialog;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before onResume, which uses leaderboardManager.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is loaded again on every resume, so coming back to the dialog refreshes it;
        // on error the views keep whatever was bound before.
        leaderboardManager.loadCurrentProfile(new LeaderboardService.IProfileLoadedListener() {
            @Override
            public void onResult(final CommunityProfile profile) {
                showProfile(LeaderboardFrueFragment.this, profile);
            }

            @Override
            public void onError(final com.jalteren.sdk.Error error) {

            }
        });
    }

    @Override
    public void dismiss() {
        // The done button and back press both end here, so each of those closes posts exactly one
        // DismissedEvent before the dialog goes away.
        eventBus.post(new DismissedEvent());

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @OnClick(R.id.done_btn)
    public void onDoneClicked() {
        dismiss();
    }

    /**
     * Otto delivers posted ProfileUpdateEvents here, and the event's profile replaces the one
     * shown.
     */
    @Subscribe
    public void onProfileSaved(final ProfileUpdateEvent event) {
        bindProfile(event.profile);
    }

    /**
     * Marker event with no data, posted on eventBus whenever dismiss() runs.
     */
    public static class DismissedEvent {
    }
}
