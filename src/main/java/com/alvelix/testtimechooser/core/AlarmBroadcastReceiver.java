/*
 * Handles the alarm broadcast. When the intent carries a nonzero _id, it marks that alarm row as
 * ringing in the alarms content provider. Then it starts AlarmControlService under a wake lock so
 * the service can act on the ringing rows.
 */
package com.alvelix.testtimechooser.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.alvelix.testtimechooser.model.AlarmContract;

public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "AlarmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Broadcast started");

        // An intent without _id yields 0, which skips the update, but the service is still
        // started.
        long alarmId = intent.getLongExtra("_id",0);
        intent.getIntExtra("prefId", 0);

        if(alarmId != 0) {
            setIsRingingValue(context, alarmId, 1);
        }

        // The wake lock is held until AlarmControlService has handled the start.
        startWakefulService(context, new Intent(context, AlarmControlService.class));

    }

    /**
     * Sets isringing on the row whose _id matches; if no row matches, nothing is updated.
     */
    private void setIsRingingValue(Context context, long alarmId, int value) {

        ContentResolver resolver = context.getContentResolver();
        String selection = "_id=?";
        String selectionArgs[] = {String.valueOf(alarmId)};
        ContentValues values = new ContentValues();
        values.put("isringing", value);
        resolver.update(AlarmContract.Alarms.CONTENT_URI, values, selection, selectionArgs);

    }

}
