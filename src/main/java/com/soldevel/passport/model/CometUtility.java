/*
 * Static helpers for the passport flow. They build a hashed bug-report signature and compute scale
 * factors that fit a fixed design size onto the screen. Others broadcast a launcher shortcut for a
 * package and switch the app locale. autoLogin picks the sign-in path from the login type saved in
 * CometPreferences. The object returned by model() has no fields of its own, and every helper is
 * static.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class CometUtility {
	private static CometUtility m_obj = null;

	public static CometUtility model() {
		if (m_obj != null) {
			return m_obj;
		}
		m_obj = new CometUtility();
		return m_obj;
	}
	
	// md5(md5(fields joined by '|' plus salt) + timestamp)
	static public String getBugReportSig(Context context, String svr_id, String realName, long cur_time,
			String app_id, String zoneid, String uid) {
		// String.valueOf turns a null argument into the text "null", so null fields still yield a
		// signature. The context parameter is not used in the computation.
		String s = CometPassport.md5(String.valueOf(app_id) + '|' + String.valueOf(svr_id) + '|' + String.valueOf(zoneid) + '|' + String.valueOf(uid) + '|' + String.valueOf(realName) + "|BUG_REPORT_SALT_PLACEHOLDER");
		// The timestamp is appended as decimal digits: a cur_time of 12345 hashes the inner hex
		// digest followed by "12345".
		return CometPassport.md5(s + cur_time);
	}

	/**
	 * Fits a 1008x756 landscape design into the given size. Each ratio is rounded to two decimals
	 * and the smaller one is kept, so the view fits both ways, then it is shrunk to 90%. Example:
	 * 1920x1080 gives x=1.90 and y=1.43, so the result is 1.43*0.9=1.287.
	 */
	static public double getLandViewScale(int wide, int height) {
		int default_wide = 1008;
		int default_height = 756;
		double x = wide / (float)default_wide;
		double y = height / (float)default_height;
		x = Math.round(x * 100.0) / 100.0;
		y = Math.round(y * 100.0) / 100.0;
		if (x > y)
			return y * 0.9;
		return x * 0.9;
	}

	/**
	 * Portrait counterpart using a 756x1008 design. Example: 1080x1920 gives x=1.43 and y=1.90,
	 * returning 1.287.
	 */
	static public double getPortViewScale(int wide, int height) {
		int default_wide = 756;
		int default_height = 1008;
		double x = wide / (float)default_wide;
		double y = height / (float)default_height;
		x = Math.round(x * 100.0) / 100.0;
		y = Math.round(y * 100.0) / 100.0;
		if (x > y)
			return y * 0.9;
		return x * 0.9;
	}

	/**
	 * Finds the first launcher activity of pkg_name and takes its label, class name and
	 * application icon, then broadcasts the launcher INSTALL_SHORTCUT intent. Returns false only
	 * when that package has no launcher activity. It returns true whenever the broadcast is sent,
	 * whether or not a launcher acts on it.
	 */
	static public boolean addShortcut(Context context, String pkg_name) {
		String title = "unknown";
		String EntryActivityName = null;
		int iconResId = 0;
		final PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent,
				PackageManager.GET_ACTIVITIES);
		for (int i = 0; i < list.size(); ++i) {
			ResolveInfo ri = list.get(i);
			if (ri.activityInfo.packageName.equals(pkg_name)) {
				title = ri.loadLabel(pm).toString();
				EntryActivityName = ri.activityInfo.name;
				iconResId = ri.activityInfo.applicationInfo.icon;
				break;
			}
		}
		if (EntryActivityName == null) {
			return false;
		}
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// Asks the launcher not to add a second copy when a shortcut with this name already
		// exists.
		shortcutIntent.putExtra("duplicate", false);

		ComponentName comp = new ComponentName(pkg_name, EntryActivityName);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));

		// The icon id belongs to the target package, so it must be resolved through that package's
		// context. If that context cannot be created, the shortcut is sent without an icon.
		Context c = null;
		if (context.getPackageName().equals(pkg_name)) {
			c = context;
		} else {
			try {
				c = context.createPackageContext(pkg_name,
						Context.CONTEXT_IGNORE_SECURITY
								| Context.CONTEXT_INCLUDE_CODE);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (c != null) {
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					.fromContext(c, iconResId);
			shortcutIntent
					.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		}
		context.sendBroadcast(shortcutIntent);
		return true;
	}

	/**
	 * Accepts only the codes "tw", "en", "jp", "kr", "vi" and "th"; any other value leaves the
	 * configuration unchanged. A null lang throws on the first comparison. The change is made on
	 * the resources' own Configuration object and applied with updateConfiguration.
	 */
	static public void setLanguage(Activity app, String lang) {
		Log.d("setLanguage", "langID:" + lang);
		Resources res = app.getResources();
		Configuration conf = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		if( lang.equals("tw") ) {
			conf.locale = Locale.TRADITIONAL_CHINESE;
			res.updateConfiguration(conf, dm);
		} else if( lang.equals("en") ) {
			conf.locale = Locale.ENGLISH;
			res.updateConfiguration(conf, dm);
		} else if( lang.equals("jp") ) {
			conf.locale = Locale.JAPAN;
			res.updateConfiguration(conf, dm);
		} else if( lang.equals("kr") ) {
			conf.locale = Locale.KOREA;
			res.updateConfiguration(conf, dm);
		} else if( lang.equals("vi") ) {
			conf.locale = new Locale("vi", "VN");
			res.updateConfiguration(conf, dm);
		} else if( lang.equals("th") ) {
			conf.locale = new Locale("th", "TH");
			res.updateConfiguration(conf, dm);
		}
	}
	
	/**
	 * Tries the saved login path in a fixed order: Facebook when the type is "fb", guest when it
	 * is "guest", otherwise device sign-in if the stored username and password pass
	 * verifyPassword. A true result means a sign-in call was made, not that it succeeded.
	 */
	static public boolean autoLogin(Activity context) {
		boolean is_login = false;
		if (CometPreferences.getType().equals("fb")) {
			Log.d("autoLogin", "SDK FB");
			// The Facebook helper is given its create and start calls before doLogin, the same
			// order the activity lifecycle would use.
			FacebookHelper.model().onCreate(context, null);
			FacebookHelper.model().onStart();
			// m_auto_login is set before each sign-in call, so the flag is already 1 while that
			// call runs.
			PassportHelper.model(context).m_auto_login = 1;
			FacebookHelper.model().doLogin(context);
			is_login = true;
		} else if (CometPreferences.getType().equals("guest")) {
			Log.d("autoLogin", "SDK GUEST");
			if (CometPreferences.getGuest().equals("login")) {
				CometPreferences.saveGuest("");
			}
			PassportHelper.model(context).m_auto_login = 1;
			CometPassport.model().signWithGuest(context);
			is_login = true;
		} else {
			if (CometPassport.verifyPassword(CometPreferences.getUsername(),
					CometPreferences.getPassword())) {
				Log.d("autoLogin", "SDK DEVICE");
				PassportHelper.model(context).m_auto_login = 1;
				CometPassport.model().signWithDevice(context);
				is_login = true;
			}
		}
		return is_login;
	}
}
