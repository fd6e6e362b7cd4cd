/*
 * Shows short top-centred toast messages and one progress dialog, all on the activity held in
 * CometOptions.appActivity. showWait stores the dialog in a static field, and hideWait dismisses
 * it and clears that field.
 */
package com.soldevel.passport.model;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

// 在页面显示小提示
public class NotifyWnd {
	private static ProgressDialog m_wait_dialog = null;

	public static void hideWait() {
		if (m_wait_dialog != null) {
			// Dismissing is tried only on a visible dialog, but the field is cleared either way,
			// so a repeated hideWait does nothing.
			if (m_wait_dialog.isShowing()) {
				try {
					m_wait_dialog.dismiss();
				} catch (Exception e) {
				}
			}
			m_wait_dialog = null;
		}
	}

	public static void show(String text) {
		LayoutInflater inflater = CometOptions.appActivity.getLayoutInflater();

		// Layout and view ids are looked up by name at run time, and getIdentifier returns 0 when
		// a name is absent.
		int layoutId = CometOptions.appActivity.getApplicationContext().getResources()
				.getIdentifier("txwy_passport_toast_layout", "layout", CometOptions.appActivity.getPackageName());
		int layoutRootId = CometOptions.appActivity.getApplicationContext().getResources()
				.getIdentifier("toast_layout_root", "id", CometOptions.appActivity.getPackageName());
		int toastTextId = CometOptions.appActivity.getApplicationContext().getResources()
				.getIdentifier("toast_text", "id", CometOptions.appActivity.getPackageName());
		View layout = inflater.inflate(layoutId, (ViewGroup) CometOptions.appActivity.findViewById(layoutRootId));
		TextView toastView = (TextView) layout.findViewById(toastTextId);
		toastView.setText(text);
		toastView.setTextSize(15);

		// Toast
		Toast toast = Toast.makeText(CometOptions.appActivity, text, Toast.LENGTH_SHORT);
		// Offsets place the toast 24 pixels below the top edge.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 24);
		toast.setView(layout);
		toast.show();
	}

	public static void showWait(String text) {
		// The text becomes the dialog title and the message stays empty.
		m_wait_dialog = ProgressDialog.show(CometOptions.appActivity, text, "");
	}
}
