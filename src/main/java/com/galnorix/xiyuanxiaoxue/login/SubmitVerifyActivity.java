package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 注册第二步：填写发送到"Mobile"的短信验证码，验证通过后进入SubmitDoneActivity
 */
public class SubmitVerifyActivity extends Activity {
	EditText yzNum;// 验证码eidttext
	Button next;// 下一步
	Button agin;// 重新获取短信验证码
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_yzm);
		AppManager.getAppManager().addActivity(this);
		// The number shown is read from the "user" preferences; it is empty if none is stored.
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		TextView child = (TextView) findViewById(R.id.xx);
		child.setText(getString(R.string.pn1) + spuser.getString("Mobile", "")
				+ getString(R.string.pn2));
		// A 60-second resend countdown that ticks each second; resend stays disabled until it
		// finishes.
		time = new TimeCount(60 * 1000, 1000);
		time.start();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yzNum = (EditText) findViewById(R.id.et_verify);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the request returns, so the code is not submitted twice.
				next.setClickable(false);
				next.setTextColor(getResources().getColor(R.color.Gray));
				SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
				// Only the typed code is encoded; token and mobile are sent as stored, or as "0"
				// when missing.
				String url = "Client/RegisterVerify.ashx?token=" + spuser.getString("Token", "0")
						+ "&mobile=" + spuser.getString("Mobile", "0") + "&code="
						+ Uri.encode(yzNum.getText().toString());
				AsyncHttpClient client = new AsyncHttpClient();
				// Timeout in milliseconds, from a string resource; it must parse as an integer or
				// the click throws.
				client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// The button is restored on both outcomes before any message is shown.
						next.setTextColor(getResources().getColor(R.color.White));
						next.setClickable(true);
						TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, R.string.e);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						next.setTextColor(getResources().getColor(R.color.White));
						next.setClickable(true);
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							// Result 0 means the code was accepted; any other value shows the
							// server's Message.
							if (json.getInt("Result") == 0) {
								startActivity(new Intent(SubmitVerifyActivity.this, SubmitDoneActivity.class));
							} else {
								TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad,
										json.getString("Message"));
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks these keys is only logged, and the
							// user sees nothing.
							e.printStackTrace();
						}
					}
				});
			}
		});
		agin = (Button) findViewById(R.id.agin);
		agin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the 60-second countdown; its ticks disable the button again.
				time.start();
				SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
				String url = "Client/RegisterMobileResend.ashx?token=" + spuser.getString("Token", "0")
						+ "&mobile=" + spuser.getString("Mobile", "0");
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, R.string.e);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							// The happy icon is used only for Result 0; the server's Message is
							// shown either way.
							TipsToast.showTips(SubmitVerifyActivity.this, json.getInt("Result") == 0
									? R.drawable.icon_popup_happy : R.drawable.icon_popup_sad,
									json.getString("Message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/* 重新发送的倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			agin.setText(R.string.pn_agin);
			agin.setTextColor(getResources().getColor(R.color.light_blue));
			agin.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick, so a restarted countdown locks the button again.
			agin.setClickable(false);
			agin.setTextColor(getResources().getColor(R.color.Gray));
			// Whole seconds left, rounded down: 59400 ms shows 59.
			agin.setText(getString(R.string.send_agin) + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SubmitVerifyActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitVerifyActivity");
		MobclickAgent.onPause(this);
	}
}
