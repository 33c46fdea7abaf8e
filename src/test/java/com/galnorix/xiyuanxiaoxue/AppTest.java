package com.galnorix.xiyuanxiaoxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.galnorix.stub.StandInServer;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// The API and hybrid addresses are static, so each test points them at its own server
		// before any screen starts.
		ServiceHelper.URls = server.api();
		ServiceHelper.URlsh = server.hybrid();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Background data is switched on so the app sees a network; LoginTest turns it off to
		// reach the no-network dialog.
		shadowOf(cm).setBackgroundDataSetting(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper (where loopj answers) until the condition holds; fails after 10 s. */
	protected static void await(BooleanSupplier condition) {
		// The deadline uses the wall clock, not the looper's clock, so idling the looper doesn't
		// bring the timeout nearer.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the callbacks already posted to the main looper; the short sleep gives
			// the client's background thread time to answer before the next check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs a device in as this user, as Ready and LoginActivity leave the "user" prefs. */
	protected void signIn(String mobile) {
		// Every user is scanned, so the last one with this mobile wins; nick stays null if none
		// matches.
		String nick = null;
		for (StandInServer.User u : server.users.values()) {
			nick = u.mobile.equals(mobile) ? u.nick : nick;
		}
		// UserID is stored as 1 for any mobile. commit() writes at once, so an activity started
		// right after reads these values.
		context().getSharedPreferences("user", 0).edit().putString("Token", server.tokenFor(mobile))
				.putInt("UserID", 1).putString("Mobile", mobile).putString("Nick", nick).commit();
	}

	/** Runs the action while the server answers nothing, and waits for the app's network error tip. */
	protected void unreachable(Runnable action) {
		// Calls go under "none/", where the server answers nothing. If the tip never shows, await
		// throws and the address stays here until the next test's setup resets it.
		ServiceHelper.URls = server.api() + "none/";
		action.run();
		await(() -> "网络连接失败，请检查网络".equals(toast()));
		ServiceHelper.URls = server.api();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(new Intent(context(), type));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			// The class is taken from the intent's component, so the intent must be explicit; an
			// implicit one has no component and fails here.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
			// Keyed by the activity so resume() can drive the same controller later.
			CONTROLLERS.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	/** The user comes back to this screen from another one. */
	protected static void resume(Activity a) {
		// Only activities opened through start() are in the map; any other gives a
		// NullPointerException.
		CONTROLLERS.get(a).pause().resume();
	}

	/** Waits for the activity to start another screen and returns that intent. */
	protected static Intent awaitStarted(Activity a) {
		Intent[] next = new Intent[1];
		// The intent is kept inside the condition because getNextStartedActivity() takes it off
		// the queue; a second call would return the next one.
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The message sits in R.id.tips_msg of the app's own toast layout; null before any toast.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A call to the stand-in as another client (another user's device or the web version). */
	protected JSONObject call(String token, String pathAndQuery) throws Exception {
		// URI.toASCIIString() percent-encodes non-ASCII text such as Chinese class names. The
		// token is appended with '&', so pathAndQuery must already hold a '?'.
		HttpURLConnection c = (HttpURLConnection) new URL(new java.net.URI(server.api() + pathAndQuery + "&token=" + token).toASCIIString())
				.openConnection();
		byte[] body = c.getInputStream().readAllBytes();
		// Bodies that start with the gzip magic bytes 0x1f 0x8b are decompressed; any other body
		// is read as UTF-8.
		boolean gz = body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
		return new JSONObject(gz ? MessageGZIP.uncompressToString(body) : new String(body, "UTF-8"));
	}

	/** A class made by its owner's device, which invites the members; each accepts on their own. */
	protected int classWith(String owner, String name, String... members) throws Exception {
		int classId = call(server.tokenFor(owner), "Personal/ClassCreate.ashx?name=" + name + "&cardname=" + owner)
				.getJSONObject("ClassDetail").getInt("ClassID");
		int ownerId = server.classes.get(classId).ownerId;
		for (String m : members) {
			invite(owner, classId, m);
			call(server.tokenFor(m), "Notify/ClassInviteRespond.ashx?classid=" + classId + "&relateuserid=" + ownerId
					+ "&type=1&respondvalue=1");
		}
		return classId;
	}

	/** The owner's device invites one number, encoded as the app encodes "mobiles". */
	protected void invite(String owner, int classId, String mobile) throws Exception {
		// Comma-terminated, compressed, then Base64 with flag 0 (DEFAULT). The result is
		// URL-encoded because Base64 can hold '+', '/' and '='.
		String list = android.util.Base64.encodeToString(MessageGZIP.compressToByte(mobile + ","), 0);
		call(server.tokenFor(owner), "Personal/ClassUserInviteV3.ashx?classID=" + classId + "&mobiles="
				+ java.net.URLEncoder.encode(list, "UTF-8"));
	}

	/** Taps a list row as the user would: the row's own view is handed to the listener. */
	protected static void clickRow(ListView lv, int position) {
		// A fresh row view is built and passed, so listeners that look up widgets in the clicked
		// view find them.
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
	}

	/** The phone's contacts (the host's part): name and number pairs, in the columns asked for. */
	protected static void contacts(String... nameAndNumber) {
		ContentProvider provider = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// Columns follow the app's projection. Name and number are filled in, and any
				// other column gets the pair index i (0, 2, 4…). An odd argument count fails at
				// the last number.
				MatrixCursor cursor = new MatrixCursor(p);
				for (int i = 0; i < nameAndNumber.length; i += 2) {
					Object[] row = new Object[p.length];
					for (int c = 0; c < p.length; c++) {
						row[c] = p[c].equals(Phone.DISPLAY_NAME) ? nameAndNumber[i]
								: p[c].equals(Phone.NUMBER) ? nameAndNumber[i + 1] : (Object) i;
					}
					cursor.addRow(row);
				}
				return cursor;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		// Registered under the contacts authority, so the app's ContactsContract queries reach
		// this provider.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
	}

	protected static void click(Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
	}
}
