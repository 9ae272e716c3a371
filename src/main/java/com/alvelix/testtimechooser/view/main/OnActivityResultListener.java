/*
 * Callback for passing on an activity result's request code, result code and data.
 */
package com.alvelix.testtimechooser.view.main;

import android.content.Intent;

public interface OnActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
