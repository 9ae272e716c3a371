/*
 * Plays the alarm on its own looper thread. start() makes a handler on that looper and queues the
 * opening sound stage, a once-a-second volume loop and the tone repeat loop. Each sound stage
 * (easy wake-up, hard wake-up, snooze, snoozes-finished) is a runnable posted to that handler, and
 * MediaPlayer completion listeners post the next stage, so playback keeps cycling. The stages
 * share player, volumeRiser, toneGenerator and soundVolume, and each one first calls stopSound()
 * to release the previous player and riser. stopWorking() only clears a flag, and mainLoop then
 * tears the thread down on its next tick.
 */
package com.alvelix.testtimechooser.core;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;

import java.util.Random;

public class AlarmSoundManagerThread extends HandlerThread {

    /**
     * One of these is picked at random for each snoozes-finished play.
     */
    private static int[] snoozesFinishedSounds = new int[]{
            R.raw.snoozes_finished1
            , R.raw.snoozes_finished2
            , R.raw.snoozes_finished3
            , R.raw.snoozes_finished4
            , R.raw.snoozes_finished5
            , R.raw.snoozes_finished6
            , R.raw.snoozes_finished8
    };
    private static int[] hardSounds = new int[]{
            R.raw.irritating1,
            R.raw.irritating2,
            R.raw.irritating3,
            R.raw.irritating4,
            R.raw.irritating5,
            R.raw.irritating6,
            R.raw.irritating7,
            R.raw.irritating8,
            R.raw.irritating9
    };
    /**
     * Alternating off/on durations in ms, starting with a 0 ms wait; passed with repeat index -1,
     * so it plays once per call.
     */
    private static long[] vibroTemplate = new long[]{0, 100, 100, 200, 100, 250, 100, 300, 100, 350, 100, 400, 100, 500};
    /**
     * Period of mainLoop in ms.
     */
    private static final long DELAY = 1000;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private ToneGenerator toneGenerator;
    private ToneManager toneManager;
    private NotificationManager notificationManager;
    private Handler postSoundHandler;
    private MediaPlayer player;
    private AlarmPreferences prefs;
    private VolumeRiserThread volumeRiser;
    private Context context;
    /**
     * Volatile because stopWorking() can be called from any thread while mainLoop reads the flag
     * on the handler thread.
     */
    private volatile boolean working;
    private int alarmMode;
    /**
     * STREAM_MUSIC level that mainLoop keeps restoring; starts at the stream maximum and changes
     * only through setVolume tasks.
     */
    private int soundVolume;

    /**
     * alarmMode picks which AlarmPreferences set is read; the ToneGenerator plays on STREAM_MUSIC
     * at full volume and is shared with ToneManager.
     */
    public AlarmSoundManagerThread(Context context, int alarmMode) {
        super("Sound handler thread");
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = new AlarmPreferences(context, alarmMode);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneManager = new ToneManager(toneGenerator);
        soundVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        working = true;
        this.alarmMode = alarmMode;
    }

    @Override
    public synchronized void start() {
        super.start();
        postSoundHandler = new Handler(getLooper());
        post(startAlarmSoundRunnable);
        post(mainLoop);
        post(toneManagerLoop);
    }

    /**
     * Silently ignores the task when there is no handler, that is before start() or after mainLoop
     * has shut the thread down.
     */
    public void post(Runnable task) {
        if(postSoundHandler != null) {
            postSoundHandler.post(task);
        }
    }

    public void postDelayed(Runnable task, long millis) {
        if(postSoundHandler != null) {
            postSoundHandler.postDelayed(task, millis);
        }
    }

    /**
     * True only when the ringer is silent and, on Android N or later, the app lacks notification
     * policy access; it is always false below N. Callers then leave the ringer mode alone and add
     * a looping tone instead.
     */
    public boolean isForcedSilentMode() {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return !notificationManager.isNotificationPolicyAccessGranted();
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * First stage. setVolume only queues its change, so both changes run after this runnable, in
     * order, leaving the easy level. With the wrong box on, a 2000 ms pip plays and the easy sound
     * starts after getWrongBoxTime() ms.
     */
    private Runnable startAlarmSoundRunnable = new Runnable() {
        @Override
        public void run() {
            stopSound();
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            if(prefs.isEasyWakeUpEnabled()){
                stopSound();
                setVolume(prefs.getEasyWakeUpSoundLevel());
                if(prefs.isWrongBoxEnabled()){
                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 2000);
                    postDelayed(startEasySoundRunnable, prefs.getWrongBoxTime());
                }
                else{
                    post(startEasySoundRunnable);
                }
            }
            else{
                post(startHardSoundRunnable);
            }
        }
    };

    /**
     * Hard stage at maximum volume: optional vibration, a 1000 ms tone, then a randomly chosen
     * hard sound. Its completion listener posts this stage again, so the hard sound repeats with a
     * new random pick each time.
     */
    private Runnable startHardSoundRunnable = new Runnable() {
        @Override
        public void run() {
            stopSound();
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            if(prefs.isVibroEnabled()) {
                vibrator.vibrate(vibroTemplate, -1);
            }
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SSL, 1000);
            player = getHardWakeUpPlayer();
            player.start();

            if (isForcedSilentMode()){
                toneManager.startLoop(ToneGenerator.TONE_CDMA_HIGH_PBX_S_X4);
            }
        }
    };

    /**
     * Clears any tone loop left by the previous stage. Volume is not set here; getEasyWakeUpPlayer
     * may start a riser.
     */
    private Runnable startEasySoundRunnable = new Runnable() {
        @Override
        public void run() {
            stopSound();
            toneManager.stopLoop();
            player = getEasyWakeUpPlayer();
            player.start();

            if (isForcedSilentMode()){
                toneManager.startLoop(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE);
            }
        }
    };

    /**
     * Public so it can be posted from outside via post(). Pending easy or hard starts are removed
     * so that one already scheduled cannot play during the snooze. The stream is set directly, not
     * through setVolume, so soundVolume is unchanged and mainLoop may restore it within a second.
     * The next stage starts after getSnoozeDelay() ms.
     */
    public Runnable startSnoozeSoundRunnable = new Runnable() {
        @Override
        public void run() {
            stopSound();
            toneManager.stopLoop();
            if(postSoundHandler != null) {
                postSoundHandler.removeCallbacks(startEasySoundRunnable);
                postSoundHandler.removeCallbacks(startHardSoundRunnable);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            if(prefs.isSnoozeSoundEnabled()) {
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SSL, 1000);
            }
            if(prefs.isEasyWakeUpEnabled()) {
                postDelayed(startEasySoundRunnable, prefs.getSnoozeDelay());
            }
            else {
                postDelayed(startHardSoundRunnable, prefs.getSnoozeDelay());
            }
        }
    };

    /**
     * Plays a random snoozes-finished sound at maximum volume; its completion listener then moves
     * to the hard or easy stage.
     */
    public Runnable startSnoozesFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            stopSound();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            if(prefs.isVibroEnabled()) {
                vibrator.vibrate(vibroTemplate, -1);
            }
            player = getSnoozesFinishedPlayer();
            player.start();
        }
    };

    /**
     * Escalates to the hard stage when hard wake-up is enabled; otherwise replays the easy sound.
     */
    private MediaPlayer.OnCompletionListener onEasySoundCompletedListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if(prefs.isHardWakeUpEnabled()) {
                post(startHardSoundRunnable);
            }
            else {
                post(startEasySoundRunnable);
            }
        }
    };

    private MediaPlayer.OnCompletionListener onHardSoundCompletedListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            post(startHardSoundRunnable);
        }
    };

    private MediaPlayer.OnCompletionListener onSnoozesFinSndCompletedListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if(prefs.isHardWakeUpEnabled()) {
                post(startHardSoundRunnable);
            }
            else {
                post(startEasySoundRunnable);
            }
        }
    };

    /**
     * Skipped only when a riser exists and has finished. Otherwise it forces the ringer to normal,
     * unless silent mode is forced, and puts STREAM_MUSIC back to soundVolume.
     */
    private Runnable mainLoop = new Runnable() {
        @Override
        public void run() {
            if((volumeRiser != null && volumeRiser.isWorking()) || volumeRiser == null) {
                if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && !isForcedSilentMode()) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(vol != soundVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundVolume, 0);
                }
            }

            // Reschedules itself every DELAY ms while working, so the volume is re-checked once a
            // second.
            if(postSoundHandler != null && isWorking()) {
                postSoundHandler.postDelayed(mainLoop, DELAY);
            }

            // Shutdown: queued stages and loops are dropped, sound and tone generator released and
            // the looper quit. The handler is nulled so later post() calls do nothing.
            if(!isWorking()) {
                postSoundHandler.removeCallbacksAndMessages(null);
                stopSound();
                toneGenerator.release();
                quit();
                postSoundHandler = null;
            }
        }
    };

    /**
     * Every ToneManager.DELAY ms it lets ToneManager restart its looping tone; it keeps
     * rescheduling until the queue is cleared at shutdown.
     */
    private Runnable toneManagerLoop = new Runnable() {
        @Override
        public void run() {
            toneManager.process();
            postDelayed(toneManagerLoop, ToneManager.DELAY);
        }
    };

    /**
     * Any old riser is stopped before a new one starts, so two threads never step the volume. If
     * MediaPlayer.create returns null for the custom URI, the bundled alarm_sound is used.
     */
    protected MediaPlayer getEasyWakeUpPlayer(){
        stopSound();
        if(prefs.isEasyWakeUpSoundRising()){
            if(volumeRiser != null){
                volumeRiser.stopWorking();
            }
            volumeRiser = new VolumeRiserThread(audioManager, this, prefs.getEasyWakeUpSoundLevel());
            volumeRiser.start();
        }

        MediaPlayer player = null;
        if(prefs.isEasyWakeCustomSoundEnabled()) {
            player = MediaPlayer.create(context, Uri.parse(prefs.getEasyWakeSound()));
        }
        if(player == null) {
            player = MediaPlayer.create(context, R.raw.alarm_sound);
        }
        player.setOnCompletionListener(onEasySoundCompletedListener);
        return player;
    }

    /**
     * Seeded from the current time; returns a new player that the caller stores in the player
     * field.
     */
    private MediaPlayer getHardWakeUpPlayer(){
        stopSound();
        Random rnd = new Random(System.currentTimeMillis());
        MediaPlayer player = MediaPlayer.create(context, hardSounds[rnd.nextInt(hardSounds.length)]);
        player.setOnCompletionListener(onHardSoundCompletedListener);
        return player;
    }

    /**
     * Unlike the other factories, it also stores the new player in the field itself.
     */
    private MediaPlayer getSnoozesFinishedPlayer(){
        stopSound();
        Random rnd = new Random(System.currentTimeMillis());
        player = MediaPlayer.create(context, snoozesFinishedSounds[rnd.nextInt(snoozesFinishedSounds.length)]);
        player.setOnCompletionListener(onSnoozesFinSndCompletedListener);
        return player;
    }

    /**
     * Every stage calls this before making a new player, so only one player and one riser are
     * active at a time.
     */
    private void stopSound(){
        toneGenerator.stopTone();
        if(volumeRiser != null){
            volumeRiser.stopWorking();
        }
        if(player != null){
            player.release();
        }
    }

    /**
     * Takes effect at the next mainLoop tick, up to DELAY ms later.
     */
    public void stopWorking() {
        working = false;
    }

    /**
     * Queued on the handler, not applied at once; updating soundVolume together with the stream
     * makes mainLoop keep this new level.
     */
    private void setVolume(final int soundLevel) {
        if(postSoundHandler != null) {
            postSoundHandler.post(new Runnable() {
                @Override
                public void run() {
                    soundVolume = soundLevel;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundLevel, 0);
                }
            });
        }
    }

    public int getAlarmMode(){
        return alarmMode;
    }

    public boolean isWorking(){
        return working;
    }
}
