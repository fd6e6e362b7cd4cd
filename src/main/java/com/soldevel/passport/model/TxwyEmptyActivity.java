/*
 * Finishes in onCreate whatever happens, so nothing is shown. The check work runs only when the
 * intent's type and the stored check address both qualify.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

import org.json.JSONArray;

// 没有画面：type "check" 时把 m_checks 里已安装的应用报告给检查地址
public class TxwyEmptyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("check".equals(getIntent().getStringExtra("type")) && CometPreferences.getCheckUrl().length() > 0) {
			JSONArray checks = PassportHelper.model(this).m_checks;
			String installed = "";
			for (int i = 0; i < checks.length(); i++) {
				if (getPackageManager().getLaunchIntentForPackage(checks.optString(i)) != null) {
					// Builds a comma list without a leading comma. For example, checks a, b, c
					// with a and c installed give "a,c"; none installed gives an empty value.
					installed += (installed.length() > 0 ? "," : "") + checks.optString(i);
				}
			}
			final String post = String.format(Locale.CHINESE, "%s&installed=%s", CometPassport.model().signedPost(this),
					CometPassport.urlencode(installed));
			// The server's answer is ignored.
			CometPassport.model().post(this, CometPreferences.getCheckUrl(), post, new CometPassport.Result() {
				public void onResult(org.json.JSONObject json) {
				}
			});
		}
		finish();
	}
}
