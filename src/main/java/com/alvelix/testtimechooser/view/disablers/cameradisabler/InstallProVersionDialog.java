/*
 * A dialog that offers a separate app for download. The positive button opens the URI stored in
 * the market_alarmpro_page string with an ACTION_VIEW intent. The negative button only dismisses
 * the dialog. newInstance takes no arguments, so the dialog's text and icon come only from
 * resources.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.alvelix.testtimechooser.R;

public class InstallProVersionDialog extends SherlockDialogFragment {

    /**
     * Create a new instance of the dialog.
     */
    public static InstallProVersionDialog newInstance() {
	InstallProVersionDialog f = new InstallProVersionDialog();

	return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	return new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.pro_icon)
		.setTitle(R.string.str_download_pro_version_title)
		.setMessage(R.string.str_download_pro_version)
		.setPositiveButton(R.string.str_install, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			// The URI is read from a resource at click time, so it can change without code
			// changes; the system picks the app that handles the view intent.
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_alarmpro_page)));
			startActivity(myIntent);
		    }
		})
		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			dismiss();
		    }
		}).create();
    }
}
