package com.jalteren.android.app.ui.preferences.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.App;
import com.jalteren.android.app.ui.preferences.PreferenceContainer;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ui.CopyOnClickListener;
import com.jalteren.sdk.ui.chrometabs.ChromeTabsHelper;

import app.ui.settings.MapPreferences;

import jalteren.android.ui.R;

import java.util.Calendar;

/**
 * The screen of application info options.
 */
public class PreferenceScreenAbout extends PreferenceScreen {

    @BindView(R.id.about_logo) public ImageView aboutLogoImage;
    @BindView(R.id.preference_container) public PreferenceContainer preferenceContainer;
    @BindView(R.id.support_id) public TextView supportIdText;
    @BindView(R.id.support_id_copy) public View supportIdCopy;
    @BindView(R.id.copyright_text) public TextView copyrightText;

    public ICancellable pendingCancellable;
    public ChromeTabsHelper chromeTabsHelper;

    /**
     * The fallback, when the helper uses it, launches any activity that handles ACTION_VIEW for
     * the parsed URL.
     */
    public final void openLink(String url) {
        ChromeTabsHelper.openUrl(getActivity(), url, new ChromeTabsHelper.Fallback() {
            @Override
            public void openUrl(final String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chromeTabsHelper.unbind();

        if (pendingCancellable != null) {
            pendingCancellable.cancel();
            pendingCancellable = null;
        }
    }

    @OnClick(R.id.about_link_google_privacy_policy)
    public void onGooglePrivacyPolicyClick() {
        openLink(getString(R.string.preference_url_google_privacy_policy));
    }

    @OnClick(R.id.about_link_google_terms)
    public void onGoogleTermsClick() {
        openLink(getString(R.string.preference_url_google_terms_conditions));
    }

    @OnClick(R.id.about_link_privacy)
    public void onPrivacyClick() {
        openLink(getString(R.string.preference_url_privacy_policy));
    }

    @OnClick(R.id.about_link_zentatec_legal_notices)
    public void onZentatecLegalNoticesClick() {
        openLink(getString(R.string.preference_url_zentatec_legal_notices));
    }

    @OnClick(R.id.about_link_jalteren_terms)
    public void onTermsClick() {
        openLink(getString(R.string.preference_url_terms_of_use));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (toolbar != null) {
            toolbar.setTitle(R.string.preference_about);
        }

        String appVersion = App.getVersionName(getActivity());
        int appBuildNumber = App.getVersionCode(getActivity());
        String year = Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR)).toString();

        String format = getResources().getString(R.string.about_copyright_info);
        // Version name and build number are merged into the first format argument, e.g. name 4.2
        // with code 120 gives "4.2 (120)", and the current year is the second.
        copyrightText.setText(String.format(format, appVersion + " (" + appBuildNumber + ")", year));

        supportIdText.setText(JalterenCore.getSupportId());
        // The text is captured once here, so the copied value is the support id as shown at view
        // creation; the label and the copy icon share this one listener.
        CopyOnClickListener copyOnClickListener = new CopyOnClickListener(getActivity(),
                supportIdText.getText().toString(),
                getString(R.string.about_copied_to_clipboard));
        supportIdText.setOnClickListener(copyOnClickListener);
        supportIdCopy.setOnClickListener(copyOnClickListener);

        aboutLogoImage.setOnClickListener(new ClickCountListener() {
            @Override
            public void performAction() {
                // The deep link names the developer options screen class and the container's
                // adapter decides how to open it; that adapter exists only after the container's
                // injection at inflation.
                MapPreferences.DeepLink deeplink = new MapPreferences.DeepLink(getResources().getString(R.string.preference_dev_options),
                        "screen",
                        PreferenceScreenDeveloperOptions.class.getName());
                preferenceContainer.getAdapter().handleAction(getActivity(), deeplink);
                dismiss();
            }
        });

        chromeTabsHelper = new ChromeTabsHelper(getActivity());
        chromeTabsHelper.bind();
    }

    @OnClick(R.id.about_link_website)
    public void onWebsiteClick() {
        openLink(getString(R.string.preference_url_home_page));
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id the binding class looks up, or binding fails when the
        // view is created.
        return R.layout.view_preference_screen_about;
    }

    /**
     * Counts taps and calls performAction on the fifth tap within one second of the first tap of a
     * series.
     */
    public static class ClickCountListener implements View.OnClickListener {
        public long lastClickTime;
        public int clickCount;

        @Override
        public final void onClick(View v) {
            // The window runs from the series' first tap, not the previous tap: taps at 0, 200,
            // 400, 600 and 1100 ms reset at 1100 and start a new series.
            if ((SystemClock.elapsedRealtime() - lastClickTime) > 1000) {
                clickCount = 0;
            }
            if (clickCount == 0) {
                lastClickTime = SystemClock.elapsedRealtime();
            }

            clickCount++;

            if (clickCount >= 5) {
                // Zeroing the start time makes the next tap's gap exceed a second on the
                // boot-based clock, so the count resets and a sixth tap does not fire again.
                lastClickTime = 0;
                performAction();
            }
        }

        /**
         * Called once five clicks happened within a second; does nothing by default.
         */
        public void performAction() {
        }
    }
}
