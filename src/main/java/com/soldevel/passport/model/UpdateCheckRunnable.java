/*
 * Shows an update dialog chosen by the model's m_update_code. Code 1 offers update and cancel
 * buttons. Code 2 offers only the update button, so the user cannot decline. Code 0 or any other
 * value shows nothing. Both dialogs show the model's message and cannot be cancelled by the back
 * key.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;

class UpdateCheckRunnable implements Runnable {
	private final Activity ctx;

	UpdateCheckRunnable(UpdateCheckTask task, Activity ctx) {
		this.ctx = ctx;
	}

	public void run() {
		 if(PassportHelper.model(ctx).m_update_code!=0) {
		 
		 if(PassportHelper.model(ctx).m_update_code==1){
         AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx)
         .setTitle("版本更新")
         .setMessage(PassportHelper.model(ctx).m_update_msg)
         .setCancelable(false)
         .setPositiveButton("更新",
         new UpdateDownloadListener(UpdateCheckRunnable.this,ctx))
         .setNegativeButton("取消",new UpdateCancelListener(UpdateCheckRunnable.this));
         builder.show();
         }
		 else if(PassportHelper.model(ctx).m_update_code==2){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx)
         .setTitle("版本更新")
         .setMessage(PassportHelper.model(ctx).m_update_msg)
         .setCancelable(false)
         .setPositiveButton("更新",new UpdateOnlyListener(UpdateCheckRunnable.this,ctx));
         builder.show();
		 }
		 
		 }
	}
}
