/*
 * Permission dialog asking for Do Not Disturb policy access. It sends the user to the system
 * settings page where that access is granted, and checks the grant through NotificationManager.
 */
package com.alvelix.testtimechooser.view.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvelix.testtimechooser.R;

public class NotDisturbPermissionDialog extends PermissionsDialogFragment {
    @Override
    public int getPermissionRequestStrId() {
        return R.string.str_permission_allow_silentmode;
    }

    @Override
    public Integer getVideoRaw() {
        return R.raw.permission_notification;
    }

    @Override
    public void allowPermission() {
        // The grant happens in system settings, so no result comes back to this dialog.
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isPermissionSet(Activity activity) {
        NotificationManager notificationManager = (NotificationManager)
                activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android N this reports the permission as set, so requestPermission never shows the
        // dialog there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.isNotificationPolicyAccessGranted();
    }
}
