package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.notify.ChooseActivity;
import com.galnorix.xiyuanxiaoxue.notify.ForwardingClassGO;
import com.galnorix.xiyuanxiaoxue.notify.ForwardingClassList;
import com.galnorix.xiyuanxiaoxue.notify.NewClassInfoList;
import com.galnorix.xiyuanxiaoxue.notify.NotifyShow;
import com.galnorix.xiyuanxiaoxue.notify.SaveMessageActivity;
import com.galnorix.xiyuanxiaoxue.notify.SaveMessageVideoActivity;
import com.galnorix.xiyuanxiaoxue.notify.SetReply;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class NoticeTest extends AppTest {
	int classId;

	@Before
	public void aClass() throws Exception {
		server.addUser("13800000001", "secret1", "Zhang");
		server.addUser("13900000002", "secret1", "Li");
		server.addUser("13900000003", "secret1", "Wang");
		// Zhang creates the class, Li and Wang are its members, and Zhang signs in.
		classId = classWith("13800000001", "一班", "13900000002", "13900000003");
		signIn("13800000001");
	}

	private NewClassInfoList notices(int classId, String popem) {
		// Popem "2" is used for the creator. With "0" the post button stays hidden, as the member
		// test shows.
		context().getSharedPreferences("newclass", 0).edit().putString("ClassID", String.valueOf(classId))
				.putString("Popem", popem).putString("Caption", "一班").commit();
		return start(NewClassInfoList.class);
	}

	/** The notice rows once the list holds this many (header and footer left out). */
	private static XListView rows(Activity list, int count) {
		XListView lv = (XListView) list.findViewById(R.id.lv_news);
		// Header and footer are subtracted, so count is the number of notices.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == count);
		return lv;
	}

	private static View row(XListView lv, int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private void post(String text) throws Exception {
		// An empty receivers list sends the notice to every member.
		call(server.tokenFor("13800000001"), "Notify/ClassNotifyPost.ashx?classID=" + classId + "&text=" + text + "&receivers=");
	}

	private JSONArray listAs(String mobile, int classId) throws Exception {
		// The first page, up to 10 notices, as that member sees it.
		return call(server.tokenFor(mobile), "Notify/ClassNotifyListV3.ashx?classID=" + classId + "&pageID=1&pageSize=10")
				.getJSONArray("List");
	}

	@Test
	public void theCreatorPostsToTheWholeClass() throws Exception {
		NewClassInfoList list = notices(classId, "2");
		// Waits for the empty list to load before pressing post.
		rows(list, 0);
		click(list, R.id.go);
		SaveMessageActivity form = start(shadowOf(list).getNextStartedActivity());
		click(form, R.id.save_message);
		// Empty text is refused with a toast, and the form stays open.
		assertEquals("通知内容不能为空", toast());
		type(form, R.id.edit_pl, "明天春游");
		click(form, R.id.save_message);
		await(form::isFinishing);
		resume(list);
		assertEquals("明天春游", ((TextView) row(rows(list, 1), 0).findViewById(R.id.biaoti)).getText().toString());
		assertEquals(1, listAs("13900000003", classId).length());
	}

	@Test
	public void aNoticeToAChosenMemberIsHiddenFromTheOthers() throws Exception {
		SaveMessageActivity form = start(new Intent(context(), SaveMessageActivity.class));
		// The chooser reads the class when it is opened, so setting it after the form starts is
		// early enough.
		context().getSharedPreferences("newclass", 0).edit().putString("ClassID", String.valueOf(classId)).commit();
		form.findViewById(R.id.choose).performClick();
		Intent chooseIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		unreachable(() -> start(chooseIntent));
		ChooseActivity choose = start(chooseIntent);
		ListView lv = (ListView) choose.findViewById(R.id.lvclassxinx);
		// Three rows, one for each member, the creator included.
		await(() -> lv.getAdapter().getCount() == 3);
		clickRow(lv, 1);
		click(choose, R.id.yes);
		// The chooser's result is handed back by hand.
		shadowOf(form).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("接收人：1人", ((TextView) form.findViewById(R.id.whatpeoplenum)).getText().toString());
		type(form, R.id.edit_pl, "Li only");
		click(form, R.id.save_message);
		await(form::isFinishing);
		assertEquals(1, listAs("13900000002", classId).length());
		// Wang was not chosen, so the notice is hidden from him.
		assertEquals(0, listAs("13900000003", classId).length());
	}

	@Test
	public void aVideoNoticeCarriesThePickedFile() throws Exception {
		context().getSharedPreferences("newclass", 0).edit().putString("ClassID", String.valueOf(classId)).commit();
		SaveMessageVideoActivity form = start(SaveMessageVideoActivity.class);
		type(form, R.id.edit_pl, "运动会视频");
		click(form, R.id.save_message);
		assertEquals("请选择视频", toast());
		click(form, R.id.video_go);
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File video = File.createTempFile("clip", ".mp4");
		// A path that does not exist, so reading the video fails.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video + ".gone"))));
		click(form, R.id.save_message);
		// A fixed second gives any upload time to run; the form must still be open afterwards.
		long settle = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > settle);
		assertEquals("视频无法读取", toast());
		assertEquals(false, form.isFinishing());
		// Eight bytes that start an MP4 "ftyp" box. The download below must return exactly these
		// 8.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		click(form, R.id.save_message);
		await(form::isFinishing);
		assertEquals(1, listAs("13900000002", classId).length());
		org.json.JSONObject item = listAs("13900000002", classId).getJSONObject(0);
		assertEquals(4, item.getInt("Type"));
		String page = read(item.getString("PageUrl") + "&token=" + server.tokenFor("13900000002"));
		// The link sits between href=" and the visible link text; the + 6 skips the length of
		// href=".
		String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">视频"));
		try (InputStream in = new URL(link).openStream()) {
			assertEquals(8, in.readAllBytes().length);
		}
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Read as UTF-8 so that Chinese text compares correctly.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void aMemberReadsTheNoticePageWithoutManagementButtons() throws Exception {
		post("明天春游");
		signIn("13900000002");
		NewClassInfoList list = notices(classId, "0");
		XListView lv = rows(list, 1);
		// With Popem "0" the member gets no post button.
		assertEquals(false, list.findViewById(R.id.go).isShown());
		lv.performItemClick(row(lv, 0), 1, 1);
		NotifyShow show = start(shadowOf(list).getNextStartedActivity());
		String url = shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(read(url).contains("明天春游"));
		assertEquals(View.GONE, show.findViewById(R.id.del).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.setreply).getVisibility());
		// The server refuses a member's delete as well, not only the hidden button.
		assertEquals("你不能删除这条通知", call(server.tokenFor("13900000002"), "Notify/ClassNotifyDeleteV2.ashx?articleID="
				+ listAs("13900000002", classId).getJSONObject(0).getInt("ArticleID")).getString("Message"));
	}

	@Test
	public void theUnreadBadgeStaysUntilThePageIsFetched() throws Exception {
		post("明天春游");
		String li = server.tokenFor("13900000002");
		// The unread count stays at 1 until the notice page itself is fetched with Li's token.
		assertEquals("1", call(li, "Notify/ClassGroupV3.ashx?x=").getJSONArray("List").getJSONObject(0).getString("NotifyCount"));
		read(listAs("13900000002", classId).getJSONObject(0).getString("PageUrl") + "&token=" + li);
		assertEquals("0", call(li, "Notify/ClassGroupV3.ashx?x=").getJSONArray("List").getJSONObject(0).getString("NotifyCount"));
	}

	private NotifyShow openFirst(NewClassInfoList list) {
		XListView lv = rows(list, 1);
		// Position 1 is the first notice after the header.
		lv.performItemClick(row(lv, 0), 1, 1);
		return start(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void theCreatorDeletesANotice() throws Exception {
		post("明天春游");
		NewClassInfoList list = notices(classId, "2");
		NotifyShow show = openFirst(list);
		click(show, R.id.del);
		await(show::isFinishing);
		resume(list);
		rows(list, 0);
		assertEquals(0, listAs("13900000002", classId).length());
	}

	@Test
	public void commentsTurnedOffShowOnTheList() throws Exception {
		post("明天春游");
		NewClassInfoList list = notices(classId, "2");
		assertEquals(View.VISIBLE, row(rows(list, 1), 0).findViewById(R.id.txt_pl).getVisibility());
		NotifyShow show = openFirst(list);
		click(show, R.id.setreply);
		SetReply reply = start(shadowOf(show).getNextStartedActivity());
		// The box starts checked, since comments are on by default.
		assertTrue(((CheckBox) reply.findViewById(R.id.cb)).isChecked());
		((CheckBox) reply.findViewById(R.id.cb)).setChecked(false);
		click(reply, R.id.save);
		await(reply::isFinishing);
		resume(list);
		await(() -> row(rows(list, 1), 0).findViewById(R.id.txt_pl).getVisibility() == View.GONE);
	}

	@Test
	public void aForwardedNoticeAppearsInTheOtherClassWithTheComment() throws Exception {
		post("明天春游");
		// Only Wang is in the second class.
		int other = classWith("13800000001", "二班", "13900000003");
		NotifyShow show = openFirst(notices(classId, "2"));
		click(show, R.id.zhuanfa);
		ForwardingClassList targets = start(shadowOf(show).getNextStartedActivity());
		ListView lv = (ListView) targets.findViewById(R.id.lvclassxinx);
		// One target: the other class. The class being forwarded from is left out.
		await(() -> lv.getAdapter().getCount() == 1);
		clickRow(lv, 0);
		ForwardingClassGO go = start(shadowOf(targets).getNextStartedActivity());
		// The & checks that the comment reaches the server intact. It becomes the copy's title,
		// and the original text is kept.
		type(go, R.id.et_gg, "请二班家长注意&带伞");
		click(go, R.id.gg_save);
		await(go::isFinishing);
		org.json.JSONObject copy = listAs("13900000003", other).getJSONObject(0);
		assertEquals("请二班家长注意&带伞", copy.getString("Title"));
		assertEquals("明天春游", copy.getString("Text"));
	}

	@Test
	public void moreThanTenNoticesLoadInPages() throws Exception {
		// Twelve notices against a page size of 10.
		for (int i = 0; i < 12; i++) {
			post("n" + i);
		}
		NewClassInfoList list = notices(classId, "2");
		XListView lv = rows(list, 10);
		// The footer sits at adapter position 11: the header, then the 10 loaded rows.
		View footer = lv.getAdapter().getView(11, null, lv);
		unreachable(footer::performClick);
		footer.performClick();
		rows(list, 12);
		// Newest first, so the oldest notice, n0, comes last on the second page.
		assertEquals("n0", ((TextView) row(lv, 11).findViewById(R.id.biaoti)).getText().toString());
	}
}
