/*
 * Splash step that decides whether to open the login screen or the main screen. One second after
 * creation it shows a progress dialog and calls Start. Start either offers network settings when
 * offline, or sends the stored token to the token endpoint. A good response is saved into the
 * "user" preferences and a JPush alias is registered. Every outcome ends with a message to the
 * handler, which reads the stored UserID and opens LoginActivity or MainActivity.
 */
package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.GetVersion;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class Ready extends Activity {
	/**
	 * "user" preferences, set in onCreate and read by the handler to choose the next screen.
	 */
	SharedPreferences spuser;
	/**
	 * Holds the "Code" of a good token response, which is also saved as "ClientID" for jpushData.
	 */
	private int clientID;
	// 等待框
	ProgressDialog pd;
	private static final String TAG = "JPush";
	// 背景加载完成标识
	int data = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ready);
		AppManager.getAppManager().addActivity(this);
		spuser = getSharedPreferences("user", Context.MODE_APPEND);
		// Stores tab = 1 in the user preferences each time this screen is created.
		spuser.edit().putInt("tab", 1).commit();
		Handler handlers = new Handler();
		// Start runs on the main thread one second later; pd is created first because both
		// branches of Start and the handler dismiss it.
		handlers.postDelayed(new Runnable() {
			@Override
			public void run() {
				pd = ProgressDialog.show(Ready.this, "提示", "正在加载数据..请稍后...");
				Start();
			}
		}, 1000);
	}

	/**
	 * 检测联网状态
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// A null active network gives false; otherwise the network must be connected and
		// background data enabled.
		return (info != null && info.isConnected() && mConnectivity.getBackgroundDataSetting());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs the check again on return, for example from the wireless settings screen opened by
		// the "连接" button; it relies on pd already created by onCreate.
		Start();
	}

	// 加载进度条
	private Handler handler = new Handler() {
		// msg.what 1 routes by stored UserID (0 when absent → LoginActivity, else MainActivity);
		// any other code, such as 2, goes to LoginActivity.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 判断标识
			if (msg.what == data) {
				pd.dismiss();
				String id = Integer.toString(spuser.getInt("UserID", 0));
				if ("0".equals(id)) {
					startActivity(new Intent(Ready.this, LoginActivity.class));
					finish();
				} else {
					startActivity(new Intent(Ready.this, MainActivity.class));
					finish();
				}
			} else {
				pd.dismiss();
				startActivity(new Intent(Ready.this, LoginActivity.class));
				finish();
			}
		};
	};

	public void Start() {
		// Offline: the dialog replaces the progress dialog and no request is sent.
		if (!isNetworkConnected()) {
			pd.dismiss();
			// Token "0" is the default when none is stored; then the negative button is "退出",
			// which closes this screen, otherwise it is "取消", which opens LoginActivity.
			if ("0".equals(getSharedPreferences("user", Context.MODE_APPEND)
					.getString("Token", "0"))) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Ready.this);
				dialog.setTitle(R.string.log_xiaoxun)
						.setIcon(R.drawable.icon)
						.setMessage("无网络连接,请确定网络连接是否打开?")
						.setPositiveButton("连接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Settings.ACTION_WIRELESS_SETTINGS);
										startActivity(intent);
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Ready.this);
				dialog.setTitle(R.string.log_xiaoxun)
						.setIcon(R.drawable.icon)
						.setMessage("无网络连接,请确定网络连接是否打开?")
						.setPositiveButton("连接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Settings.ACTION_WIRELESS_SETTINGS);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(Ready.this,
												LoginActivity.class));
										finish();
									}
								}).show();
			}
		} else {
			final SharedPreferences spuser = getSharedPreferences("user",
					Context.MODE_APPEND);
			String token = spuser.getString("Token", "0");
			// "int" is false while the request is pending and set true in onSuccess; a failed
			// request leaves it false.
			spuser.edit().putBoolean("int", false).commit();
			String platform = String.valueOf(GetVersion.getAndroidSDKVersion());
			String version = GetVersion.getVersion();
			Log.d("Ver", version);
			// Relative path with token, SDK level, app version and Source=1; ServiceHelper.URL
			// builds the full address.
			String url = "Client/TokenV3.ashx?token=" + token + "&platform="
					+ platform + "&version=" + version + "&Source=1";
			// 异步加载数据
			AsyncHttpClient client = new AsyncHttpClient();
			// 获取等待时间
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The response body is gzip data and is decompressed before JSON parsing.
					String content = MessageGZIP.uncompressToString(responseBody);
					spuser.edit().putBoolean("int", true).commit();
					System.out.println("请求数据成功");
					try {
						JSONObject json = new JSONObject(content);
						String Token = json.getString("Token");
						int Result = json.getInt("Result");
						// Token失效或异常: 存新Token, 回到登录
						if (Result != 0) {
							spuser.edit().putString("Token", Token).putInt("UserID", 0).commit();
							TipsToast.showTips(Ready.this,
									R.drawable.icon_popup_sad,
									json.getString("Message"));
						} else {
							// "Code" becomes the ClientID used as the JPush alias suffix.
							clientID = json.getInt("Code");
							// Profile arrives as a JSON string and is parsed a second time; any
							// missing key throws and is handled below as message 2.
							JSONObject profile = new JSONObject(json
									.getString("Profile"));
							int UserID = profile.getInt("UserID");
							String Mobile = profile.getString("Mobile");
							String Nick = profile.getString("Nick");
							int Sex = profile.getInt("Sex");
							String Birthdate = profile.getString("Birthdate");
							String HeaderUrl = profile.getString("HeaderUrl");
							int ClassCount = profile.getInt("ClassCount");
							int MaxClassCount = profile.getInt("MaxClassCount");
							spuser.edit().putString("Token", Token).commit();
							spuser.edit().putString("Mobile", Mobile).commit();
							spuser.edit().putString("Nick", Nick).commit();
							spuser.edit().putString("Birthdate", Birthdate)
									.commit();
							spuser.edit().putInt("ClientID", clientID).commit();
							spuser.edit().putString("HeaderUrl", HeaderUrl)
									.commit();
							spuser.edit().putInt("UserID", UserID).commit();
							spuser.edit().putInt("Sex", Sex).commit();
							spuser.edit().putInt("ClassCount", ClassCount)
									.commit();
							spuser.edit()
									.putInt("MaxClassCount", MaxClassCount)
									.commit();

						}
						// Runs for both Result branches; after a non-zero Result it uses whatever
						// ClientID was stored before.
						jpushData();
						handler.sendEmptyMessage(data);
					} catch (Exception e) {
						// Parse errors route to LoginActivity, as a network failure does.
						handler.sendEmptyMessage(2);
						TipsToast.showTips(Ready.this,
								R.drawable.icon_popup_sad, "数据异常");
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void jpushData() {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// ClientID defaults to 0, giving the alias "client0"; for example, Code 57 gives
		// "client57".
		int code = sp.getInt("ClientID", 0);
		String clientID = String.valueOf(code);
		Log.d("JPush", "clientID++++++" + clientID);
		if (clientID == null) {
			Log.e(TAG, "初始化错误，suuid为空");
		} else {
			Log.i(TAG, "Setting alias");
			JPushInterface.setAlias(getApplicationContext(), "client"
					+ clientID, new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {

					// Result codes are only logged; no retry is made.
					switch (code) {
					case 0:
						Log.i(TAG, "Set alias success!");
						break;
					case 6003:
						Log.e(TAG, "Invalid alias!");
						break;
					case 6004:
						Log.e(TAG, "Alias is too long!");
						break;
					default:
						Log.e(TAG, "Unknown error!");
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking for "Ready", paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("Ready");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Ready");
		MobclickAgent.onPause(this);
	}
}
