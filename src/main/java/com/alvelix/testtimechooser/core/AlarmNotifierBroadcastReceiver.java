/*
 * Wakes the device and opens NotifyAlarmActivity when its broadcast arrives. A full wake lock with
 * ACQUIRE_CAUSES_WAKEUP turns the screen on while the launch is requested. The lock is released as
 * soon as startActivity returns.
 */
package com.alvelix.testtimechooser.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.alvelix.testtimechooser.view.notifyalarm.NotifyAlarmActivity;

public class AlarmNotifierBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmNotifierBroadcastReceiver";

    @SuppressLint("Wakelock")
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
        wl.acquire();
        Log.d(TAG, "Broadcast started");
        Intent act = new Intent(context, NotifyAlarmActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        act.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(act);
        wl.release();
    }
}
