package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.notify.NewClassInfoList;
import com.galnorix.xiyuanxiaoxue.notify.NewPeopleNameUp;
import com.galnorix.xiyuanxiaoxue.notify.NoticeTouX;
import com.galnorix.xiyuanxiaoxue.notify.NotifyActivity;
import com.galnorix.xiyuanxiaoxue.notify.XTxxClassInfoList;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests of the class list in NotifyActivity and of the NoticeTouX detail screen, seen as Li, a
 * member of classes that Zhang created.
 */
public class NewsTest extends AppTest {

	@Before
	public void users() {
		server.addUser("13800000001", "secret1", "Zhang");
		// Li is added second, so the members maps below reach him under key 2.
		server.addUser("13900000002", "secret1", "Li");
		signIn("13900000002");
	}

	/**
	 * The rows once the list holds this many (the header and footer rows left out); an accepted
	 * invitation keeps the system-messages row below the classes.
	 */
	private static XListView rows(NotifyActivity news, int count) {
		XListView lv = (XListView) news.findViewById(R.id.lv_news);
		// The header and footer rows are not data rows, so they are subtracted. The wait ends only
		// once the asynchronous load has filled exactly this many rows.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == count);
		return lv;
	}

	private static View row(XListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		// Adapter position 0 is the pull-to-refresh header, so data row i sits at i + 1.
		return a.getView(i + 1, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void pullToRefresh(XListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 390-pixel drag down, from y=10 to y=400, so that releasing the header starts a
		// refresh.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The stand-in serves a plain green logo; the placeholder class_none is light blue. */
	private static boolean showsGreen(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		// Only the top-left pixel is sampled. Green must beat both red and blue, which the
		// light-blue placeholder fails.
		int p = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		return Color.green(p) > Color.blue(p) && Color.green(p) > Color.red(p);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void classRowsShowCaptionsBadgesAndIcons() throws Exception {
		int a = classWith("13800000001", "一班", "13900000002");
		classWith("13800000001", "二班", "13900000002");
		call(server.tokenFor("13800000001"), "Notify/ClassNotifyPost.ashx?classID=" + a + "&text=hello&receivers=");
		// Li creates this class alone. It gets no notice, so its row shows neither the badge nor
		// image_rz.
		classWith("13900000002", "三班");
		// Four rows: the three classes, then the system-messages row last.
		XListView lv = rows(start(NotifyActivity.class), 4);
		assertEquals("一班", text(row(lv, 0), R.id.biaoti));
		// The badge counts the one notice posted to this class.
		assertEquals("1", text(row(lv, 0), R.id.qpnum));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.image_rz).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.qpnum).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.image_rz).getVisibility());
		assertEquals("系统消息", text(row(lv, 3), R.id.biaoti));
		ImageView logo = (ImageView) row(lv, 0).findViewById(R.id.peopleicon);
		// Logos load asynchronously, so this waits instead of asserting at once.
		await(() -> showsGreen(logo));
	}

	@Test
	public void noClassShowsTheEmptyStateAndPullToRefreshShowsANewOne() throws Exception {
		NotifyActivity news = start(NotifyActivity.class);
		// With no class, the empty-state text shows in place of the list.
		await(() -> news.findViewById(R.id.text).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, news.findViewById(R.id.lv_news).getVisibility());
		classWith("13800000001", "一班", "13900000002");
		pullToRefresh((XListView) news.findViewById(R.id.lv_news));
		await(() -> news.findViewById(R.id.lv_news).getVisibility() == View.VISIBLE);
		// Two rows: the new class and the system-messages row.
		assertEquals("一班", text(row(rows(news, 2), 0), R.id.biaoti));
	}

	@Test
	public void rowsOpenTheNoticesTheSystemMessagesAndTheClassDetail() throws Exception {
		int a = classWith("13800000001", "一班", "13900000002");
		NotifyActivity news = start(NotifyActivity.class);
		XListView lv = rows(news, 2);
		// Position 1 is data row 0 after the header. The click stores the class id in "newclass"
		// for the notice list to read.
		lv.performItemClick(row(lv, 0), 1, 1);
		assertEquals(NewClassInfoList.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(a), context().getSharedPreferences("newclass", 0).getString("ClassID", null));
		lv.performItemClick(row(lv, 1), 2, 2);
		assertEquals(XTxxClassInfoList.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		// The icon has its own click that opens the class detail, not the notices.
		row(lv, 0).findViewById(R.id.peopleicon).performClick();
		assertEquals(NoticeTouX.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	private NoticeTouX detail(int classId) {
		// NoticeTouX reads the class from this preference, so it is written before the screen
		// starts.
		context().getSharedPreferences("newclass", 0).edit().putString("ClassID", String.valueOf(classId)).commit();
		NoticeTouX d = start(NoticeTouX.class);
		// The class name filling in marks the detail as loaded.
		await(() -> ((TextView) d.findViewById(R.id.classname)).getText().length() > 0);
		return d;
	}

	@Test
	public void theDetailShowsTheClassAndSwitchesAlertsOff() throws Exception {
		int a = classWith("13800000001", "一班", "13900000002");
		call(server.tokenFor("13800000001"), "Personal/ClassModifyReview.ashx?classID=" + a + "&review=春游");
		NoticeTouX d = detail(a);
		assertEquals("Zhang", ((TextView) d.findViewById(R.id.name)).getText().toString());
		assertEquals("春游", ((TextView) d.findViewById(R.id.gonggao)).getText().toString());
		// The 2 counts Zhang and Li.
		assertEquals("2/100", ((TextView) d.findViewById(R.id.txt_chengyuan_num)).getText().toString());
		assertEquals("Li", ((TextView) d.findViewById(R.id.shenfen)).getText().toString());
		assertEquals("西苑小学", ((TextView) d.findViewById(R.id.txt_rz)).getText().toString());
		CheckBox box = (CheckBox) d.findViewById(R.id.classbox);
		box.performClick();
		// Unchecking the box turns alerts off for Li, and his class row then shows image_off.
		await(() -> !server.classes.get(a).members.get(2).alert);
		XListView lv = rows(start(NotifyActivity.class), 2);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.image_off).getVisibility());
	}

	@Test
	public void aRefusedSwitchIsPutBackWithoutSendingAgain() throws Exception {
		int a = classWith("13800000001", "一班", "13900000002");
		NoticeTouX d = detail(a);
		// Dropping Li from the class makes the server refuse the switch that follows.
		server.classes.get(a).members.remove(2);
		CheckBox box = (CheckBox) d.findViewById(R.id.classbox);
		box.performClick();
		await(() -> box.isChecked());
		// After idling a second there must be exactly one call. Putting the box back must not fire
		// its listener and send again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(1, server.calls.stream().filter("Notify/ClassDetailSetAlert.ashx"::equals).count());
		// Points the service at the image path, so the reply cannot be parsed as JSON.
		ServiceHelper.URls = server.hybrid() + "img/"; // a reply that is no JSON
		box.performClick();
		await(() -> "数据异常".equals(toast()));
		assertEquals(true, box.isChecked());
		// The progress dialog must be gone even when the reply fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theIdentityChangesAndAMemberQuits() throws Exception {
		int a = classWith("13800000001", "一班", "13900000002");
		NoticeTouX d = detail(a);
		d.findViewById(R.id.classshenfen).performClick();
		NewPeopleNameUp card = start(shadowOf(d).getNextStartedActivity());
		type(card, R.id.ed_cna, "李四爸爸");
		click(card, R.id.save);
		await(card::isFinishing);
		// Resuming reloads the detail, which now shows the new card name.
		resume(d);
		assertEquals("李四爸爸", ((TextView) d.findViewById(R.id.shenfen)).getText().toString());
		assertEquals("李四爸爸", server.classes.get(a).members.get(2).card);
		click(d, R.id.exit);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(d::isFinishing);
		assertFalse(server.classes.get(a).members.containsKey(2));
		// Once Li has quit, only the system-messages row is left.
		assertEquals("系统消息", text(row(rows(start(NotifyActivity.class), 1), 0), R.id.biaoti));
	}

	@Test
	public void theCreatorHasNoQuitButtonAndTheServerRefusesItsQuit() throws Exception {
		signIn("13800000001");
		int a = classWith("13800000001", "一班");
		// The creator sees no quit button, and the server refuses the quit call as well.
		assertEquals(View.GONE, detail(a).findViewById(R.id.exit).getVisibility());
		assertEquals("班级创建者不能退出班级",
				call(server.tokenFor("13800000001"), "Notify/ClassDetailQuit.ashx?classid=" + a).getString("Message"));
	}
}
