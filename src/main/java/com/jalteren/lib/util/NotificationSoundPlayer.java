package com.jalteren.lib.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class NotificationSoundPlayer {

    private SoundPool soundPool = null;
    private int soundId = 0;

    public void playAlertSound(final Context context, final int soundFileResourceId) {
        if (soundPool != null) {
            soundPool.release();
        }
        // create a new sound pool for this sound
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);

        // play the sound once it has finished loading
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool, final int sampleId,
                    final int status) {
                // grab current notification volume value
                final AudioManager audioManager =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                final float streamVolumeCurrent =
                        audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                // A failed load plays nothing.
                if (status == 0) { // indicating it loaded successfully
                    // Priority 1, no loop so it plays once, normal rate 1.
                    soundPool.play(soundId, streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1);
                }
            }

        });

        // begin loading
        soundId = soundPool.load(context, soundFileResourceId, 1);
    }

}
