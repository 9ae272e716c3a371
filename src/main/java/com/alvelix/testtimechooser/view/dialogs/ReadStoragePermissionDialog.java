/*
 * Permission dialog that asks for READ_EXTERNAL_STORAGE through a runtime request, using the same
 * message and video as the notification dialog.
 */
package com.alvelix.testtimechooser.view.dialogs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.alvelix.testtimechooser.R;

public class ReadStoragePermissionDialog extends PermissionsDialogFragment {

    /**
     * Request code sent with the request; the permission result callback receives it back.
     */
    private static final int CODE_READ_EXTERNAL_STORAGE = 98;

    @Override
    public int getPermissionRequestStrId() {
        return R.string.str_permission_allow_silentmode;
    }

    @Override
    public Integer getVideoRaw() {
        return R.raw.permission_notification;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void allowPermission() {
        // Fragment.requestPermissions exists from Android M on, as the annotation states.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isPermissionSet(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        // Returns true on every SDK level, so requestPermission never shows this dialog; it only
        // appears through showDialog.
        return true;
    }
}
