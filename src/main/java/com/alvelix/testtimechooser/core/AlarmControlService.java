/*
 * Foreground service that drives a ringing alarm. It runs an AlarmMessagesHandler on its own
 * HandlerThread and forwards each start command's EXTRA_MSG code to it. It also watches the alarms
 * content URI, and on every change it checks for rows with isringing=1. When none remain, it
 * removes the notification, unregisters the observer, quits the thread and stops itself. onCreate
 * must run before any command, because it creates the handler, resolver and observer that the
 * other methods use.
 */
package com.alvelix.testtimechooser.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;

public class AlarmControlService extends Service {

    public static final String EXTRA_MSG = "EXTRA_MSG";

    private AlarmMessagesHandler handler;
    private ContentObserver observer;
    private ContentResolver resolver;
    private HandlerThread thread;

    /**
     * Id of the foreground notification; stopForeground(true) in teardown removes it.
     */
    private static final int NOTIFICATION = 9228432;

    /**
     * Built with the message handler, so onChange and its ringing check run on the handler thread
     * rather than the main thread.
     */
    private class AlarmContentObserver extends ContentObserver {

        public AlarmContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            cancelServiceIfNotRinging();
        }
    }

    @Override
    public void onCreate() {

        // Goes foreground before anything else, showing the alarm_ringing notification.
        startForeground(NOTIFICATION, getNotification());

        thread = new HandlerThread("AlarmMessagesHandlerThread");
        thread.start();
        this.handler = new AlarmMessagesHandler(this, thread.getLooper());

        this.observer = new AlarmContentObserver(handler);
        this.resolver = getContentResolver();
        // true makes changes to URIs below the alarms URI trigger the observer as well.
        resolver.registerContentObserver(AlarmContract.Alarms.CONTENT_URI, true, observer);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent. A missing intent or extra falls back to message
        // MSG_START_ALARM.
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        int message = (extras != null) ? extras.getInt(EXTRA_MSG) : AlarmMessagesHandler.MSG_START_ALARM;

        Log.i(this.getClass().getSimpleName(), "Received message  " + message);

        // If no row rings, teardown quits the thread here, so the message below is not delivered
        // and the release runnable falls back to running at once.
        cancelServiceIfNotRinging();

        handler.sendMessage(Message.obtain(handler, message));

        // The receiver's wake lock is released once the command has run on the handler thread, or
        // at once when the service has already stopped. A sticky restart carries none.
        Runnable release = new Runnable() {
            @Override
            public void run() {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        };
        if (intent != null && !handler.post(release)) {
            release.run();
        }

        // START_STICKY has the system recreate the service after it is killed, with a null intent,
        // which takes the MSG_START_ALARM fallback above.
        return START_STICKY;
    }

    @Override
    public void onDestroy()  {
        doDestroyStuff();
    }

    /**
     * Shared by onDestroy and by cancelServiceIfNotRinging, which calls it before stopSelf.
     */
    private void doDestroyStuff() {
        stopForeground(true);
        resolver.unregisterContentObserver(observer);
        thread.quit();
    }

    private Notification getNotification() {

        CharSequence text = getText(R.string.alarm_ringing);

        Intent act = new Intent(this, AlarmActivity.class);
        // Tapping the notification opens AlarmActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, act, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.alarm_ringing)
                        .setContentTitle(text);

        mBuilder.setContentIntent(contentIntent);

        return mBuilder.build();
    }

    /**
     * Any row with isringing=1 keeps the service alive; an empty result tears it down and stops
     * it. The cursor is closed in both cases.
     */
    private void cancelServiceIfNotRinging() {

        String selection = "isringing=?";
        String selectionArgs[] = {"1"};
                Cursor cur = resolver.query(AlarmContract.Alarms.CONTENT_URI, null, selection,selectionArgs,null);
        if(!(cur.moveToFirst())) {
            doDestroyStuff();
            stopSelf();
        }

        cur.close();

    }

}
