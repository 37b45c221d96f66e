/*
 * Reads the ringer mode and the music stream volume from the audio service in collect, and
 * populate then writes them under their profile keys. The fields persist between calls, so
 * populate reports whatever the last successful collect stored, or null if there has been none.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.Context;
import android.media.AudioManager;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The audio settings: the ringer mode and the music volume.
 */
public class AudioCollector extends BaseCollector {
    private String ringerMode;
    private String musicVolume;

    public AudioCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_AUDIO;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        AudioManager manager = (AudioManager) input.getContext().context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, both fields keep their earlier values, which are null on a
        // first run.
        if (manager == null) {
            return;
        }
        // The ringer mode is stored as its integer constant in text; for example,
        // AudioManager.RINGER_MODE_NORMAL is 2, giving "2".
        ringerMode = String.valueOf(manager.getRingerMode());
        // This is the volume index of the music stream, not a percentage; its upper limit depends
        // on the device.
        musicVolume = String.valueOf(manager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            // A null results map is ignored.
            return;
        }
        results.put(ProfileKey.RINGER_MODE.getKey(), ringerMode);
        results.put(ProfileKey.MUSIC_VOLUME.getKey(), musicVolume);
    }
}
