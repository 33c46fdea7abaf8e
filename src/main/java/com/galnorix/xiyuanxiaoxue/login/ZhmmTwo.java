/*
 * Runs the verification-code step of a recovery flow. The user types the SMS code, the code is
 * sent with the mobile number and Token from the "user" preferences, and a Result of 0 opens
 * ZhmmThree. A 60-second countdown started in onCreate keeps the resend button disabled. When the
 * countdown ends the button is enabled again, and pressing it requests a new SMS and restarts the
 * same countdown. onResume and onPause bracket analytics page tracking.
 */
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

public class ZhmmTwo extends Activity {
	EditText yzNum;// 验证码eidttext
	Button next;// 下一步
	Button agin;// 重新获取短信验证码
	/**
	 * The one countdown shared by onCreate and the resend button, so a resend restarts it rather
	 * than running a second timer.
	 */
	private TimeCount time;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_two);
		AppManager.getAppManager().addActivity(this);
		// 获取电话号码
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		// If "Mobile" was never stored this is null, and the concatenation below shows the text
		// "null" in the hint.
		String moblie = spuser.getString("Mobile", null);
		// 设置提示消息
		TextView child = (TextView) findViewById(R.id.xx);
		child.setText(getString(R.string.pn1) + moblie + getString(R.string.pn2));

		// Runs 60 seconds with one tick per second, so the resend label counts down from about 59
		// to 1. The timer's callbacks reach agin through the main thread's message queue after
		// onCreate returns, so init() has assigned agin by then.
		time = new TimeCount(60 * 1000, 1000);
		time.start();
		init();

		// 返回
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ZhmmTwo.this.finish();

			}
		});

	}

	private void init() {

		// 下一步
		next = (Button) findViewById(R.id.next);
		// 验证码输入框获取焦点
		yzNum = (EditText) findViewById(R.id.et_verify);
		yzNum.setFocusable(true);
		yzNum.setFocusableInTouchMode(true);
		yzNum.requestFocus();
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables the button while the request is outstanding so repeated taps cannot
				// send duplicates. Every branch of the handler below re-enables it.
				next.setClickable(false);
				next.setTextColor(getResources().getColor(R.color.Gray));

				// 获取到用户手机号
				SharedPreferences spuser = getSharedPreferences("user",
						MODE_PRIVATE);
				String Code = yzNum.getText().toString();
				// 获取手机号
				String mobile = spuser.getString("Mobile", null);
				// 获取Token
				String Token = spuser.getString("Token", null);
				// 拼接路径
				String url = "Client/ForgetDone.ashx?token=" + Token + "&mobile="
						+ mobile + "&code=" + Uri.encode(Code);
				System.out.println(url);
				AsyncHttpClient client = new AsyncHttpClient();
				// The timeout comes from a string resource parsed as an int, so a non-numeric
				// value throws here before any request is sent.
				int webtime = Integer.valueOf(getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								next.setTextColor(getResources().getColor(
										R.color.White));
								next.setClickable(true);
								TipsToast.showTips(ZhmmTwo.this,
										R.drawable.icon_popup_sad, R.string.e);

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// The response bytes are decoded with the platform default
								// charset.
								String content = new String(responseBody);
								try {
									JSONObject json = new JSONObject(content);
									System.out.println(json);
									// getInt and getString throw JSONException when a key is
									// missing, which lands in the catch below.
									int Result = json.getInt("Result");
									String Message = json.getString("Message");
									// On success the next screen is opened without finishing this
									// one, so Back returns here.
									if (Result == 0) {
										next.setTextColor(getResources()
												.getColor(R.color.White));
										next.setClickable(true);
										startActivity(new Intent(ZhmmTwo.this,
												ZhmmThree.class));

									} else {
										next.setTextColor(getResources()
												.getColor(R.color.White));
										next.setClickable(true);
										// 错误信息Result、Message
										TipsToast.showTips(ZhmmTwo.this,
												R.drawable.icon_popup_sad, Message);
									}

								} catch (JSONException e) {
									next.setTextColor(getResources().getColor(
											R.color.White));
									next.setClickable(true);
									TipsToast.showTips(ZhmmTwo.this,
											R.drawable.icon_popup_sad, "数据异常");
									e.printStackTrace();
								}

							}
						});

			}
		});

		// 重新获取验证码
		agin = (Button) findViewById(R.id.agin);
		agin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start() restarts the countdown from the full 60 seconds, and its ticks disable
				// this button again.
				time.start();
				SharedPreferences spuser = getSharedPreferences("user",
						MODE_APPEND);
				// Unlike the submit path, missing values fall back to "0" here instead of null.
				String mobile = spuser.getString("Mobile", "0");
				String Token = spuser.getString("Token", "0");
				String url = "Client/RegisterMobileResend.ashx?token=" + Token
						+ "&mobile=" + mobile;
				System.out.println(url);
				AsyncHttpClient client = new AsyncHttpClient();
				int webtime = Integer.valueOf(getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								TipsToast.showTips(ZhmmTwo.this,
										R.drawable.icon_popup_sad, R.string.e);

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String content = new String(responseBody);
								try {
									JSONObject json = new JSONObject(content);
									int Result = json.getInt("Result");
									// 错误信息Result、Message
									String Message = json.getString("Message");
									// Both outcomes show the server's Message; only the icon
									// differs.
									if (Result == 0) {
										TipsToast.showTips(ZhmmTwo.this,
												R.drawable.icon_popup_happy,
												Message);

									} else {
										TipsToast.showTips(ZhmmTwo.this,
												R.drawable.icon_popup_sad, Message);
									}

								} catch (JSONException e) {
									// A malformed response is only logged here, so the user sees
									// no tip.
									e.printStackTrace();
								}

							}
						});
			}
		});

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the resend button once the countdown ends.
			agin.setText(R.string.pn_agin);
			agin.setTextColor(getResources().getColor(R.color.light_blue));
			agin.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			agin.setClickable(false);
			agin.setTextColor(getResources().getColor(R.color.Gray));
			// Integer division drops the fraction, e.g. 45800 ms remaining shows 45.
			agin.setText(getString(R.string.send_agin)
					+ millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟 activity 统计开启
		MobclickAgent.onPageStart("ZhmmTwo");
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟 activity 统计结束
		MobclickAgent.onPageEnd("ZhmmTwo");
		MobclickAgent.onPause(this);
	}
}
