/*
 * Edits the class name and saves it on the server before storing it locally. The field is
 * prefilled from "Name" in the "class" preferences. On save, whitespace is stripped and the text
 * must be non-empty and at most 18 characters; it is then sent by GET to
 * Personal/ClassModifyName.ashx. Only a Result of 0 updates the local name, sets "myclasslistup"
 * to 0 in the "user" preferences and closes the screen. The save button is disabled and greyed
 * while a request runs and is enabled again on every outcome.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 修改班级姓名
 * 
 */
public class ClassName extends Activity {
	Button save;
	/**
	 * Holds the stripped name, so the response handler stores exactly the text that was sent.
	 */
	String name;
	/**
	 * Assigned in the click handler and reused by the response handler.
	 */
	SharedPreferences spuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classname);
		AppManager.getAppManager().addActivity(this);
		Button back = (Button) findViewById(R.id.back_classxx);
		save = (Button) findViewById(R.id.save);
		final EditText cna = (EditText) findViewById(R.id.ed_cna);
		final SharedPreferences spclass = getSharedPreferences("class",
				Context.MODE_PRIVATE);
		cna.setText(spclass.getString("Name", null));
		// Places the cursor after the existing name.
		cna.setSelection(spclass.getString("Name", null).length());

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot send another request; every branch below
				// restores clickability and white text.
				save.setClickable(false);
				save.setTextColor(getResources().getColor(R.color.OffWhite));
				// The pattern removes every whitespace character, inner ones too: "三年 二班" becomes
				// "三年二班", length 4.
				name = cna.getText().toString().replaceAll("\\s*", "");

				if ("".equals(name)) {
					TipsToast.showTips(ClassName.this,
							R.drawable.icon_popup_sad, "班级名称不能为空");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));
				// 名称最多只能输入18个字符
				} else if(name.length() <= 18){
					spuser = getSharedPreferences("user", Context.MODE_PRIVATE);
					// ClassID defaults to 0 when absent. Only the name is URL-encoded.
					String url = "Personal/ClassModifyName.ashx?token="
							+ spuser.getString("Token", null)
							+ "&classID="
							+ spclass.getInt("ClassID", 0)
							+ "&name="
							+ Uri.encode(name);
					AsyncHttpClient client = new AsyncHttpClient();
					// The timeout comes from a string resource parsed as an integer, in
					// milliseconds for AsyncHttpClient.
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									TipsToast.showTips(ClassName.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									save.setClickable(true);
									save.setTextColor(getResources().getColor(
											R.color.White));
								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									// The body is decoded with the platform default charset.
									String content = new String(arg2);
									try {
										JSONObject json = new JSONObject(
												content);
										// A missing or non-integer Result throws JSONException,
										// which is handled by the catch below.
										int Result = json.getInt("Result");
										if (Result == 0) {
											// The local name is written once the server took it.
											spclass.edit().putString("Name", name).commit();
											spuser.edit()
													.putInt("myclasslistup", 0)
													.commit();
											finish();
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
										} else {
											TipsToast.showTips(ClassName.this,
													R.drawable.icon_popup_sad,
													json.getString("Message"));
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
										}
									} catch (JSONException e) {
										// A response that is not valid JSON only logs the stack
										// trace. No tip is shown, but the button is restored.
										e.printStackTrace();
										save.setClickable(true);
										save.setTextColor(getResources()
												.getColor(R.color.White));
									}
								}
							});
				
				} else{
					TipsToast.showTips(ClassName.this,
							R.drawable.icon_popup_sad, "班级名称不能超过18个字符");
					save.setClickable(true);
					save.setTextColor(getResources()
							.getColor(R.color.White));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClassName"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassName");
		MobclickAgent.onPause(this);
	}

}
