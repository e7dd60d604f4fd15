/*
 * Connects the about screen's fields and link handlers to the views of its inflated layout, after
 * the base binding has run. The constructor looks up each required view by id and stores it on the
 * screen. It gives every link view a debounced listener that calls the screen's handler, and keeps
 * each link view so unbind can detach it later. Unbind clears all of this and can run only once
 * per binding.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.jalteren.android.app.ui.preferences.PreferenceContainer;

import jalteren.android.ui.R;

public class PreferenceScreenAbout_ViewBinding
        extends AppDialogFragment_ViewBinding {
    /**
     * Non-null from construction until unbind, which uses the null as its already-cleared marker.
     */
    public PreferenceScreenAbout target;

    public View googleTermsView;

    public View googlePrivacyPolicyView;

    public View privacyView;

    public View termsView;

    public View websiteView;

    public View zentatecLegalNoticesView;

    public PreferenceScreenAbout_ViewBinding(
            final PreferenceScreenAbout target,
            final View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws an exception naming the quoted field when the id is absent, and the
        // typed lookups also throw when the view has another class. A layout change that drops or
        // retypes one of these views therefore fails here, at creation, not later.
        target.aboutLogoImage = Utils.findRequiredViewAsType(source,
                R.id.about_logo,
                "field 'aboutLogoImage'",
                ImageView.class);
        target.preferenceContainer = Utils.findRequiredViewAsType(source,
                R.id.preference_container,
                "field 'preferenceContainer'",
                PreferenceContainer.class);
        target.supportIdText = Utils.findRequiredViewAsType(source,
                R.id.support_id,
                "field 'supportIdText'",
                TextView.class);
        target.supportIdCopy = Utils.findRequiredView(source,
                R.id.support_id_copy,
                "field 'supportIdCopy'");
        target.copyrightText = Utils.findRequiredViewAsType(source,
                R.id.copyright_text,
                "field 'copyrightText'",
                TextView.class);
        // The local is reused for every link view, and each view is copied to its own field before
        // the listener goes on, since unbind needs that view to detach the listener.
        view = Utils.findRequiredView(source,
                R.id.about_link_google_terms,
                "method 'onGoogleTermsClick'");
        googleTermsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls go straight to the screen's public handler, so renaming or removing a
                // handler there must be mirrored here.
                target.onGoogleTermsClick();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.about_link_google_privacy_policy,
                "method 'onGooglePrivacyPolicyClick'");
        googlePrivacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGooglePrivacyPolicyClick();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.about_link_privacy,
                "method 'onPrivacyClick'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrivacyClick();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.about_link_jalteren_terms,
                "method 'onTermsClick'");
        termsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.about_link_website, "method 'onWebsiteClick'");
        websiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWebsiteClick();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.about_link_zentatec_legal_notices,
                "method 'onZentatecLegalNoticesClick'");
        zentatecLegalNoticesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onZentatecLegalNoticesClick();
            }
        });
    }

    @Override
    public void unbind() {
        PreferenceScreenAbout target = this.target;
        // A second unbind throws instead of running again on fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated call hits the check above even if a later step
        // throws.
        this.target = null;

        target.aboutLogoImage = null;
        target.preferenceContainer = null;
        target.supportIdText = null;
        target.supportIdCopy = null;
        target.copyrightText = null;

        // Detaching the listeners means the old views no longer reach the screen through them.
        googleTermsView.setOnClickListener(null);
        googleTermsView = null;
        googlePrivacyPolicyView.setOnClickListener(null);
        googlePrivacyPolicyView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        termsView.setOnClickListener(null);
        termsView = null;
        websiteView.setOnClickListener(null);
        websiteView = null;
        zentatecLegalNoticesView.setOnClickListener(null);
        zentatecLegalNoticesView = null;

        // The base binding is released last, after this class's own fields.
        super.unbind();
    }
}
