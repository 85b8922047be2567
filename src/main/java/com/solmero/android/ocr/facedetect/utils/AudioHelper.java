/*
 * Temporarily sets the music stream volume to a configured percentage of its maximum and later
 * puts the earlier level back. raiseVolume stores the current level before changing it and
 * restoreVolume writes that stored level, so raise must come first; both do nothing unless the
 * enable flag resource is true, and the flag is read on each call.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.solmero.android.ocr.facedetect.R;

public class AudioHelper {
    private Context context;
    private AudioManager audioManager;
    private int savedVolume;
    public AudioHelper(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void raiseVolume() {
        if (isAdjustEnabled()) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Flag 0 changes the volume without showing the system volume UI or playing a sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getTargetVolume(), 0);
        }
    }

    public void restoreVolume() {
        if (isAdjustEnabled()) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    private int getTargetVolume() {
        int targetVolume = 0;
        int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        try {
            int rate = context.getResources().getInteger(R.integer.drface_adjust_audio_volume_rate);
            if (rate < 0) {
                targetVolume = 0;
            } else if (rate > 100) {
                targetVolume = streamMax;
            } else {
                // Rates below 0 give silence and above 100 the maximum; rate 60 with a maximum of
                // 15 gives 0.6*15 = 9, with fractions truncated. If the rate resource is missing
                // the target stays 0.
                targetVolume = (int) ((((float) rate) / 100) * streamMax);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return targetVolume;
    }

    private boolean isAdjustEnabled() {
        boolean enabled = false;
        try {
            enabled = context.getResources().getBoolean(R.bool.drface_enable_adjust_audio_volume);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }
}
