/*
 * Settings screen for spot collecting that notices whether the remote spots-tracking flag changed
 * while it was shown. onCreate injects the remote MapPreferences and saves the current flag into
 * the fragment's arguments. onDestroyView compares that saved value with the current one and, if
 * they differ, marks the App's preferences as changed.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.jalteren.android.app.App;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

public class PreferenceScreenNavigationSettings extends PreferenceScreen {

    public static final String spotsCollectingKey = FRAGMENT_TAG + "_" +"spots_collecting";

    @Inject @Named("remote") public MapPreferences remotePreferences;
    @BindView(R.id.switch_spots_collecting_preference) public PreferenceSwitch spotsCollectingSwitch;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.INSTANCE.main().inject(this);
        // Injection must come first, and the fragment must have an arguments Bundle, since
        // getArguments() is written to directly.
        getArguments().putBoolean(spotsCollectingKey,remotePreferences.isSpotsTrackingEnabled());
    }

    @Override public void onDestroyView() {
       // Only a net change sets the flag. Turning tracking on and back off before leaving leaves
       // it untouched.
       if(getArguments().getBoolean(spotsCollectingKey) != remotePreferences.isSpotsTrackingEnabled()){
            ((App)getActivity().getApplication()).setPreferencesChanged(true);
        }
        super.onDestroyView();
    }

    @Override public int getLayoutId() { return R.layout.view_preference_screen_navigation_settings; }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) toolbar.setTitle(R.string.preference_navigation);
    }

}
