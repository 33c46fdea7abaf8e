/*
 * Edits one member's identity within the current class. The member's current CardName and UserID
 * come from the "people" preferences, and the token and class ID come from "user". Save checks the
 * text, sends an asynchronous GET, and on a zero Result stores 1 under "back" in "user" and
 * closes. Otherwise it shows the server's message and stays open.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

//修改用户的班级身份
public class PeopleName extends Activity {
	SharedPreferences sppeople;
	EditText cna;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_peoplename);
		AppManager.getAppManager().addActivity(this);
		Button back = (Button) findViewById(R.id.back_classxx);
		Button save = (Button) findViewById(R.id.save);
		cna = (EditText) findViewById(R.id.ed_cna);
		sppeople = this.getSharedPreferences("people", this.MODE_PRIVATE);
		cna.setText(sppeople.getString("CardName", null));
		// Places the cursor at the end of the prefilled identity.
		cna.setSelection(sppeople.getString("CardName", null).length());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 完成
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences spuser=getSharedPreferences("user", MODE_PRIVATE);
				// Same rules as when creating a class: non-empty and at most 12 UTF-16 chars.
				if ("".equals(cna.getText().toString())) {
					TipsToast.showTips(PeopleName.this,
							R.drawable.icon_popup_sad, "班级身份不能为空");
				} else if(cna.getText().toString().length() >12){
					TipsToast.showTips(PeopleName.this,
							R.drawable.icon_popup_sad, "班级身份不能超过12个字符");
				} else {
					// 联网向服务器提交
					String url = "Personal/ClassUserSetCard.ashx?token="
							+ spuser.getString("Token", null)
							+ "&classID="
							+ spuser.getInt("ClassID", 0)
					        + "&userID="
					        + sppeople.getString("UserID", null)
					        + "&cardName="
							+ Uri.encode(cna.getText().toString());
					AsyncHttpClient client = new AsyncHttpClient();
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] responseBody, Throwable error) {
									// Only a tip is shown; the entered text stays so the user can
									// save again.
									TipsToast.showTips(PeopleName.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

									String content = new String(responseBody);
									try {
										JSONObject json = new JSONObject(
												content);
										int Result = json.getInt("Result");
										if(Result == 0)
										{
											SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
											// Success is reported to other screens only through
											// this stored flag; no result is set for the caller.
											spuser.edit().putInt("back", 1).commit();
											finish();
										}
										else
											TipsToast.showTips(PeopleName.this,
												R.drawable.icon_popup_sad, json.getString("Message"));
										
									} catch (JSONException e) {
										// Unparseable replies show nothing, and the screen stays
										// open.
										e.printStackTrace();
									}

								}
							});

				}

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics times this screen.
		MobclickAgent.onPageStart("PeopleName");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PeopleName");
		MobclickAgent.onPause(this);
	}

}
