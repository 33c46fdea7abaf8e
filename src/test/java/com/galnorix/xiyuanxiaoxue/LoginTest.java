package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galnorix.xiyuanxiaoxue.login.LoginActivity;
import com.galnorix.xiyuanxiaoxue.login.Ready;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void firstStartGetsATokenAndOpensTheLogin() {
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = awaitStarted(ready);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences user = context().getSharedPreferences("user", 0);
		assertEquals(0, user.getInt("UserID", -1));
		assertEquals(false, "0".equals(user.getString("Token", "0")));
	}

	@Test
	public void loginWithTheRightPasswordOpensMain() {
		server.addUser("13900000002", "secret1", "Li");
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LoginActivity login = start(awaitStarted(ready));
		type(login, R.id.et_mobile, "13900000002");
		type(login, R.id.et_pw, "wrong");
		click(login, R.id.login);
		await(() -> "手机号或密码错误".equals(toast()));
		type(login, R.id.et_pw, "secret1");
		click(login, R.id.login);
		Intent next = awaitStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Li", context().getSharedPreferences("user", 0).getString("Nick", null));
	}
}
