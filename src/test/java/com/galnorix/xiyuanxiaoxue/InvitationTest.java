/*
 * Tests of joining a class by invitation, or by an application found through a phone number or the
 * contacts, and of refusing or clearing such messages. Each test starts with three users and a
 * class named 一班 created by 13800000001. The tests drive the screens as a user would and check the
 * result in the server's class data. messages and row hide XListView's header and footer
 * positions.
 */
package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.galnorix.xiyuanxiaoxue.notify.ClassXiangX;
import com.galnorix.xiyuanxiaoxue.notify.ClassXinX;
import com.galnorix.xiyuanxiaoxue.notify.FindByPhone;
import com.galnorix.xiyuanxiaoxue.notify.FindClass;
import com.galnorix.xiyuanxiaoxue.notify.NewPeopleNameUp;
import com.galnorix.xiyuanxiaoxue.notify.ShenQinYes;
import com.galnorix.xiyuanxiaoxue.notify.XTxxClassInfoList;
import com.galnorix.xiyuanxiaoxue.notify.XTxxXx;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InvitationTest extends AppTest {
	/**
	 * The class that invite() targets. Tests reassign it to invite from another class.
	 */
	int classId;
	/**
	 * User IDs returned by addUser, used to look members up in the server's class data.
	 */
	int li;
	int wang;

	@Before
	public void aClass() throws Exception {
		server.addUser("13800000001", "secret1", "Zhang");
		li = server.addUser("13900000002", "secret1", "Li");
		wang = server.addUser("13900000003", "secret1", "Wang");
		classId = classWith("13800000001", "一班");
	}

	private void invite(String mobile) throws Exception {
		invite("13800000001", classId, mobile);
	}

	private static XListView messages(XTxxClassInfoList screen, int count) {
		XListView lv = (XListView) screen.findViewById(R.id.lv_news);
		// getCount includes the header and footer that XListView adds, hence the minus 2. One
		// message gives a count of 3.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == count);
		return lv;
	}

	private static View row(XListView lv, int i) {
		// Position i+1 skips the pull-refresh header at 0.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	@Test
	public void anInvitedUserAcceptsAndSetsAnIdentity() throws Exception {
		invite("13900000002");
		signIn("13900000002");
		XTxxClassInfoList list = start(XTxxClassInfoList.class);
		row(messages(list, 1), 0).findViewById(R.id.yes).performClick();
		// Accepting the invitation is expected to start NewPeopleNameUp, where the member's card
		// name is set.
		NewPeopleNameUp card = start(awaitStarted(list));
		type(card, R.id.ed_cna, "李四妈妈");
		click(card, R.id.save);
		await(card::isFinishing);
		assertEquals("李四妈妈", server.classes.get(classId).members.get(li).card);
		// The class must also appear, by its caption, in the class list the server returns for the
		// invited user's token.
		assertEquals("一班", call(server.tokenFor("13900000002"), "Notify/ClassGroupV3.ashx?x=").getJSONArray("List")
				.getJSONObject(0).getString("Caption"));
	}

	@Test
	public void theTappedRowsButtonIsTheOneThatWaits() throws Exception {
		int other = classWith("13800000001", "二班");
		invite("13900000002");
		// Switching classId makes the second invite come from 二班, so the user receives two
		// messages.
		classId = other;
		invite("13900000002");
		signIn("13900000002");
		XListView lv = messages(start(XTxxClassInfoList.class), 2);
		View first = row(lv, 0);
		View second = row(lv, 1);
		// The two rows are built as separate views, so the test can check that only the tapped
		// row's button is disabled.
		first.findViewById(R.id.yes).performClick();
		assertFalse(first.findViewById(R.id.yes).isClickable());
		assertTrue(second.findViewById(R.id.yes).isClickable());
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		// Twelve classes each invite the same user. The first page shows 10 of them, so the rest
		// need a load more.
		for (int i = 0; i < 12; i++) {
			classId = classWith("13800000001", "班" + i);
			invite("13900000002");
		}
		signIn("13900000002");
		XTxxClassInfoList list = start(XTxxClassInfoList.class);
		XListView lv = messages(list, 10);
		// Position 11 is the footer: the header is at 0 and the messages are at 1 to 10. After the
		// click inside unreachable, a second footer click must bring the count to 12. That
		// requires the screen to clear XListView's loading flag after the failure, since
		// startLoadMore ignores taps while the flag is set.
		unreachable(() -> lv.getAdapter().getView(11, null, lv).performClick());
		lv.getAdapter().getView(11, null, lv).performClick();
		messages(list, 12);
	}

	/**
	 * Goes from FindClass to FindByPhone, searches the number, expects exactly one class and opens
	 * its ClassXiangX detail.
	 */
	private ClassXiangX findByPhone(String mobile) {
		FindClass find = start(FindClass.class);
		find.findViewById(R.id.ly_find_phone).performClick();
		FindByPhone byPhone = start(shadowOf(find).getNextStartedActivity());
		type(byPhone, R.id.et_pn, mobile);
		click(byPhone, R.id.sousuo);
		ListView lv = (ListView) byPhone.findViewById(R.id.lvclassxinx);
		await(() -> lv.getAdapter().getCount() == 1);
		clickRow(lv, 0);
		return start(shadowOf(byPhone).getNextStartedActivity());
	}

	/**
	 * Types the remark, taps yes and expects ShenQinYes as the next screen.
	 */
	private void apply(ClassXiangX detail, String remark) {
		type(detail, R.id.ed_cna, remark);
		click(detail, R.id.yes);
		assertEquals(ShenQinYes.class.getName(), awaitStarted(detail).getComponent().getClassName());
	}

	@Test
	public void anApplicationFoundByNumberIsAgreedWithTheCreatorsIdentity() throws Exception {
		signIn("13900000002");
		ClassXiangX detail = findByPhone("13800000001");
		// An empty remark must be refused with a toast before the real application is sent.
		click(detail, R.id.yes);
		assertEquals("请填写申请留言", toast());
		apply(detail, "我是李四的家长");
		signIn("13800000001");
		XTxxClassInfoList list = start(XTxxClassInfoList.class);
		// The creator accepts from the same message list, and the card typed there is stored for
		// the applicant li.
		row(messages(list, 1), 0).findViewById(R.id.yes).performClick();
		NewPeopleNameUp card = start(awaitStarted(list));
		type(card, R.id.ed_cna, "李四爸爸");
		click(card, R.id.save);
		await(card::isFinishing);
		assertEquals("李四爸爸", server.classes.get(classId).members.get(li).card);
	}

	@Test
	public void aClassIsFoundFromTheContactsAndARefusedApplicantStaysOut() throws Exception {
		// The contact's number contains spaces, and the class must still be found through it.
		contacts("张老师", "138 0000 0001");
		signIn("13900000003");
		ClassXinX fromContacts = start(ClassXinX.class);
		ListView lv = (ListView) fromContacts.findViewById(R.id.lvclassxinx);
		await(() -> lv.getAdapter().getCount() == 1);
		clickRow(lv, 0);
		apply(start(shadowOf(fromContacts).getNextStartedActivity()), "王五的家长");
		signIn("13800000001");
		XTxxClassInfoList list = start(XTxxClassInfoList.class);
		XListView rows = messages(list, 1);
		// Item position 1 again skips the header.
		rows.performItemClick(row(rows, 0), 1, 1);
		XTxxXx detail = start(shadowOf(list).getNextStartedActivity());
		click(detail, R.id.no);
		// tyes becoming visible marks the refusal as handled, after which the applicant must not
		// be a member.
		await(() -> detail.findViewById(R.id.tyes).isShown());
		assertFalse(server.classes.get(classId).members.containsKey(wang));
	}

	@Test
	public void clearEmptiesTheListAndAnUnknownNumberFindsNothing() throws Exception {
		invite("13900000002");
		signIn("13900000002");
		XTxxClassInfoList list = start(XTxxClassInfoList.class);
		messages(list, 1);
		// qingk asks for confirmation, and only the positive button clears the list down to zero
		// messages.
		click(list, R.id.qingk);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		messages(list, 0);
		FindByPhone byPhone = start(FindByPhone.class);
		// No user was added with this number, so the search must show the text view instead of
		// results.
		type(byPhone, R.id.et_pn, "13700000000");
		click(byPhone, R.id.sousuo);
		await(() -> byPhone.findViewById(R.id.text).isShown());
	}
}
