/*
 * Base dialog that explains a permission with a looping video and a "don't show again" box.
 * Subclasses supply the message, the video, the grant action and the check. requestPermission is
 * the entry point: it stores the callback, reads PERMISSIONS_NOT_SHOW from the activity's private
 * preferences, and shows the dialog only when that flag is false and the permission is not set.
 * Either button reports to the InterfaceMainActivity callback, and the positive button then calls
 * allowPermission.
 */
package com.alvelix.testtimechooser.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.main.InterfaceMainActivity;

import java.util.ArrayList;

public abstract class PermissionsDialogFragment extends DialogFragment {

    /**
     * Every subclass uses the same key, so ticking the box in one dialog suppresses all of them
     * for that activity.
     */
    public static final String PERMISSIONS_NOT_SHOW = "PERMISSIONS_NOT_SHOW";
    public static final String PERMISSION = "PERMISSION";
    /**
     * Set only by requestPermission. If the dialog is shown through showDialog alone it stays
     * null, and answers are not reported.
     */
    private InterfaceMainActivity activityInterface;

    private boolean notShow = false;

    public abstract int getPermissionRequestStrId();

    public abstract Integer getVideoRaw();

    public abstract void allowPermission();

    public abstract boolean isPermissionSet(Activity activity);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be dismissed without a button, so every close reports an answer.
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        View v = setupVideo();
        // Restores the box from the stored flag.
        notShow = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(PERMISSIONS_NOT_SHOW, false);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_not_again);
        checkBox.setChecked(notShow);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately, and apply writes in the background.
                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(PERMISSIONS_NOT_SHOW, isChecked);
                editor.apply();
                notShow = isChecked;
            }
        });
        builder.setMessage(getPermissionRequestStrId())
                .setView(v)
                .setPositiveButton(R.string.str_permission_allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback runs before the grant action starts.
                        onDialogAnswered();
                        allowPermission();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDialogAnswered();
                    }
                }).setCancelable(false);


        return builder.create();
    }

    private View setupVideo() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.permission_dialog, null);
        // Null means no video; the layout, with its checkbox, is used either way.
        Integer videoRaw = getVideoRaw();
        if (videoRaw != null) {
            final VideoView videoView = (VideoView) v.findViewById(R.id.video_view);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On a playback error the video is hidden. Returning true marks the error
                    // handled, so VideoView shows no error dialog of its own.
                    videoView.setVisibility(View.GONE);
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Restarts from the beginning on completion, so the video loops.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
            videoView.setMediaController(new MediaController(getContext()));
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri video = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoRaw);

            videoView.setVideoURI(video);
            videoView.start();
        }

        return v;
    }

    public void showDialog(Activity activity, ArrayList<DialogFragment> openedDialogs) {
        // Adds the dialog to openedDialogs when that list is given, so the caller can track it.
        show(activity.getFragmentManager(), "dialog_permission");
        if (openedDialogs != null) {
            openedDialogs.add(this);
        }
    }


    public void requestPermission(Activity activity, InterfaceMainActivity activityInterface, ArrayList<DialogFragment> openedDialogs) {
        this.activityInterface = activityInterface;
        // Reads the flag again at request time, since the box may have changed it.
        notShow = activity.getPreferences(Context.MODE_PRIVATE).getBoolean(PERMISSIONS_NOT_SHOW, false);

        if (!notShow) {
            if (!isPermissionSet(activity)) {
                showDialog(activity, openedDialogs);
            }
        }
    }

    private void onDialogAnswered() {
        if (activityInterface != null) {
            activityInterface.onDialogAnswered();
        }
    }
}
