/*
 * Phone-number step of registration. An agreement checkbox gates the next button. Pressing next
 * checks the number's length and first digit, then sends it with the stored Token to the
 * register-mobile endpoint. Result 0 saves the number as "Mobile" in the "user" preferences, where
 * SubmitDoneActivity reads it, and opens SubmitVerifyActivity. The contract link opens
 * AgreementActivity.
 */
package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class SubmitPNActivity extends Activity {
	private Button login;
	private EditText et_pn;
	private Button next;
	private Intent intent;
	/**
	 * Agreement checkbox; its state decides whether next is clickable.
	 */
	private CheckBox cb;
	private TextView contract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_pn);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		login = (Button) findViewById(R.id.login);
		et_pn = (EditText) findViewById(R.id.et_pn);
		next = (Button) findViewById(R.id.next);
		contract = (TextView) findViewById(R.id.contract);
		cb = (CheckBox)findViewById(R.id.cb);
		// Starts checked, so next is usable from the start.
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked restores the normal background and clickability; unchecked sets the
				// disabled background and blocks taps.
				if (isChecked) {
					next.setClickable(true);
					next.setBackgroundResource(R.drawable.login_submit);
				} else {
					next.setClickable(false);
					next.setBackgroundResource(R.drawable.green_button_bg_disabled);
				}
				
			}
		});
		et_pn.setFocusable(true);
		et_pn.setFocusableInTouchMode(true);
		et_pn.requestFocus();
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(SubmitPNActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		// 合同
		contract.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SubmitPNActivity.this,
						AgreementActivity.class));
			}
		});
		// 下一步按钮
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled and dimmed during checks and the request; each path below restores it.
				next.setClickable(false);
				next.setTextColor(getResources().getColor(R.color.OffWhite));
				// Not trimmed, so spaces count toward the length check.
				final String mobile = et_pn.getText().toString();
				if ("".equals(mobile)) {
					TipsToast.showTips(SubmitPNActivity.this,
							R.drawable.icon_popup_sad, "手机号码不能为空");
					next.setClickable(true);
					next.setTextColor(getResources().getColor(R.color.White));
				} else {
					String c = mobile;
					// Only length 11 and a leading "1" are checked: "12345678901" passes,
					// "22345678901" and "1234567890" show the format tip.
					if (c.length() == 11) {
						if ("1".equals(c.substring(0, 1))) {
							final SharedPreferences spuser = getSharedPreferences(
									"user", Context.MODE_APPEND);
							String Token = spuser.getString("Token", "0");
							// Token defaults to "0" when none is stored; the number is inserted as
							// typed.
							String url = "Client/registermobile.ashx?token="
									+ Token + "&mobile=" + mobile;
							AsyncHttpClient client = new AsyncHttpClient();
							// 获取等待时间
							int webtime = Integer
									.valueOf(getString(R.string.short_time));
							client.setTimeout(webtime);
							client.get(ServiceHelper.URL(url),
									new AsyncHttpResponseHandler() {

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											TipsToast.showTips(
													SubmitPNActivity.this,
													R.drawable.icon_popup_sad,
													R.string.e);
											// After a request, clickability follows the checkbox
											// so an unchecked box keeps next disabled; the
											// local-check branches set true directly.
											next.setClickable(cb.isChecked());
											next.setTextColor(getResources()
													.getColor(R.color.White));
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											// This response is read as plain text, without the
											// gzip step the other screens use.
											String content = new String(
													responseBody);
											try {
												JSONObject json = new JSONObject(
														content);
												int Result = json
														.getInt("Result");
												String Message = json
														.getString("Message");

												if (Result == 0) {
													// Saved for SubmitDoneActivity, which sends it with
													// the password and name.
													spuser.edit()
															.putString(
																	"Mobile",
																	mobile)
															.commit();
													next.setClickable(cb.isChecked());
													next.setTextColor(getResources()
															.getColor(
																	R.color.White));
													// Next step opens while this screen stays on the
													// back stack.
													startActivity(new Intent(
															SubmitPNActivity.this,
															SubmitVerifyActivity.class));
												} else {
													next.setClickable(cb.isChecked());
													next.setTextColor(getResources()
															.getColor(
																	R.color.White));
													TipsToast
															.showTips(
																	SubmitPNActivity.this,
																	R.drawable.icon_popup_sad,
																	Message);
												}
											} catch (JSONException e) {
												// A JSON error only restores the button; no tip is
												// shown.
												next.setClickable(cb.isChecked());
												next.setTextColor(getResources()
														.getColor(
																R.color.White));
												e.printStackTrace();
											}
										}
									});
						} else {
							TipsToast.showTips(SubmitPNActivity.this,
									R.drawable.icon_popup_sad, "手机号格式不正确");
							next.setClickable(true);
							next.setTextColor(getResources().getColor(
									R.color.White));
						}
					} else {
						TipsToast.showTips(SubmitPNActivity.this,
								R.drawable.icon_popup_sad, "手机号格式不正确");
						next.setClickable(true);
						next.setTextColor(getResources()
								.getColor(R.color.White));
					}
				}
			}
		});
		Button login = (Button) findViewById(R.id.login);
		// Replaces the listener set earlier on the same login button, so tapping it finishes this
		// screen.
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page name used as it stands, paired with onPause.
		MobclickAgent.onPageStart("SubmitPNAtivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitPNAtivity");
		MobclickAgent.onPause(this);
	}
}
