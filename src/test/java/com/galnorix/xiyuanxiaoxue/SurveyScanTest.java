package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galnorix.xiyuanxiaoxue.discover.CaptureActivity;
import com.galnorix.xiyuanxiaoxue.discover.DiscoverActivity;
import com.galnorix.xiyuanxiaoxue.discover.ResultOKActivity;
import com.galnorix.xiyuanxiaoxue.discover.SaoMiaoJG;
import com.galnorix.xiyuanxiaoxue.notify.NewClassInfoList;
import com.galnorix.xiyuanxiaoxue.notify.NotifySurveyShow;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SurveyScanTest extends AppTest {
	int classId;

	@Before
	public void aClass() throws Exception {
		server.addUser("13800000001", "secret1", "Zhang");
		server.addUser("13900000002", "secret1", "Li");
		classId = classWith("13800000001", "一班", "13900000002");
		signIn("13900000002");
		// Popem "2" and the class id are shared by every test here.
		context().getSharedPreferences("newclass", 0).edit().putString("ClassID", String.valueOf(classId))
				.putString("Popem", "2").commit();
	}

	/**
	 * Items carry only their text. The server assigns QuestionID and ItemID, which the answers
	 * refer to.
	 */
	private static JSONObject question(String type, String name, String... items) throws Exception {
		JSONArray list = new JSONArray();
		for (String item : items) {
			list.put(new JSONObject().put("Text", item));
		}
		return new JSONObject().put("Type", type).put("Name", name).put("Items", list);
	}

	/** Taps an option row the list itself laid out. */
	private static void tapOption(ListView lv, int position) {
		// Rows exist only once the list has laid them out. The short idle lets the handler for the
		// tap run.
		await(() -> lv.getChildCount() > position);
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	@Test
	public void aSurveyIsAnsweredOnceThroughItsQuestions() throws Exception {
		// Two single-pick questions, one with several picks, and one free-text question.
		JSONArray questions = new JSONArray().put(question("1", "周末去哪", "公园", "博物馆"))
				.put(question("1", "几点出发", "八点", "九点")).put(question("2", "带什么", "水", "帽子", "伞"))
				.put(question("3", "建议"));
		int id = server.postSurvey("13800000001", classId, "春游调查", questions);
		NewClassInfoList list = start(NewClassInfoList.class);
		XListView lv = (XListView) list.findViewById(R.id.lv_news);
		// Three positions: the header, the survey and the footer.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		NotifySurveyShow survey = start(shadowOf(list).getNextStartedActivity());
		ListView options = (ListView) survey.findViewById(R.id.listView1);
		await(() -> "周末去哪".equals(((TextView) survey.findViewById(R.id.txt_biaoti)).getText().toString()));
		click(survey, R.id.bt_xia);
		// Going on without a pick is refused.
		assertEquals("请选择问题答案", toast());
		tapOption(options, 1);
		click(survey, R.id.bt_xia);
		tapOption(options, 0);
		click(survey, R.id.bt_xia);
		// Going back to question two; the pick made there next replaces the earlier one.
		click(survey, R.id.bt_shang);
		assertEquals("几点出发", ((TextView) survey.findViewById(R.id.txt_biaoti)).getText().toString());
		tapOption(options, 1);
		click(survey, R.id.bt_xia);
		assertEquals("带什么", ((TextView) survey.findViewById(R.id.txt_biaoti)).getText().toString());
		tapOption(options, 0);
		tapOption(options, 2);
		((android.widget.BaseAdapter) options.getAdapter()).notifyDataSetChanged(); // a redraw keeps the picks
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		click(survey, R.id.bt_xia);
		assertEquals("建议", ((TextView) survey.findViewById(R.id.txt_biaoti)).getText().toString());
		click(survey, R.id.bt_xia);
		assertEquals("内容不能为空", toast());
		((EditText) survey.findViewById(R.id.editText1)).setText("早点出发");
		unreachable(() -> click(survey, R.id.bt_xia));
		click(survey, R.id.bt_xia);
		await(survey::isFinishing);

		// Answers are kept per user, and Li is 2. Each QuestionID maps to the chosen ItemID;
		// several picks become ids joined by a comma, and free text is stored as typed.
		JSONObject answer = server.notices.get(id).answers.get(2);
		JSONArray q = server.notices.get(id).questions;
		assertEquals(q.getJSONObject(0).getJSONArray("Items").getJSONObject(1).getString("ItemID"),
				answer.getString(q.getJSONObject(0).getString("QuestionID")));
		assertEquals(q.getJSONObject(1).getJSONArray("Items").getJSONObject(1).getString("ItemID"),
				answer.getString(q.getJSONObject(1).getString("QuestionID")));
		assertEquals(q.getJSONObject(2).getJSONArray("Items").getJSONObject(0).getInt("ItemID") + ","
				+ q.getJSONObject(2).getJSONArray("Items").getJSONObject(2).getInt("ItemID"),
				answer.getString(q.getJSONObject(2).getString("QuestionID")));
		assertEquals("早点出发", answer.getString(q.getJSONObject(3).getString("QuestionID")));

		NewClassInfoList again = start(NewClassInfoList.class);
		XListView rows = (XListView) again.findViewById(R.id.lv_news);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// "(1)" counts Li's one answer.
		assertEquals("(1)", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txt_yd_num)).getText()
				.toString());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		// A second try is refused.
		assertEquals("你已参加过此调查", toast());
	}

	/** The camera is the host's: it hands the scanner one preview frame holding this QR code. */
	static void scan(CaptureActivity capture, String text) throws Exception {
		// Reads the private field "camera", so renaming that field breaks this helper.
		java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the preview size, so each matrix cell maps onto one luma pixel.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
				java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		// A YUV 4:2:0 frame, the camera's default NV21: width*height luma bytes followed by half
		// as many chroma bytes. For 640x480 that is 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A chroma of 128 is neutral. The luma is overwritten next with 0 for dark modules and 255
		// for light ones.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Opens the scanner from this screen, scans the text and hands the result back. */
	static void scanFrom(Activity screen, String text) throws Exception {
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The same start also sits in the plain started queue. Consuming it here lets later checks
		// see the screen that comes after the scan.
		shadowOf(screen).getNextStartedActivity();
		CaptureActivity capture = start(open);
		scan(capture, text);
		// One decoded frame is enough to finish the scanner.
		assertTrue(capture.isFinishing());
		shadowOf(screen).receiveResult(open, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scanningTheSignInCodeSignsTheWebVersionIn() throws Exception {
		DiscoverActivity discover = start(DiscoverActivity.class);
		discover.findViewById(R.id.ewm).performClick();
		// The scanned sign-in link first asks for confirmation in a dialog.
		scanFrom(discover, server.webSignInUrl());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ResultOKActivity ok = start(awaitStarted(discover));
		assertEquals("网页版登录成功", ((TextView) ok.findViewById(R.id.tv_ok)).getText().toString());
		assertEquals(0, call(server.tokenFor("13900000002"), "QrCode/Online.ashx?x=").getInt("Result"));
	}

	@Test
	public void scanningOtherTextShowsIt() throws Exception {
		DiscoverActivity discover = start(DiscoverActivity.class);
		discover.findViewById(R.id.ewm).performClick();
		// Text that is not the sign-in link goes to SaoMiaoJG and is shown as it is.
		scanFrom(discover, "西苑小学 2026");
		SaoMiaoJG result = start(shadowOf(discover).getNextStartedActivity());
		assertEquals("西苑小学 2026", ((TextView) result.findViewById(R.id.saomiaotext)).getText().toString());
	}

	@Test
	public void theScannerGoesBackWithNothingOnBack() {
		CaptureActivity capture = start(CaptureActivity.class);
		capture.onBackPressed();
		// Leaving without a scan returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}

	private void webGo(NewClassInfoList list) {
		click(list, R.id.add);
		// The menu is a PopupWindow, found through the application's shadow.
		View menu = shadowOf((Application) context()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.web_go).performClick();
	}

	@Test
	public void aWebActionGoesToTheSignedInWebVersionOrSignsItInFirst() throws Exception {
		NewClassInfoList list = start(NewClassInfoList.class);
		webGo(list);
		// While the web version is signed out, the action opens the scanner with a message. Once
		// it is signed in, the action goes straight to ResultOKActivity.
		await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent scanner = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals("网页版未登录，请扫描网页版上的二维码", scanner.getStringExtra("message"));
		scanFrom(list, server.webSignInUrl());
		ResultOKActivity first = start(awaitStarted(list));
		assertEquals("请在网页版上发布通知", ((TextView) first.findViewById(R.id.tv_ok)).getText().toString());
		webGo(list);
		ResultOKActivity second = start(awaitStarted(list));
		assertEquals("请在网页版上发布通知", ((TextView) second.findViewById(R.id.tv_ok)).getText().toString());
	}
}
