/*
 * Login screen. It checks that a phone number and password are entered, then sends them with the
 * saved token in a GET request. The reply is decoded by MessageGZIP and read as JSON. A Result of
 * 0 means success: the profile fields are saved to the "user" preferences, MainActivity opens and
 * this screen closes. Any other Result shows the server's Message. The login button is disabled
 * while a request is pending and re-enabled in every outcome. onResume pre-fills the phone field
 * from the saved Mobile.
 */
package com.galnorix.xiyuanxiaoxue.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.base.BaseActivity;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button regist, findpw, login;
	 SharedPreferences spuser;
	private ScrollView mScrollView;
	private EditText my_mobile, my_password;

	private Intent intent;
	String name;
	String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// The same "user" preferences file that Login writes the profile into and onResume reads
		// Mobile from.
		spuser = getSharedPreferences("user", MODE_APPEND);

		AppManager.getAppManager().addActivity(this);

		init();
		System.out.println("开启");

	}

	private void init() {
		regist = (Button) findViewById(R.id.registe);
		findpw = (Button) findViewById(R.id.find_pw);
		my_mobile = (EditText) findViewById(R.id.et_mobile);
		my_password = (EditText) findViewById(R.id.et_pw);
		login = (Button) findViewById(R.id.login);
		mScrollView = (ScrollView) findViewById(R.id.scroll);

		my_password.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		

		regist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intent = new Intent(LoginActivity.this,
						SubmitPNActivity.class);
				startActivity(intent);
			}
		});
		

		findpw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(LoginActivity.this, ZhmmOne.class));
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				my_mobile = (EditText) findViewById(R.id.et_mobile);

				my_password = (EditText) findViewById(R.id.et_pw);

				name = my_mobile.getText().toString().trim();

				pass = my_password.getText().toString().trim();

				// Both values are trimmed first, so input made only of spaces counts as empty. The
				// phone is checked before the password, so only one tip shows at a time.
				if ("".equals(name)) {
					TipsToast.showTips(LoginActivity.this,
							R.drawable.icon_popup_sad, R.string.login_name_ts);
				} else if ("".equals(pass)) {
					TipsToast.showTips(LoginActivity.this,
							R.drawable.icon_popup_sad, R.string.login_pass_ts);
				} else {
					Login();
				}
			}
		});

	}

	// 登陆
	private void Login() {
		// This local variable shadows the field but opens the same file. When no token has been
		// saved, "0" is sent.
		SharedPreferences spuser = getSharedPreferences("user", MODE_APPEND);
		String token = spuser.getString("Token", "0");

		// Disabling and restyling the button stops a second tap from starting a parallel request.
		// Each callback branch below restores it.
		login.setClickable(false);
		login.setBackgroundResource(R.drawable.green_button_bg_active);
		login.setTextColor(getResources().getColor(R.color.OffWhite));
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Phone and password go through Uri.encode, so characters such as "&" or spaces cannot
		// split the query. ServiceHelper.URL turns this relative path into the request address.
		String url = "Client/loginV3.ashx?token=" + token + "&mobile=" + Uri.encode(name)
				+ "&password=" + Uri.encode(pass);
		// The timeout comes from the short_time string resource. A value that is not a number
		// throws NumberFormatException here, before any request is sent.
		int webtime = Integer.valueOf(getString(R.string.short_time));
    	client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String content = MessageGZIP
									.uncompressToString(responseBody);
							JSONObject json = new JSONObject(content);
							int Result = json.getInt("Result");
							// A non-zero Result is a rejected login. The button text and style are
							// restored, and the server's Message is shown as the tip.
							if (Result != 0) {
								login.setText(R.string.login);
								login.setClickable(true);
								login.setBackgroundResource(R.drawable.green_button_bg);
								login.setTextColor(getResources().getColor(
										R.color.White));
								TipsToast.showTips(LoginActivity.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));

							} else {
								// Removes any stored "pass" entry once the server accepts the
								// login.
								spuser.edit().remove("pass").commit();
								// "Profile" arrives as a JSON string and is parsed a second time.
								// All fields are read before any are written, so a missing key
								// jumps to the catch and no profile values are saved.
								JSONObject profile = new JSONObject(
										json.getString("Profile"));
								int UserID = profile.getInt("UserID");
								String Mobile = profile.getString("Mobile");
								String Nick = profile.getString("Nick");
								int Sex = profile.getInt("Sex");
								String Birthdate = profile
										.getString("Birthdate");
								String HeaderUrl = profile
										.getString("HeaderUrl");
								int ClassCount = profile.getInt("ClassCount");
								int MaxClassCount = profile
										.getInt("MaxClassCount");
								// Each field is written with its own edit and commit, so every
								// value is on disk before MainActivity starts.
								spuser.edit().putString("Mobile", Mobile)
										.commit();
								spuser.edit().putString("Nick", Nick).commit();
								spuser.edit()
										.putString("Birthdate", Birthdate)
										.commit();
								spuser.edit()
										.putString("HeaderUrl", HeaderUrl)
										.commit();
								spuser.edit().putInt("UserID", UserID).commit();
								spuser.edit().putInt("Sex", Sex).commit();
								spuser.edit().putInt("ClassCount", ClassCount)
										.commit();
								spuser.edit()
										.putInt("MaxClassCount", MaxClassCount)
										.commit();

								// Finishing after starting MainActivity removes the login screen,
								// so Back does not return to it.
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								login.setTextColor(getResources().getColor(
										R.color.White));
								login.setBackgroundResource(R.drawable.green_button_bg);

								login.setClickable(true);
								LoginActivity.this.finish();

							}
						} catch (Exception e) {
							// Reached when decompression, JSON parsing or a missing key fails. The
							// button is restored and a generic data-error tip is shown.
							login.setClickable(true);
							login.setBackgroundResource(R.drawable.green_button_bg);
							login.setTextColor(getResources().getColor(
									R.color.White));
							TipsToast.showTips(LoginActivity.this,
									R.drawable.icon_popup_sad, "数据异常");
							e.printStackTrace();
						}
					}

					// Called for network errors, timeouts and non-success HTTP statuses. It
					// restores the button and shows the web_error text.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						login.setClickable(true);
						login.setBackgroundResource(R.drawable.green_button_bg);
						login.setTextColor(getResources().getColor(
								R.color.White));
						TipsToast.showTips(LoginActivity.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, matched by onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

		// With no saved Mobile the field is set to empty. The selection length then uses the ""
		// default, giving 0, so the cursor sits at the end in both cases.
		my_mobile.setText(spuser.getString("Mobile", null));
		my_mobile.setSelection(spuser.getString("Mobile", "").length());

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

}
