package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.discover.ClassUserActivity;
import com.galnorix.xiyuanxiaoxue.discover.DiscoverActivity;
import com.galnorix.xiyuanxiaoxue.discover.SchoolActivity;
import com.galnorix.xiyuanxiaoxue.login.LoginActivity;
import com.galnorix.xiyuanxiaoxue.login.Ready;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.me.MeActivity;
import com.galnorix.xiyuanxiaoxue.setup.SetupActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

public class DiscoverSetupTest extends AppTest {

	@Before
	public void signedIn() {
		server.addUser("13800000001", "secret1", "Zhang");
		server.addUser("13900000002", "secret1", "Li");
		// Li is signed in; Zhang exists so that classWith can make Zhang the owner.
		signIn("13900000002");
	}

	@Test
	public void theSchoolsAppsAreListedAndOpenWithTheToken() {
		DiscoverActivity discover = start(DiscoverActivity.class);
		ListView apps = (ListView) discover.findViewById(R.id.my_class);
		// Two apps are expected; only the first shows the image_pp marker.
		await(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
		View first = apps.getAdapter().getView(0, null, apps);
		assertEquals("成绩查询", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_pp).getVisibility());
		assertEquals(View.GONE, apps.getAdapter().getView(1, null, apps).findViewById(R.id.image_pp).getVisibility());
		clickRow(apps, 0);
		// Robolectric only records the started intent, so the next screen is started by hand.
		SchoolActivity page = start(shadowOf(discover).getNextStartedActivity());
		String token = context().getSharedPreferences("user", 0).getString("Token", "");
		// The page URL is the hybrid base plus the app id and the stored token.
		assertEquals(server.hybrid() + "App.aspx?id=1&token=" + token,
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theAddressBookListsEachClassWithItsMembersAndDials() throws Exception {
		classWith("13800000001", "一班", "13900000002");
		ClassUserActivity book = start(ClassUserActivity.class);
		ExpandableListView lv = (ExpandableListView) book.findViewById(R.id.lv_qunfriend);
		await(() -> lv.getExpandableListAdapter() != null);
		assertEquals("一班", lv.getExpandableListAdapter().getGroup(0));
		// Two children: the owner Zhang and the member Li.
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
		View owner = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
		assertEquals("13800000001", ((TextView) owner.findViewById(R.id.tx_phone)).getText().toString());
		assertEquals("班主任", ((TextView) owner.findViewById(R.id.tx_popem)).getText().toString());
		// The group is expanded and the looper idled, so flat position 1 is the first child
		// (position 0 is the group header).
		lv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lv.performItemClick(owner, 1, 0);
		// tv_crame in the popup is the option that dials the number.
		shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_crame)
				.performClick();
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getData().toString());
	}

	@Test
	public void aUserInNoClassGetsAnEmptyAddressBook() {
		ClassUserActivity book = start(ClassUserActivity.class);
		await(() -> book.findViewById(R.id.re_gone).getVisibility() == View.VISIBLE);
	}

	/** 退出登录 on the setup tab; the app goes on through its start to the login screen. */
	private static LoginActivity logOut() {
		SetupActivity setup = start(SetupActivity.class);
		assertEquals("1.0", ((TextView) setup.findViewById(R.id.count)).getText().toString());
		setup.findViewById(R.id.quit).performClick();
		Ready ready = start(shadowOf(setup).getNextStartedActivity());
		// One second of looper time lets Ready's posted step run before awaitStarted looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return start(awaitStarted(ready));
	}

	@Test
	public void logOutEndsTheSessionAndLeavesNothingOfTheUser() {
		// Per-user prefs set before log-out; after signing in as Zhang, the nick must show Zhang,
		// not the old name.
		context().getSharedPreferences("user", 0).edit().putInt("MeNamen", 1).putString("MeSetName", "李老师").commit();
		LoginActivity login = logOut();
		type(login, R.id.et_mobile, "13800000001");
		type(login, R.id.et_pw, "secret1");
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals("Zhang", ((TextView) start(MeActivity.class).findViewById(R.id.nickName)).getText().toString());
		// After the second log-out, a fresh start must reach the login again, so no session was
		// kept.
		logOut();
		Ready ready = start(Ready.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), awaitStarted(ready).getComponent().getClassName());
	}
}
