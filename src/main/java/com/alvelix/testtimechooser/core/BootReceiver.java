/*
 * Starts BootService with no extras for every broadcast this receiver gets.
 */
package com.alvelix.testtimechooser.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent bootIntent = new Intent(ctx, BootService.class);
        ctx.startService(bootIntent);
    }
}
