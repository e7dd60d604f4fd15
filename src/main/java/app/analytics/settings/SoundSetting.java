/*
 * Setting named Sound whose value is computed once in the constructor from the remote sound flags,
 * after injection supplies the preferences.
 */
package app.analytics.settings;

import com.jalteren.sdk.utils.Flags;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;

import javax.inject.Inject;
import javax.inject.Named;

public class SoundSetting extends Setting {
    @Inject @Named("remote") public MapPreferences remoteConfig;

    public SoundSetting() {
        super("Sound");
        AppComponentHolder.INSTANCE.main().inject(this);

        setValue(computeMode());
    }

    /**
     * Flag 1 alone gives "voice", flag 2 alone gives "alerts", both give "all" and neither gives
     * "mute".
     */
    public final String computeMode() {
        final Flags soundFlags = remoteConfig.getSoundVoiceFlags();
        if (soundFlags.isOn(1)
                && soundFlags.isOn(2))   {
            return "all";
        } else if (soundFlags.isOn(1)) {
            return "voice";
        } else if (soundFlags.isOn(2)) {
            return "alerts";
        } else {
            return "mute";
        }
    }
}
