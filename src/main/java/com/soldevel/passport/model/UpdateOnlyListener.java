package com.soldevel.passport.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * Positive-button listener for the update-only dialog. When clicked, it opens the model's
 * m_update_url through startBrower, the same way the other dialog's listener does.
 */
class UpdateOnlyListener implements DialogInterface.OnClickListener {
	private final Activity ctx;

	UpdateOnlyListener(UpdateCheckRunnable runnable, Activity ctx) {
		this.ctx = ctx;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		CometPassport.startBrower(ctx,
				Uri.parse(PassportHelper.model(ctx).m_update_url));
	}
}
