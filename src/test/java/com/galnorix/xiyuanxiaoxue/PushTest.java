package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.galnorix.xiyuanxiaoxue.helper.ContextUtil;
import com.galnorix.xiyuanxiaoxue.login.Ready;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.notify.NotifyShow;
import com.galnorix.xiyuanxiaoxue.notify.NotifySurveyShow;
import com.galnorix.xiyuanxiaoxue.notify.XTxxClassInfoList;
import com.galnorix.xiyuanxiaoxue.service.MyReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PushTest extends AppTest {
	int classId;

	@Before
	public void aClass() throws Exception {
		// Zhang creates the class and posts; Li is the member who receives the pushes.
		server.addUser("13800000001", "secret1", "Zhang");
		server.addUser("13900000002", "secret1", "Li");
		classId = classWith("13800000001", "一班", "13900000002");
		signIn("13900000002");
	}

	/**
	 * The push service delivers a custom message: the broadcast the manifest registers MyReceiver
	 * for, handed to a receiver made for it as the system does once the app is running.
	 */
	private Intent push(String extra) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新通知").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		// Checks that the manifest routes this action to MyReceiver, then calls the receiver
		// directly.
		assertEquals(MyReceiver.class.getName(), context().getPackageManager().queryBroadcastReceivers(
				new Intent(message).setPackage(context().getPackageName()), 0).get(0).activityInfo.name);
		new MyReceiver().onReceive(context(), message);
		// The notification is built asynchronously under id 0. Its content intent is what a tap
		// would open.
		await(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aNoticePushOpensTheNoticePage() throws Exception {
		call(server.tokenFor("13800000001"), "Notify/ClassNotifyPost.ashx?classID=" + classId + "&text=hello&receivers=");
		// The only notice on the server.
		int id = server.notices.keySet().iterator().next();
		// Notices and surveys share pushtype 1; the receiver picks the screen from what the id
		// refers to.
		Intent open = push("{\"pushtype\":1,\"pushvalue\":" + id + "}");
		assertEquals(NotifyShow.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("url").startsWith(server.hybrid() + "Notice.aspx?id=" + id + "&token="));
	}

	@Test
	public void aSurveyPushOpensTheSurvey() throws Exception {
		JSONArray questions = new JSONArray().put(new JSONObject().put("Type", "3").put("Name", "建议")
				.put("Items", new JSONArray()));
		int id = server.postSurvey("13800000001", classId, "调查", questions);
		Intent open = push("{\"pushtype\":1,\"pushvalue\":" + id + "}");
		assertEquals(NotifySurveyShow.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("ArticleID", 0));
	}

	@Test
	public void anInvitationPushOpensTheSystemMessages() {
		assertEquals(XTxxClassInfoList.class.getName(), push("{\"pushtype\":2}").getComponent().getClassName());
	}

	@Test
	public void aMalformedPushOpensTheNewsTab() {
		// An extra that does not parse falls back to the main screen, with tab 1 saved.
		assertEquals(MainActivity.class.getName(), push("not json").getComponent().getClassName());
		assertEquals(1, context().getSharedPreferences("user", 0).getInt("tab", 0));
	}

	@Test
	public void theAppStartsThroughContextUtilAndRegistersItsAlias() {
		assertTrue(context() instanceof ContextUtil);
		assertTrue(ImageLoader.getInstance().isInited());
		// Cleared so that the wait only sees an alias set by this start.
		JPushInterface.alias = null;
		start(Ready.class);
		// Lets work that Ready posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> JPushInterface.alias != null);
		// The alias is "client" followed by the ClientID saved at sign-in.
		assertEquals("client" + context().getSharedPreferences("user", 0).getInt("ClientID", -1), JPushInterface.alias);
	}
}
