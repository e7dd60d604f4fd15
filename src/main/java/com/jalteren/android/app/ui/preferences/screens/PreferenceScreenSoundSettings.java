/*
 * Sound settings screen that reacts to preference events from the event bus. onAttach attaches an
 * AlertSoundFragment to the activity. The subscriber later looks that fragment up by context to
 * play a sample sound when the app-volume preference is chosen. When the voice setting is chosen,
 * it posts a RouteSettings carrying a fresh SoundSetting instead.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.model.RouteSettings;
import app.analytics.settings.SoundSetting;
import app.sound.AlertSoundFragment;
import app.ui.settings.SearchQueryEvent;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

public class PreferenceScreenSoundSettings extends PreferenceScreen {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching here means the sound fragment is already on the activity when findFor looks
        // for it during a preference event.
        AlertSoundFragment.attachTo(getActivity());
    }

  @Override public int getLayoutId() { return R.layout.view_preference_screen_sound_settings; }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) toolbar.setTitle(R.string.preference_sound);
    }


    @Subscribe
    public void onPreferenceChangedEvent(SearchQueryEvent sqe){
        // Queries other than these two are ignored. A null query would throw, as switching on a
        // null String does.
        switch (sqe.getQuery()){
            case "preference_sound_voice_setting":{
                SoundSetting enrouteRouteSetting = new SoundSetting();
                eventBus.post(new RouteSettings(enrouteRouteSetting));
            } break;
            case "preference_sound_app_volume":{
                AlertSoundFragment alertSoundDialogFragment = AlertSoundFragment.findFor(getContext());
                // If no sound fragment is found, or the sound is not loaded yet, the handler ends
                // without playing anything.
                if(alertSoundDialogFragment!=null)
                    try {
                        alertSoundDialogFragment.playPredrive();
                    } catch (AlertSoundFragment.SoundNotLoadedException e) {
                        // sound not ready yet, nothing to play
                    }
            } break;
        }
    }

}
