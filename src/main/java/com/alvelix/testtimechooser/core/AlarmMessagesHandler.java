/*
 * Carries out alarm commands on the service's handler thread, and each command reads the alarm
 * rows whose isringing is 1. Starting picks the highest-priority mode, starts or replaces an
 * AlarmSoundManagerThread for it, opens AlarmActivity and arms a repeat broadcast 10 seconds
 * later. Stopping cancels each ringing alarm's pending broadcast, clears its ringing flag and ends
 * the sound thread. The snooze codes post a runnable to the sound thread, first starting the alarm
 * when no sound thread exists. soundManager is the only state carried from one message to the
 * next.
 */
package com.alvelix.testtimechooser.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;

import java.util.Calendar;

public class AlarmMessagesHandler extends Handler {

    /**
     * Codes read from AlarmControlService's EXTRA_MSG and switched on in handleMessage; 0 is also
     * the service's fallback when the intent or extra is missing.
     */
    public static final int MSG_START_ALARM       =  0;
    public static final int MSG_STOP_ALARM        =  1;
    public static final int MSG_START_SNOOZE      =  2;
    public static final int MSG_SNOOZES_FINISHED  =  3;


    private static final String TAG = "AlarmMessagesHandler";
    private Context context;
    /**
     * Null until an alarm starts, and set back to null when it stops.
     */
    private AlarmSoundManagerThread soundManager;
    private ContentResolver resolver;
    private AlarmManager alarmManager;

    public AlarmMessagesHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
        this.soundManager = null;
        this.resolver = context.getContentResolver();
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case MSG_START_ALARM:
                startAlarmIfRinging();
                break;
            case MSG_STOP_ALARM:
                stopAlarmIfRinging();
                break;
            case MSG_START_SNOOZE:
                // Without a sound thread, the alarm is started first; if nothing is ringing, the
                // thread stays null and the snooze request is dropped.
                if (soundManager != null) {
                    soundManager.post(soundManager.startSnoozeSoundRunnable);
                    }
                else {
                    startAlarmIfRinging();
                    if (soundManager != null) {
                        soundManager.post(soundManager.startSnoozeSoundRunnable);
                        }
                }
                break;
            case MSG_SNOOZES_FINISHED:
                if (soundManager != null){
                    soundManager.post(soundManager.startSnoozesFinishedRunnable);
                    }
                else {
                    startAlarmIfRinging();
                    if (soundManager != null){
                    soundManager.post(soundManager.startSnoozesFinishedRunnable);
                        }
                }
                break;
            }

    }

    /**
     * Arms a broadcast to AlarmBroadcastReceiver 10 seconds from now, carrying _id and prefId. The
     * request code is the id cast to int, and cancel plus FLAG_UPDATE_CURRENT replace any earlier
     * broadcast with that code. When it fires, the receiver marks the row ringing again and starts
     * the service, which repeats startAlarmIfRinging.
     */
    private void scheduleSecurityAlarmIn10Sec(long id, int mode) {

        Intent alarmService = new Intent(context, AlarmBroadcastReceiver.class);
        alarmService.putExtra("_id", id);
        alarmService.putExtra("prefId", mode);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, (int)id, alarmService,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calNow = Calendar.getInstance();

        alarmManager.cancel(alarmIntent);

        // Chooses the API by SDK level: set before KitKat, setExact from KitKat up to Marshmallow,
        // and setExactAndAllowWhileIdle from Marshmallow on, so the alarm also fires during Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        calNow.getTimeInMillis()+10000,
                        alarmIntent);
            } else {
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        calNow.getTimeInMillis()+10000,
                        alarmIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calNow.getTimeInMillis()+10000, alarmIntent);
        }

    }

    /**
     * When no row is ringing, it only closes the cursor.
     */
    private void startAlarmIfRinging() {

        String selection = "isringing=?";
        String selectionArgs[] = {"1"};
        Cursor cur = resolver.query(AlarmContract.Alarms.CONTENT_URI, null, selection,selectionArgs,null);
        boolean first = cur.moveToFirst();

        if(first) {

            int prefId;
            int _id;
            int mode = -1;
            int rowMode = -1;

            // Picks the highest-priority mode among the ringing rows. After the loop, _id and
            // rowMode hold the last row's values.
            do{

                rowMode = cur.getInt(cur.getColumnIndex("prefId"));

                _id = cur.getInt(cur.getColumnIndex("_id"));

                mode = getPriorMode(mode, rowMode);

            } while (cur.moveToNext());

            prefId = mode;

            // The chosen mode goes to AlarmPreferences before preferences are built for it, which
            // provide the snooze limit below.
            AlarmPreferences.setAlarmMode(prefId);
            AlarmPreferences alarmPreferences = new AlarmPreferences(context, prefId);

            // The sound thread is replaced only when the mode changes. A repeated start with the
            // same mode keeps the running sound and leaves snoozes_left as it is, so the counter
            // is reset only when a new thread starts.
            if(soundManager != null) {
                if (prefId != soundManager.getAlarmMode()) {
                    soundManager.stopWorking();
                    soundManager = new AlarmSoundManagerThread(context, prefId);
                    soundManager.start();
                    AlarmActivity.snoozes_left  = alarmPreferences.getSnoozesLimit();
                }
            }
            else {
                soundManager = new AlarmSoundManagerThread(context, prefId);
                soundManager.start();
                AlarmActivity.snoozes_left  = alarmPreferences.getSnoozesLimit();
            }


            AlarmActivity.active = true;

            Intent act = new Intent(context, AlarmActivity.class);
            act.putExtra("_id", _id);
            act.putExtra("prefId", prefId);
            // The two flags are separate bits, so adding them equals OR-ing them. NEW_TASK is
            // required to start an activity from a non-activity context, and SINGLE_TOP reuses an
            // AlarmActivity already on top.
            act.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(act);

            // Uses the last row's id and that row's own mode, not the chosen one. For example,
            // rows (id 5, mode 1) then (id 7, mode 2) give prefId 1 but schedule id 7 with mode 2.
            scheduleSecurityAlarmIn10Sec(_id,rowMode);

        }
        cur.close();
    }

    /**
     * Cancels every ringing row; the sound thread is stopped while handling the first row and
     * stays null for the rest.
     */
    private void stopAlarmIfRinging() {

        String selection = "isringing=?";
        String selectionArgs[] = {"1"};
        Cursor cur = resolver.query(AlarmContract.Alarms.CONTENT_URI, null, selection,selectionArgs,null);

        if(cur.moveToFirst()) {
            do {
                int id = cur.getInt(cur.getColumnIndex("_id"));
                cancelAlarm(id);
                if(soundManager != null) {
                    soundManager.stopWorking();
                    soundManager = null;
                }
            } while(cur.moveToNext());
        }

        cur.close();

    }

    // Mode priority, highest first: 1, 0, 3, 2
    private int getPriorMode(int mode, int rowMode) {

        // Returns rowMode when it outranks mode under the order 1, 0, 3, 2, and mode otherwise.
        // Starting from -1, the first known value always wins: rows 2, 0, 3 give 2, then 0, then
        // 0. Values outside 0–3 never replace mode, so rows with only unknown values leave -1.
        if ( rowMode != 1 &&
             (rowMode != 0 || mode == 1) &&
             (rowMode != 3 || (mode == 1 || mode == 0)) &&
             (rowMode != 2 || (mode == 1 || mode == 0 || mode == 3)))
            return  mode;
        else
            return rowMode;

    }

    /**
     * The cancel intent omits prefId, but extras play no part in PendingIntent matching, so it
     * matches the broadcast set by scheduleSecurityAlarmIn10Sec. Afterwards isringing is cleared,
     * and enabled becomes 0 only if dayOfWeek is all zeros. Any other mask, or the default 1111111
     * when the row is missing, keeps it at 1. Any exception is swallowed.
     */
    private void cancelAlarm(long id) {

        Intent alarmService= new Intent(context, AlarmBroadcastReceiver.class);
        alarmService.putExtra("_id", id);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int) id, alarmService,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);

        try {

            String weekmask = "1111111";
            String selection = "_id=?";
            String selectionArgs[] = { String.valueOf(id) };

            Cursor cur = resolver.query(AlarmContract.Alarms.CONTENT_URI, null, selection, selectionArgs, null);

            if(cur.moveToFirst()) {
                weekmask = cur.getString(cur.getColumnIndex("dayOfWeek"));
            }

            cur.close();

            int enabled = weekmask.equals("0000000") ? 0 : 1;

            ContentValues values = new ContentValues();
            values.put("enabled", enabled);
            values.put("isringing", 0);

            resolver.update(AlarmContract.Alarms.CONTENT_URI, values, selection, selectionArgs);

        }
        catch (Exception ignore) {
        }
    }

}
