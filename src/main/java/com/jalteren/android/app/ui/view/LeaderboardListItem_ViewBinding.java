/*
 * Connects a LeaderboardListItem to its row layout by looking up the rank, name, score and avatar
 * views by ID and storing them in its fields. unbind clears those fields and can run only once.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public final class LeaderboardListItem_ViewBinding implements Unbinder {
    public LeaderboardListItem target;

    public LeaderboardListItem_ViewBinding(LeaderboardListItem target, View source) {
        this.target = target;

        // Each lookup throws if the ID is missing or the view has another type, and the message
        // names the field.
        target.rank = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rank'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", LeaderboardAvatar.class);
    }

    @Override
    public void unbind() {
        LeaderboardListItem target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rank = null;
        target.name = null;
        target.score = null;
        target.avatar = null;
    }
}
