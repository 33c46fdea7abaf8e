package com.galnorix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.login.Ready;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app (README): the stand-in server on loopback, the device's
 * network up, the launcher activity Ready started in Robolectric and followed to the screen
 * it settles on, whose name and texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		ServiceHelper.URls = server.api();
		ServiceHelper.URlsh = server.hybrid();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		Activity screen = Robolectric.buildActivity(Ready.class).setup().get();
		long quiet = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < quiet) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = System.currentTimeMillis() + 3000;
			}
			Thread.sleep(20);
		}
		System.out.println("== screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		} else if (v instanceof TextView && v.isShown() && ((TextView) v).getHint() != null) {
			System.out.println("   [" + ((TextView) v).getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
