/*
 * Displays a leaderboard as a vertical stack of LeaderboardListItem rows plus one divider view
 * taken from the inflated layout. setProfiles reuses the existing rows and adds or removes rows
 * until there is one per profile. It then binds each profile in order and puts the divider after
 * the third row when the list does not cover ranks 1 to N. Child state is not saved separately:
 * onSaveInstanceState collects each row's bound profile, and onRestoreInstanceState feeds them
 * back through setProfiles to rebuild the rows.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardList extends LinearLayout {

    public LeaderboardList(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setProfiles(final List<CommunityProfile> profiles) {

        // A null or empty list removes every row but leaves the divider child in place.
        if (profiles == null || profiles.isEmpty()) {
            for (final LeaderboardListItem item : getAllItems()) {
                removeView(item);
            }
            return;
        }

        final List<LeaderboardListItem> allItems = getAllItems();

        // Rows are added or removed until their count matches the profiles. For example, 7 rows
        // and 5 profiles removes 2 rows, while 5 rows and 7 profiles adds 2.
        if (allItems.size() > profiles.size()) {
            final int removeCount = allItems.size() - profiles.size();
            for (final LeaderboardListItem item : CollectionUtils.take(getAllItems(), removeCount, false)) {
                removeView(item);
            }
        } else if (profiles.size() >= allItems.size()) {
            final int addCount = profiles.size() - allItems.size();
            for (int i = 0; i < addCount; i++) {
                final LeaderboardListItem newItem = new LeaderboardListItem(getContext());
                addView(newItem);
            }
        }

        // The rows are read again because some were just added or removed, so the earlier list no
        // longer matches the children.
        final List<LeaderboardListItem> allItemsRebound = getAllItems();
        for (int i=0, profileCount=profiles.size(); i < profileCount; i++) {
            final CommunityProfile profile = profiles.get(i);
            final LeaderboardListItem item = allItemsRebound.get(i);
            item.setVisibility(VISIBLE);
            item.bindProfile(profile);
        }

        // The divider marks a gap in ranks. With 6 profiles ranked 1, 2, 3, 40, 41, 42, the last
        // rank is not 6, so the divider moves after the top three. With ranks 1 to 6, or with 3 or
        // fewer profiles, it is hidden.
        if (!isRankingComplete(profiles) && profiles.size() > 3) {
            moveDividerTo(3);
        } else {
            hideDivider();
        }

    }

    private List<LeaderboardListItem> getAllItems() {

        // Only LeaderboardListItem children are collected, so the divider is skipped and the
        // result follows display order.
        final int childCount = getChildCount();
        final List<LeaderboardListItem> allItems = new ArrayList<>();

        for (int i=0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof LeaderboardListItem) {
                allItems.add(((LeaderboardListItem) child));
            }
        }

        return allItems;

    }

    /**
     * Checks whether the first profile has rank 1 and the last profile's rank equals
     * the number of profiles.
     *
     * @param profiles Non-empty list of {@link CommunityProfile} objects.
     * @return true if the list starts at rank 1 and ends at a rank equal to its size
     */
    public final boolean isRankingComplete(final List<CommunityProfile> profiles) {
        // This reads the first element, so an empty list throws. setProfiles calls it only after
        // its empty check.
        return profiles.get(0).getRank() == 1 && profiles.get(profiles.size() - 1).getRank() == profiles.size();
    }

    public final void hideDivider() {
        findViewById(R.id.divider).setVisibility(GONE);
    }

    public final void moveDividerTo(int position) {
        final View divider = findViewById(R.id.divider);
        // Removing the divider before re-adding it lets it go at any index. The index counts the
        // remaining children, so 3 puts it after the first three.
        removeView(divider);
        addView(divider, position);
        divider.setVisibility(VISIBLE);
    }

    public final void init(final Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_leaderboard_list, this);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children are neither saved nor restored on their own; the rows are rebuilt from the
        // profiles kept in SavedState.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setProfiles(savedState.profiles);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.profiles = CollectionUtils.map(getAllItems(), new CollectionUtils.IFunction<LeaderboardListItem, CommunityProfile>() {
            @Override
            public CommunityProfile apply(LeaderboardListItem input) {
                return input.getModel();
            }
        });
        return savedState;
    }

    public static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public List<CommunityProfile> profiles;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Profiles are read in the same order that writeToParcel writes them, right after the
            // parent's state.
            profiles = ParcelableUtils.readTypedListIntoArrayList(in, CommunityProfile.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            ParcelableUtils.writeTypedList(out, profiles);
        }

    }

}
