/*
 * Final registration step: collects a password and a name, checks them locally and sends them with
 * the stored Mobile and Token to the register-done endpoint. On Result 0 the returned profile is
 * saved to the "user" preferences and MainActivity is opened. The submit button is disabled while
 * a submission is in progress. It is re-enabled after a validation error, network failure, server
 * error or parse error. The other button just closes the screen.
 */
package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class SubmitDoneActivity extends Activity implements OnClickListener {
	EditText password;
	EditText name;
	/**
	 * Trimmed field values captured when the submit button is pressed.
	 */
	private String pass;
	private String nick;
	private Button end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_done);
		AppManager.getAppManager().addActivity(this);
		password = (EditText) findViewById(R.id.et_pass);
		password.setFocusable(true);
		password.setFocusableInTouchMode(true);
		password.requestFocus();
		end = (Button) findViewById(R.id.end_Button);
		end.setOnClickListener(this);
		Button yz = (Button) findViewById(R.id.addyzNum);
		yz.setOnClickListener(this);
		name = (EditText) findViewById(R.id.ed_name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.end_Button:
			// Trimming turns an all-space entry into "", which the empty checks below catch.
			nick = name.getText().toString().trim();
			pass = password.getText().toString().trim();
			submit();
			break;
		case R.id.addyzNum:
			// addyzNum only finishes this activity, returning to the previous screen.
			finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Blocks a second tap while checking or waiting for the server; each error branch below
		// restores clickability and colour.
		end.setClickable(false);
		end.setTextColor(getResources().getColor(R.color.OffWhite));
		final SharedPreferences spuser = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Checks run in order: empty password, password under 6 chars, empty name, name over 12
		// chars; for example, "abc12" (5 chars) stops at the second check.
		if ("".equals(pass)) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "密码不能为空");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));
		} else if (pass.length()<6){
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "密码不能小于6个字符");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));
		}else if ("".equals(nick)) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "姓名不能为空");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));
		}else if(nick.length()>12){
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "姓名不能超过12个字符");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));
		}else {
			// Mobile is the number saved by SubmitPNActivity; both values default to "0" when
			// absent.
			String Mobile = spuser.getString("Mobile", "0");
			String Token = spuser
					.getString("Token", "0");
			String url = "Client/RegisterDoneV3.ashx?token=" + Token + "&mobile="
					+ Mobile + "&password=" + Uri.encode(pass) + "&nick=" + Uri.encode(nick);
			AsyncHttpClient client = new AsyncHttpClient();
			// 获取等待时间
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Network failure: the button is restored and the R.string.e tip is shown.
					end.setClickable(true);
					end.setTextColor(getResources().getColor(R.color.White));
					TipsToast.showTips(SubmitDoneActivity.this,
							R.drawable.icon_popup_sad, R.string.e);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The body is gzip data, decompressed before parsing.
					String content = MessageGZIP.uncompressToString(responseBody);
					try {

						JSONObject json = new JSONObject(content);
						int Result = json.getInt("Result");
						String Message = json.getString("Message");
						// The button becomes clickable again whatever the Result.
						end.setText("完成");
						end.setClickable(true);
						if (Result == 0) {
							end.setText("完成");
							end.setClickable(true);
							// Profile is a JSON string parsed again; here the Token is not
							// re-saved.
							JSONObject profile = new JSONObject(json.getString("Profile"));
							System.out.println(profile);
							int UserID = profile.getInt("UserID");
							String mobile = profile.getString("Mobile");
							String nick = profile.getString("Nick");
							int Sex = profile.getInt("Sex");
							String Birthdate = profile.getString("Birthdate");
							String HeaderUrl = profile.getString("HeaderUrl");
							int ClassCount = profile.getInt("ClassCount");
							int MaxClassCount = profile.getInt("MaxClassCount");
							spuser.edit().putString("Mobile", mobile).commit();
							spuser.edit().putString("Nick", nick).commit();
							spuser.edit().putString("Birthdate", Birthdate)
									.commit();
							spuser.edit().putString("HeaderUrl", HeaderUrl)
									.commit();
							spuser.edit().putInt("UserID", UserID).commit();
							spuser.edit().putInt("Sex", Sex).commit();
							spuser.edit().putInt("ClassCount", ClassCount)
									.commit();
							spuser.edit()
									.putInt("MaxClassCount", MaxClassCount)
									.commit();
							// MainActivity is started without finishing this activity.
							startActivity(new Intent(SubmitDoneActivity.this,
									MainActivity.class));

						} else {
							// Server refusal: the server's Message is shown to the user.
							end.setClickable(true);
							end.setTextColor(getResources().getColor(R.color.White));
							TipsToast.showTips(SubmitDoneActivity.this,
									R.drawable.icon_popup_sad, Message);
						}
					} catch (Exception e) {
						// Missing or malformed JSON fields land here with a generic tip.
						end.setClickable(true);
						end.setTextColor(getResources().getColor(R.color.White));
						TipsToast.showTips(SubmitDoneActivity.this,
								R.drawable.icon_popup_sad, "数据异常");
						e.printStackTrace();
					}
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPause.
		MobclickAgent.onPageStart("SubmitDoneActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitDoneActivity");
		MobclickAgent.onPause(this);
	}
}
