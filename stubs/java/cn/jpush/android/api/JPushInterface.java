package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush client (a push service that commands devices, not rebuilt here).
 * It keeps the alias the app registers; a push reaches the app as the broadcast
 * ACTION_MESSAGE_RECEIVED that the host (a run or a test) sends to the app's receiver.
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	static boolean debug;
	static boolean initialised;
	/** The alias the app registered last (what the push service would address). */
	public static String alias;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		initialised = true;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (debug) {
			Log.d("JPush", "alias " + newAlias);
		}
		callback.gotResult(initialised ? 0 : 6001, newAlias, null);
	}
}
