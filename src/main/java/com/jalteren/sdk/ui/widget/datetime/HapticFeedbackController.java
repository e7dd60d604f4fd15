package com.jalteren.sdk.ui.widget.datetime;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * Short vibrations for picker ticks, only while the system's haptic feedback setting is on and at
 * most one per {@link #VIBRATE_DELAY_MS}. Start it when the picker shows and stop it when hidden.
 */
public class HapticFeedbackController {

    private static final int VIBRATE_DELAY_MS = 125;
    private static final int VIBRATE_LENGTH_MS = 5;

    public final Context context;
    public final ContentObserver settingObserver;
    public Vibrator vibrator;
    public boolean enabled;
    public long lastVibrate;

    public HapticFeedbackController(Context context) {
        this.context = context;
        this.settingObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                enabled = isTouchFeedbackEnabled();
            }
        };
    }

    private boolean isTouchFeedbackEnabled() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    public void start() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        enabled = isTouchFeedbackEnabled();
        Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(uri, false, settingObserver);
    }

    public void stop() {
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(settingObserver);
    }

    public void tryVibrate() {
        if (vibrator != null && enabled) {
            long now = SystemClock.uptimeMillis();
            if (now - lastVibrate >= VIBRATE_DELAY_MS) {
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                lastVibrate = now;
            }
        }
    }
}
