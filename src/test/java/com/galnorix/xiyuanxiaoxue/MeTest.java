/*
 * Tests the Me screen and the class management screens reached from it, signed in as 13800000001
 * with the nick Zhang. createClass and manage follow the same taps a user makes, and later tests
 * build on them. A class is created first, then its row's menu opens the rename, notice, member
 * and invite screens by item index. Results are checked both on screen and in the server's class
 * data or its replies to direct calls.
 */
package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.stub.StandInServer;
import com.galnorix.xiyuanxiaoxue.me.AddPeople;
import com.galnorix.xiyuanxiaoxue.me.AddYes;
import com.galnorix.xiyuanxiaoxue.me.ClassName;
import com.galnorix.xiyuanxiaoxue.me.GongGao;
import com.galnorix.xiyuanxiaoxue.me.MeActivity;
import com.galnorix.xiyuanxiaoxue.me.MeSetName;
import com.galnorix.xiyuanxiaoxue.me.NewClass;
import com.galnorix.xiyuanxiaoxue.me.NewClassEnd;
import com.galnorix.xiyuanxiaoxue.me.PeopleName;
import com.galnorix.xiyuanxiaoxue.me.PhoneContactActivity;
import com.galnorix.xiyuanxiaoxue.me.SetPeople;
import com.galnorix.xiyuanxiaoxue.me.TELadd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeTest extends AppTest {
	/**
	 * Reassigned when a test needs a fresh MeActivity to reload its data.
	 */
	MeActivity me;

	@Before
	public void signedIn() {
		server.addUser("13800000001", "secret1", "Zhang");
		signIn("13800000001");
		context().getSharedPreferences("user", 0).edit().putString("Nick", "Zhang").commit();
		me = start(MeActivity.class);
	}

	/** My classes, once the list holds this many. */
	private ListView classes(int count) {
		ListView lv = (ListView) me.findViewById(R.id.my_class);
		// Polls until the adapter holds exactly count rows, because the list is not filled
		// immediately.
		await(() -> lv.getAdapter().getCount() == count);
		return lv;
	}

	/** Creates a class through NewClass as the user does; returns to MeActivity. */
	private int createClass(String name) {
		click(me, R.id.newclass);
		NewClass form = start(shadowOf(me).getNextStartedActivity());
		type(form, R.id.ed_cna, name);
		type(form, R.id.ed_cxx, "班主任");
		click(form, R.id.yes);
		// After the intent check, NewClassEnd is started by hand and MeActivity is resumed so that
		// it reloads its list.
		assertEquals(NewClassEnd.class.getName(), awaitStarted(form).getComponent().getClassName());
		start(NewClassEnd.class);
		resume(me);
		// The new class ID is read back from the user preferences. A value of 0 means none was
		// stored.
		return context().getSharedPreferences("user", 0).getInt("ClassID", 0);
	}

	/** Taps the class row and picks one of the management screens it offers. */
	private Intent manage(int row, int choice) {
		clickRow(classes(1), row);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Menu indexes as these tests use them: 0 rename, 1 notice, 2 members, 3 add members.
		shadowOf(menu).clickOnItem(choice);
		return shadowOf(me).getNextStartedActivity();
	}

	@Test
	public void aNewNameShowsAndBadNamesAreRefused() {
		me.findViewById(R.id.layout_me).performClick();
		MeSetName set = start(shadowOf(me).getNextStartedActivity());
		// A lone space counts as empty, and the 13 characters typed next exceed the 12 allowed.
		type(set, R.id.ed_cna, " ");
		click(set, R.id.save);
		assertEquals("姓名不能为空", toast());
		type(set, R.id.ed_cna, "一二三四五六七八九十一二三");
		click(set, R.id.save);
		assertEquals("姓名不能超过12个字符", toast());
		type(set, R.id.ed_cna, "张老师");
		click(set, R.id.save);
		resume(me);
		assertEquals("张老师", ((TextView) me.findViewById(R.id.nickName)).getText().toString());
	}

	@Test
	public void aCreatedClassIsListedAndAnEmptyNameRefused() {
		await(() -> me.findViewById(R.id.layout_list_null).getVisibility() == android.view.View.VISIBLE);
		click(me, R.id.newclass);
		NewClass form = start(shadowOf(me).getNextStartedActivity());
		click(form, R.id.yes);
		// An empty class name must not open any next screen.
		assertNull(shadowOf(form).getNextStartedActivity());
		// The space, ampersand and hash in the name must come back unchanged in the class list.
		createClass("三年级 二班&#1");
		ListView lv = classes(1);
		TextView name = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.classname);
		assertEquals("三年级 二班&#1", name.getText().toString());
	}

	@Test
	public void renameAndNoticeComeBackFromTheServer() throws Exception {
		int classId = createClass("三年级二班");
		ClassName rename = start(manage(0, 0));
		type(rename, R.id.ed_cna, "三年级 三班&A");
		click(rename, R.id.save);
		await(rename::isFinishing);
		GongGao notice = start(manage(0, 1));
		type(notice, R.id.et_gg, "明天 春游&野餐");
		click(notice, R.id.gg_save);
		await(notice::isFinishing);
		String token = context().getSharedPreferences("user", 0).getString("Token", "");
		// The values read back have the typed spaces removed and the ampersand kept, so "三年级 三班&A"
		// reads as "三年级三班&A".
		assertEquals("三年级三班&A", call(token, "Notify/ClassDetailV3.ashx?ClassID=" + classId).getString("Name"));
		assertEquals("明天春游&野餐", call(token, "Notify/ClassDetailV3.ashx?ClassID=" + classId).getString("Review"));
	}

	@Test
	public void membersAreInvitedAndManaged() throws Exception {
		int classId = createClass("三年级二班");
		// Contacts are given as name and number pairs. The first number's country code, spaces and
		// dashes must reduce to 13900000002, which the invite check below confirms.
		contacts("李四", "+86 139-0000-0002", "王五", "13900000003", "赵六", "13900000004");
		AddPeople fromContacts = start(manage(0, 3));
		fromContacts.findViewById(R.id.ly_settele).performClick();
		PhoneContactActivity pick = start(shadowOf(fromContacts).getNextStartedActivity());
		ListView lv = (ListView) pick.findViewById(R.id.lv_qunfriend);
		clickRow(lv, 0);
		clickRow(lv, 1);
		// Rows 0 and 1 are picked, so two invites come from the list and one from TELadd, three in
		// all.
		click(pick, R.id.btn_chosefriend);
		assertEquals(AddYes.class.getName(), awaitStarted(pick).getComponent().getClassName());
		AddPeople add = start(AddPeople.class);
		add.findViewById(R.id.ly_settele_num).performClick();
		TELadd one = start(shadowOf(add).getNextStartedActivity());
		// "12" must fail the mobile check and be refused with a tip.
		type(one, R.id.et_pn, "12");
		click(one, R.id.yes);
		assertEquals("手机号格式不正确", toast());
		type(one, R.id.et_pn, "13900000004");
		click(one, R.id.yes);
		assertEquals(AddYes.class.getName(), awaitStarted(one).getComponent().getClassName());
		assertEquals(3, server.invites.size());
		assertEquals("13900000002", server.invites.get(0).toMobile);

		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			String mobile = "1390000000" + (i + 2);
			int id = ids[i] = server.addUser(mobile, "secret1", mobile.substring(7));
			// The two invitees are registered and accept through direct server calls, not through
			// the screens.
			assertEquals(0, call(server.tokenFor(mobile), "Notify/ClassInviteRespond.ashx?classid=" + classId
					+ "&relateuserid=1&type=1&respondvalue=1").getInt("Result"));
			assertEquals(true, server.classes.get(classId).members.containsKey(id));
		}
		SetPeople people = start(manage(0, 2));
		ListView members = (ListView) people.findViewById(R.id.lvmypeople);
		// Three rows: the creator plus the two members who accepted.
		await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		// Row 1 is made an administrator, stored as popem "1". Row 2 then gets a card name
		// containing spaces and an ampersand.
		memberMenu(people, members, 1, R.id.setguanli);
		await(() -> "1".equals(server.classes.get(classId).members.get(ids[0]).popem));
		memberMenu(people, members, 2, R.id.setshenfen);
		PeopleName card = start(shadowOf(people).getNextStartedActivity());
		type(card, R.id.ed_cna, "王五妈妈 & 爸爸");
		click(card, R.id.save);
		await(card::isFinishing);
		assertEquals("王五妈妈 & 爸爸", server.classes.get(classId).members.get(ids[1]).card);
		// After resume, the old adapter must still hold 3 rows until a new adapter replaces it.
		// Reloading therefore swaps the adapter rather than changing the one already shown.
		android.widget.ListAdapter shown = members.getAdapter();
		resume(people);
		assertEquals(3, shown.getCount());
		await(() -> members.getAdapter() != shown);
		// Deleting row 2 must drop the list to 2 rows and remove that member on the server.
		memberMenu(people, members, 2, R.id.Del);
		await(() -> members.getAdapter().getCount() == 2);
		assertEquals(false, server.classes.get(classId).members.containsKey(ids[1]));
	}

	@Test
	public void theContactsWaitDialogIsCentred() {
		android.view.WindowManager.LayoutParams at = new com.galnorix.xiyuanxiaoxue.utils.ProgressDialog(me, "")
				.getWindow().getAttributes();
		// x must centre the window: on a 480 px wide screen, a 300 px wide dialog needs x = 90.
		assertEquals((me.getResources().getDisplayMetrics().widthPixels - at.width) / 2, at.x);
	}

	private static void memberMenu(SetPeople people, ListView members, int row, int item) {
		await(() -> members.getAdapter().getCount() > row);
		clickRow(members, row);
		// The member menu is a PopupWindow, found as the latest popup the application shadow
		// recorded.
		PopupWindow menu = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
	}

	@Test
	public void aPlainMemberGetsNoManagementAndTheServerRefuses() throws Exception {
		int owner = server.addUser("13900000002", "secret1", "Li");
		String ownerToken = server.tokenFor("13900000002");
		int classId = call(ownerToken, "Personal/ClassCreate.ashx?name=A&cardname=Li").getJSONObject("ClassDetail")
				.getInt("ClassID");
		StandInServer.ClassRoom c = server.classes.get(classId);
		// Inserts member key 1 directly as a plain member, with popem "0", into a class that Li
		// owns.
		c.members.put(1, new StandInServer.Member());
		c.members.get(1).userId = 1;
		c.members.get(1).popem = "0";
		c.members.get(1).card = "Zhang";
		me = start(MeActivity.class);
		clickRow(classes(1), 0);
		// Tapping a class the user cannot manage must show this refusal toast.
		await(() -> "只有班级的创建者和管理员可以管理班级".equals(toast()));
		String token = context().getSharedPreferences("user", 0).getString("Token", "");
		// A direct rename call with this user's token must also be refused, and ownership must
		// stay with Li.
		assertEquals("你没有管理该班级的权限",
				call(token, "Personal/ClassModifyName.ashx?classID=" + classId + "&name=B").getString("Message"));
		assertEquals(owner, c.ownerId);
	}
}
