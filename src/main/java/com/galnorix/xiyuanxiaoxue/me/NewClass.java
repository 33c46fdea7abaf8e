/*
 * Runs the form for creating a new class: a class name plus the creator's identity in that class,
 * with the identity prefilled from the nickname stored in the "user" preferences. On confirm, the
 * inputs are checked and the confirm button is disabled and greyed. The name, identity and stored
 * token are then sent in an asynchronous GET with a timeout taken from a string resource. On a
 * zero Result, the returned class ID goes into "user" and the member limit and count go into
 * "class". The completion screen then opens and this one closes. Any other outcome re-enables the
 * button.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

//新建班级
public class NewClass extends Activity {
	EditText edname;// 班级名称
	EditText edxx;// 班级身份
	Button back;// 返回按钮
	Button yes;// 完成
	/**
	 * spuser is the "user" file (Nick, Token, ClassID); spclass is the "class" file, written only
	 * after a successful create.
	 */
	SharedPreferences spuser;
	SharedPreferences spclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_class);
		AppManager.getAppManager().addActivity(this);
		back = (Button) findViewById(R.id.back_me);
		yes = (Button) findViewById(R.id.yes);
		edname = (EditText) findViewById(R.id.ed_cna);
		edxx = (EditText) findViewById(R.id.ed_cxx);
		// 默认填入用户昵称作为班级身份
		spuser = this.getSharedPreferences("user", this.MODE_PRIVATE);
		spclass = this.getSharedPreferences("class", this.MODE_PRIVATE);
		// With no stored nickname the default is null, which TextView shows as an empty field, so
		// the empty-identity check below catches it.
		edxx.setText(spuser.getString("Nick", null));
		// Must come after the findViewById calls, since it attaches listeners to back and yes.
		Strat();

	}

	// 开始设置
	private void Strat() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 完成
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and greyed before anything else so that extra taps cannot
				// send a second create request. Every branch that does not leave the screen
				// restores both clickable and the white colour.
				yes.setClickable(false);
				yes.setTextColor(getResources().getColor(R.color.OffWhite));
				// Checks run in order, and only the first failure is shown. For example, an empty
				// name with a 15-character identity reports only the empty name.
				if ("".equals(edname.getText().toString())) {
					TipsToast.showTips(NewClass.this, R.drawable.icon_popup_sad,
							"班级名称不能为空");
					yes.setClickable(true);
					yes.setTextColor(getResources().getColor(R.color.White));
				} else if ("".equals(edxx.getText().toString())) {
					TipsToast.showTips(NewClass.this, R.drawable.icon_popup_sad,
							"班级身份不能为空");
					yes.setClickable(true);
					yes.setTextColor(getResources().getColor(R.color.White));
				} else if (edxx.getText().toString().length() >12) {
					TipsToast.showTips(NewClass.this, R.drawable.icon_popup_sad,
							"班级身份不能超过12个字符");
					yes.setClickable(true);
					yes.setTextColor(getResources().getColor(R.color.White));
				} else if (edname.getText().toString().length() >12) {
					TipsToast.showTips(NewClass.this, R.drawable.icon_popup_sad,
							"班级姓名不能超过12个字符");
					yes.setClickable(true);
					yes.setTextColor(getResources().getColor(R.color.White));
				} else// 联网向服务器提交
				{
					SharedPreferences spuser = getSharedPreferences("user",MODE_PRIVATE);
					// Falls back to "0" when no token is stored, so a request is still sent.
					String Token = spuser.getString("Token", "0");

					// Only the two user-typed values are URI-encoded, so spaces, '&' or Chinese
					// text in them cannot break the query string. The token is appended as stored.
					String url = "Personal/ClassCreate.ashx?token=" + Token
							+ "&name=" + Uri.encode(edname.getText().toString())
							+ "&cardname=" + Uri.encode(edxx.getText().toString());
					AsyncHttpClient client = new AsyncHttpClient();
					// short_time must hold a plain integer (the client's timeout is in
					// milliseconds); other text throws NumberFormatException here.
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] responseBody, Throwable error) {
									// Called on network errors and non-2xx statuses; the user can
									// tap confirm again.
									TipsToast.showTips(NewClass.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									yes.setClickable(true);
									yes.setTextColor(getResources().getColor(
											R.color.White));
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// Decoded with the platform default charset.
									String content = new String(responseBody);
									Log.d("NewClass", "班级返回数据" + content);
									try {
										JSONObject json = new JSONObject(content);

										// A missing Result, ClassDetail or count field throws
										// JSONException and lands in the catch below.
										int Result = json.getInt("Result");
										if (Result == 0) {
											// 存新建班级ID、新建班级成员数上限、新建班级成员数
											JSONObject jsons = new JSONObject(
													json.getString("ClassDetail"));
											int classid = jsons
													.getInt("ClassID");
											int MaxUserCount = jsons
													.getInt("MaxUserCount");
											int UserCount = jsons
													.getInt("UserCount");
											System.out.println("班级id" + classid);
											// Each commit writes synchronously before the next
											// screen starts and reads these values.
											spuser.edit()
													.putInt("ClassID", classid)
													.commit();
											spclass.edit()
													.putInt("MaxUserCount",
															MaxUserCount)
													.commit();
											spclass.edit()
													.putInt("UserCount",
															UserCount)
													.commit();
											Intent intent = new Intent(
													NewClass.this,
													NewClassEnd.class);
											startActivity(intent);
											// Closing here means back from the completion screen
											// does not return to the filled-in form.
											finish();
										} else {
											TipsToast
													.showTips(
															NewClass.this,
															R.drawable.icon_popup_sad,
															json.getString("Message"));
											yes.setClickable(true);
											yes.setTextColor(getResources()
													.getColor(R.color.White));
										}
									} catch (JSONException e) {
										// A malformed reply only re-enables the button and shows
										// no tip.
										yes.setClickable(true);
										yes.setTextColor(getResources()
												.getColor(R.color.White));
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
		// Page start/end calls are paired with onPause so analytics times this screen's visible
		// period.
		MobclickAgent.onPageStart("NewClass");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewClass");
		MobclickAgent.onPause(this);
	}

}
