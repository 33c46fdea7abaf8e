/*
 * Lets the user type a short note and forward an existing notice to one class. The class name,
 * ArticleID and ClassID arrive as intent extras. On save, all whitespace is stripped from the note
 * and its length is checked. The note and both ids then go in one GET request to
 * ClassNotifyTurnV2. The save button is disabled while the request is pending, and each outcome
 * turns it back on. The keyboard is forced open on entry and hidden before leaving or sending.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 转发班级的通知内容界面
 */
public class ForwardingClassGO extends Activity {
	TextView addpeoplenum;
	Button save;
	ProgressBar ProgressBar1;

	/**
	 * Kept as a field so the back and save listeners can hide the keyboard that onCreate forces
	 * open.
	 */
	private InputMethodManager imm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_forwarding_class_go);
		
		AppManager.getAppManager().addActivity(this);

		Button back = (Button) findViewById(R.id.back_classxx);

		save = (Button) findViewById(R.id.gg_save);

		final EditText gg = (EditText) findViewById(R.id.et_gg);

		getSharedPreferences("class", MODE_PRIVATE);

		addpeoplenum = (TextView) findViewById(R.id.addpeoplenum);

		addpeoplenum.setText("转发通知至:"+getIntent().getStringExtra("Name"));

		ProgressBar1 = (ProgressBar) this.findViewById(R.id.ProgressBar1);

		ProgressBar1.setVisibility(View.GONE);

		
		gg.setFocusable(true);
		gg.setFocusableInTouchMode(true);
		gg.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested on the note field first. Then showSoftInput and toggleSoftInput with
		// SHOW_FORCED are both issued so the keyboard appears as soon as the screen opens.
		imm.showSoftInput(gg, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(gg.getWindowToken(), 0);
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling and greying the button blocks a second tap while the request is
				// pending. The validation failure, both Result branches, the JSON error and the
				// network failure each restore clickability and white text.
				save.setClickable(false);
				save.setTextColor(getResources().getColor(R.color.OffWhite));

				imm.hideSoftInputFromWindow(gg.getWindowToken(), 0);

				final SharedPreferences sp = getSharedPreferences("user",
						MODE_PRIVATE);
				String token = sp.getString("Token", null);
				// The regex deletes every whitespace character, inner spaces included. So "a b c"
				// becomes "abc" with length 3, and that stripped text is what gets sent.
				String gong = gg.getText().toString()
						.replaceAll("\\s*", "");

				// Only the upper bound is checked. An empty note passes and is sent as an empty
				// Title.
				if (gong.length() > 100) {

					TipsToast.showTips(
							ForwardingClassGO.this,
							R.drawable.icon_popup_sad,
							"内容不能超过100个字符");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));

				} else {

					// A missing extra defaults to 0 and is sent as text, for example ClassID=0.
					String ArticleID = getIntent().getIntExtra("ArticleID", 0)
							+ "";
					String ClassID = getIntent().getIntExtra("ClassID", 0) + "";
					String url = "Notify/ClassNotifyTurnV2.ashx?token="
							+ token + "&ArticleID="
							+ ArticleID + "&ClassID="+ClassID+"&Title="+Uri.encode(gong);
					System.out.println(url);
					AsyncHttpClient client = new AsyncHttpClient();
					// The timeout comes from a string resource, and Integer.valueOf throws
					// NumberFormatException if that resource is not a plain integer.
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									String content = new String(arg2);
									try {

										JSONObject json = new JSONObject(
												content);

										int Result = json.getInt("Result");

										// Result 0 means the forward was accepted: the screen
										// finishes and the server's Message appears as a happy
										// tip. Any other code keeps the screen open and shows the
										// Message as a sad tip.
										if (Result == 0) {
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
											finish();

											TipsToast.showTips(
													ForwardingClassGO.this,
													R.drawable.icon_popup_happy,
													json.getString("Message"));
										} else {
											TipsToast.showTips(
													ForwardingClassGO.this,
													R.drawable.icon_popup_sad,
													json.getString("Message"));
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
										}

									} catch (JSONException e) {
										e.printStackTrace();
										TipsToast.showTips(ForwardingClassGO.this,
												R.drawable.icon_popup_sad, "数据异常");
										save.setClickable(true);
										save.setTextColor(getResources()
												.getColor(R.color.White));
									}

								}

								@Override
								public void onProgress(int bytesWritten, int totalSize) {
									super.onProgress(bytesWritten, totalSize);
									// 这里直接输出百分比的
									int count = (int) ( bytesWritten * 1.0 / totalSize *100 );
									ProgressBar1.setVisibility(View.VISIBLE);
									ProgressBar1.setProgress(count);
									Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
								}
								
								
								
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, java.lang.Throwable arg3) {
									TipsToast.showTips(ForwardingClassGO.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									save.setClickable(true);
									save.setTextColor(getResources().getColor(
											R.color.White));
								}

								
								
							});

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This screen is timed under the page name GongGao rather than its class name.
		MobclickAgent.onPageStart("GongGao");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GongGao");
		MobclickAgent.onPause(this);
	}

}
