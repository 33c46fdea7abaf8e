package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galnorix.xiyuanxiaoxue.login.LoginActivity;
import com.galnorix.xiyuanxiaoxue.login.Ready;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	@Test
	public void firstStartGetsATokenAndOpensTheLogin() {
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = awaitStarted(ready);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences user = context().getSharedPreferences("user", 0);
		// A first start leaves UserID 0 and a token other than the default "0".
		assertEquals(0, user.getInt("UserID", -1));
		assertEquals(false, "0".equals(user.getString("Token", "0")));
	}

	@Test
	public void withoutNetworkReadyShowsItsDialog() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data off, the app sees no network; the base setup turns it on for every
		// other test.
		shadowOf(cm).setBackgroundDataSetting(false);
		Ready ready = start(Ready.class);
		// Idled long enough for Ready's check; no screen may start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("无网络连接,请确定网络连接是否打开?", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(ready).getNextStartedActivity());
	}

	@Test
	public void aSignedInDeviceGoesStraightToMain() {
		server.addUser("13900000002", "secret1", "Li");
		signIn("13900000002");
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), awaitStarted(ready).getComponent().getClassName());
		assertEquals("Li", context().getSharedPreferences("user", 0).getString("Nick", null));
	}

	@Test
	public void aDeviceWhoseTokenExpiredGoesToTheLoginWithAFreshOne() {
		server.addUser("13900000002", "secret1", "Li");
		signIn("13900000002");
		// Dropping every token makes the stored one unknown to the server, as after expiry.
		server.tokens.clear();
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), awaitStarted(ready).getComponent().getClassName());
		// The new stored token must be one the server issued.
		assertEquals(true, server.tokens.containsKey(context().getSharedPreferences("user", 0).getString("Token", "0")));
	}

	@Test
	public void emptyNumberOrPasswordIsRefusedByTheApp() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login);
		assertEquals("请输入手机号", toast());
		type(login, R.id.et_mobile, "13900000002");
		click(login, R.id.login);
		assertEquals("请输入密码", toast());
		assertEquals(true, login.findViewById(R.id.login).isClickable());
		// An empty field stops the app before any login request.
		assertEquals(false, server.calls.contains("Client/loginV3.ashx"));
	}

	@Test
	public void loginWithTheRightPasswordOpensMain() {
		// A space, '&' and '#' in the password only survive if the app encodes them; unencoded,
		// '&' and '#' would cut the query.
		server.addUser("13900000002", "se cret&1#", "Li");
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LoginActivity login = start(awaitStarted(ready));
		type(login, R.id.et_mobile, "13900000002");
		type(login, R.id.et_pw, "wrong");
		click(login, R.id.login);
		await(() -> "手机号或密码错误".equals(toast()));
		type(login, R.id.et_pw, "se cret&1#");
		click(login, R.id.login);
		Intent next = awaitStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Li", context().getSharedPreferences("user", 0).getString("Nick", null));
		// The password must not be kept in prefs under "pass".
		assertNull(context().getSharedPreferences("user", 0).getString("pass", null));
	}
}
