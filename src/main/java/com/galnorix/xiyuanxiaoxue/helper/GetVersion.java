/*
 * Static lookups for the device SDK level and the app's own versionName. The name comes from the
 * package manager through ContextUtil's instance, and an empty string is returned if the package
 * is not found.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 版本信息
 */
public class GetVersion {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersion() {
		try {
			ContextUtil app = ContextUtil.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
