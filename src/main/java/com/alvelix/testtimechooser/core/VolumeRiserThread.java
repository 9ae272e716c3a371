/*
 * Raises STREAM_MUSIC from 0 to a target level on its own thread, one step every RISING_TIME /
 * target ms, so the whole rise takes about 15 s for any target. For example, a target of 5 gives a
 * step every 3000 ms. stopWorking() sets the volatile flag that is checked before each step, so
 * the loop ends after at most one more sleep.
 */
package com.alvelix.testtimechooser.core;

import android.media.AudioManager;

public class VolumeRiserThread extends Thread{

    private static final long RISING_TIME = 15000;
    private AudioManager audio;
    private AlarmSoundManagerThread manager;
    private int endSound = 15;
    private volatile boolean end = false;

    public VolumeRiserThread(AudioManager audio, AlarmSoundManagerThread manager, int endSound) {
        this.audio = audio;
        this.manager = manager;
        // A target of 0 becomes 1, so the division in run() never divides by zero and the loop can
        // end.
        this.endSound = endSound == 0 ? 1 : endSound;
    }

    public void run() {
        super.run();
        long delay = RISING_TIME / endSound;
        int volume = 0;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The ringer is switched to normal unless silent mode is forced.
        if(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && !manager.isForcedSilentMode()) {
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        while(!end && volume  != endSound){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ++volume;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // Also set when the target is reached, so isWorking() turns false and the manager's
        // mainLoop stops enforcing volume.
        end = true;
    }

    public void stopWorking() {
        end = true;
    }

    public boolean isWorking() {
        return !end;
    }
}
