package com.alvelix.testtimechooser.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.alvelix.testtimechooser.model.AlarmContract;

import java.util.Calendar;

/**
 * Puts every enabled alarm that is not ringing into AlarmManager at its next occurrence and
 * cancels the disabled ones; it runs again whenever the alarms table changes.
 */
public class BootService extends Service {

    private ContentObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleAlarms();
            }
        };
        getContentResolver().registerContentObserver(AlarmContract.Alarms.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleAlarms();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Cursor cur = getContentResolver().query(AlarmContract.Alarms.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            long id = cur.getLong(cur.getColumnIndex("_id"));
            // The same intent and request code as AlarmMessagesHandler uses, so each id has one
            // PendingIntent that either side may replace or cancel.
            Intent alarmService = new Intent(this, AlarmBroadcastReceiver.class);
            alarmService.putExtra("_id", id);
            alarmService.putExtra("prefId", cur.getInt(cur.getColumnIndex("prefId")));
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) id, alarmService,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (cur.getInt(cur.getColumnIndex("isringing")) == 1) {
                // A ringing alarm's re-broadcast is owned by AlarmMessagesHandler.
                continue;
            }
            if (cur.getInt(cur.getColumnIndex("enabled")) != 1) {
                alarmManager.cancel(alarmIntent);
                continue;
            }
            long when = nextOccurrence(cur.getLong(cur.getColumnIndex("time")),
                    cur.getString(cur.getColumnIndex("dayOfWeek")), System.currentTimeMillis());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, alarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, alarmIntent);
            }
        }
        cur.close();
    }

    /**
     * The first moment after now at the stored hour and minute, second 0, on a day the mask allows.
     * Mask index i stands for Calendar.DAY_OF_WEEK i + 1; "0000000" allows every day, once.
     */
    static long nextOccurrence(long time, String mask, long now) {
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(time);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, stored.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, stored.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        boolean oneTime = mask.equals("0000000");
        while (next.getTimeInMillis() <= now
                || !(oneTime || mask.charAt(next.get(Calendar.DAY_OF_WEEK) - 1) == '1')) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }
}
