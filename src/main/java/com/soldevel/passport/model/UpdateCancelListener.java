/*
 * Click listener for the update dialog's negative button. A click does nothing beyond the dialog
 * closing.
 */
package com.soldevel.passport.model;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	UpdateCancelListener(UpdateCheckRunnable runnable) {
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
