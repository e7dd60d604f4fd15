/*
 * One leaderboard row showing the rank, name, score and avatar of a CommunityProfile. The
 * constructor inflates the row layout and binds its child views, which bindProfile then fills. The
 * bound profile is kept for getModel, which LeaderboardList uses to save its state.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Locale;

public final class LeaderboardListItem extends LinearLayout {

    @BindView(R.id.rank) public TextView rank;
    @BindView(R.id.name) public TextView name;
    @BindView(R.id.score) public TextView score;
    @BindView(R.id.avatar) public LeaderboardAvatar avatar;

    public CommunityProfile profile;
    public NumberFormat numberFormat;

    public LeaderboardListItem(Context context) {
        super(context);
        init(context);
    }

    public void bindProfile(final CommunityProfile profile) {
        this.profile = profile;
        // Rank and score use the default locale's number format, so 12345 shows as 12,345 in a US
        // English locale.
        rank.setText(numberFormat.format(profile.getRank()));
        score.setText(numberFormat.format(profile.getScore()));
        avatar.setProfile(profile, AvatarSize.SMALL);

        final String profileDisplay = profile.isCurrentUser()
                ? getContext().getString(R.string.leaderboard_current_profile, profile.getDisplayName())
                : profile.getDisplayName();

        name.setText(profileDisplay);
        // The current user's row gets the selection background. Other rows get color 0, which is
        // fully transparent.
        setBackgroundColor(profile.isCurrentUser()
                ? CompatUtils.getColor(getContext(), R.color.leaderboard_selected_list_item_background)
                : 0);
    }

    public final void init(final Context context) {

        setOrientation(HORIZONTAL);

        inflate(context, R.layout.view_leaderboard_list_item, this);
        ButterKnife.bind(this);

        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

    }

    public CommunityProfile getModel() {
        return profile;
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Child views keep no saved state of their own; the row's content comes back when
        // LeaderboardList binds the profile again.
        dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }


}
