package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update check (not available here): there is never a newer version.
 */
public class UmengUpdateAgent {

	public static void forceUpdate(Context context) {
	}
}
