/*
 * Connects LeaderboardFrueFragment's annotated fields and its done-button handler to views in an
 * inflated layout. The constructor looks up each id in source, failing if a required view is
 * absent, and wires done_btn to onDoneClicked. unbind() reverses this once, clearing fields and
 * the listener before the superclass binding clears its own.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;

import jalteren.android.ui.R;

public class LeaderboardFrueFragment_ViewBinding extends AppDialogFragment_ViewBinding {

    /**
     * Set only between construction and unbind(); null afterward marks the binding as cleared.
     */
    public LeaderboardFrueFragment target;

    public View doneButton;

    public LeaderboardFrueFragment_ViewBinding(final LeaderboardFrueFragment target, final View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws when the id is not in source; the quoted text names the field in
        // that error.
        target.profileContainer = Utils.findRequiredView(source, R.id.profile, "field 'profileContainer'");
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", LeaderboardAvatar.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.name, "field 'profileName'", TextView.class);
        target.community = Utils.findRequiredViewAsType(source, R.id.community, "field 'community'", TextView.class);

        doneButton = Utils.findRequiredView(source, R.id.done_btn, "method 'onDoneClicked'");
        doneButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final LeaderboardFrueFragment target = this.target;
        // A second unbind() fails loudly instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.profileContainer = null;
        target.avatar = null;
        target.profileName = null;
        target.community = null;

        // Removing the listener drops the button's reference to the inner class, which holds
        // target.
        doneButton.setOnClickListener(null);
        doneButton = null;

        super.unbind();
    }
}
