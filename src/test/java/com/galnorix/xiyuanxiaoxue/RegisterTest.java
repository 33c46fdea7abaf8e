package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galnorix.stub.StandInServer;
import com.galnorix.xiyuanxiaoxue.login.AgreementActivity;
import com.galnorix.xiyuanxiaoxue.login.LoginActivity;
import com.galnorix.xiyuanxiaoxue.login.SubmitDoneActivity;
import com.galnorix.xiyuanxiaoxue.login.SubmitPNActivity;
import com.galnorix.xiyuanxiaoxue.login.SubmitVerifyActivity;
import com.galnorix.xiyuanxiaoxue.login.ZhmmOne;
import com.galnorix.xiyuanxiaoxue.login.ZhmmThree;
import com.galnorix.xiyuanxiaoxue.login.ZhmmTwo;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class RegisterTest extends AppTest {

	@Before
	public void aDeviceToken() {
		// The screens call the server with a saved token before anyone signs in. The server maps
		// "device" to id 0.
		context().getSharedPreferences("user", 0).edit().putString("Token", "device").commit();
		server.tokens.put("device", 0);
	}

	private static String next(android.app.Activity a) {
		return awaitStarted(a).getComponent().getClassName();
	}

	@Test
	public void aNewNumberRegistersAndSignsIn() {
		SubmitPNActivity pn = start(SubmitPNActivity.class);
		type(pn, R.id.et_pn, "13900000003");
		click(pn, R.id.next);
		Intent verifyIntent = awaitStarted(pn);
		SubmitVerifyActivity verify = start(verifyIntent);
		// Picks a code that is sure to differ from the one sent.
		type(verify, R.id.et_verify, "000000".equals(server.smsCode("13900000003")) ? "111111" : "000000");
		click(verify, R.id.next);
		await(() -> "验证码错误".equals(toast()));
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.et_verify, server.smsCode("13900000003"));
		click(verify, R.id.next);
		SubmitDoneActivity done = start(awaitStarted(verify));
		// Spaces, & and # check that the form encodes its parameters, since the server must store
		// them exactly.
		type(done, R.id.et_pass, "se cret&1#");
		type(done, R.id.ed_name, "Wang & Li");
		click(done, R.id.end_Button);
		assertEquals(MainActivity.class.getName(), next(done));
		assertEquals("Wang & Li", context().getSharedPreferences("user", 0).getString("Nick", null));
		// The UserID saved at sign-in finds the new user on the server.
		StandInServer.User user = server.users.get(context().getSharedPreferences("user", 0).getInt("UserID", 0));
		assertEquals("Wang & Li", user.nick);
		assertEquals("se cret&1#", user.password);
	}

	@Test
	public void badOrRegisteredNumbersAreRefusedAtTheFirstStep() {
		server.addUser("13900000002", "secret1", "Li");
		SubmitPNActivity pn = start(SubmitPNActivity.class);
		click(pn, R.id.next);
		assertEquals("手机号码不能为空", toast());
		type(pn, R.id.et_pn, "23900000002");
		click(pn, R.id.next);
		// Empty and malformed numbers are refused locally at once. Only the third try waits on the
		// server.
		assertEquals("手机号格式不正确", toast());
		type(pn, R.id.et_pn, "13900000002");
		click(pn, R.id.next);
		await(() -> "该手机号已注册".equals(toast()));
		assertNull(shadowOf(pn).getNextStartedActivity());
	}

	@Test
	public void theAgreementShowsTheServersPage() {
		SubmitPNActivity pn = start(SubmitPNActivity.class);
		pn.findViewById(R.id.contract).performClick();
		AgreementActivity agreement = start(shadowOf(pn).getNextStartedActivity());
		assertEquals(server.hybrid() + "Agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
		agreement.findViewById(R.id.close).performClick();
		assertEquals(true, agreement.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsReplaced() {
		server.addUser("13900000002", "oldpass", "Li");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.find_pw);
		ZhmmOne one = start(shadowOf(login).getNextStartedActivity());
		type(one, R.id.et_pn, "13900000002");
		click(one, R.id.next);
		ZhmmTwo two = start(awaitStarted(one));
		type(two, R.id.et_verify, server.smsCode("13900000002"));
		click(two, R.id.next);
		ZhmmThree three = start(awaitStarted(two));
		type(three, R.id.newpass, "newpass");
		type(three, R.id.et_pass, "newpas2");
		click(three, R.id.next);
		// A mismatch is refused locally before any call is made.
		assertEquals("两次输入的密码不一致", toast());
		type(three, R.id.et_pass, "newpass");
		click(three, R.id.next);
		assertEquals(LoginActivity.class.getName(), next(three));
		// The whole recovery chain finishes, leaving only the login screen.
		assertEquals(true, one.isFinishing() && two.isFinishing() && three.isFinishing());
		// Li is the only user added, so he is id 1.
		assertEquals("newpass", server.users.get(1).password);
	}

	@Test
	public void recoveryRefusesAnUnknownNumberAndAWrongCode() {
		server.addUser("13900000002", "oldpass", "Li");
		ZhmmOne one = start(ZhmmOne.class);
		type(one, R.id.et_pn, "13900000009");
		click(one, R.id.next);
		await(() -> "该手机号未注册".equals(toast()));
		type(one, R.id.et_pn, "13900000002");
		click(one, R.id.next);
		ZhmmTwo two = start(awaitStarted(one));
		type(two, R.id.et_verify, "x");
		click(two, R.id.next);
		await(() -> "验证码错误".equals(toast()));
		assertNull(shadowOf(two).getNextStartedActivity());
		// A wrong code leaves the old password untouched.
		assertEquals("oldpass", server.users.get(1).password);
	}
}
