/*
 * Holds at most one looping tone id. Each process() call, made every DELAY ms by the owner's loop,
 * restarts that tone for DELAY ms, so it sounds without gaps until stopLoop() clears it.
 */
package com.alvelix.testtimechooser.core;

import android.media.ToneGenerator;

public class ToneManager {

    public static final int DELAY = 5000;
    private ToneGenerator toneGenerator;
    /**
     * Null means no tone is looping.
     */
    private Integer loopTone = null;

    public ToneManager(ToneGenerator toneGenerator) {
        this.toneGenerator = toneGenerator;
    }

    public void process() {
        if(loopTone != null) {
            toneGenerator.startTone(loopTone, DELAY);
        }
    }

    public void startLoop(int loopTone) {
        this.loopTone = loopTone;
    }

    public void stopLoop() {
        this.loopTone = null;
    }
}
