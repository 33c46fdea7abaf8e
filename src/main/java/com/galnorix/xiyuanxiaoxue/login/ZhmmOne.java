package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 找回密码第一步：填写注册时的手机号，发送验证码后进入ZhmmTwo
 */
public class ZhmmOne extends Activity {
	EditText et_pn;
	Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_one);
		AppManager.getAppManager().addActivity(this);
		et_pn = (EditText) findViewById(R.id.et_pn);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not trimmed, so spaces count toward the length.
				final String mobile = et_pn.getText().toString();
				if ("".equals(mobile)) {
					TipsToast.showTips(ZhmmOne.this, R.drawable.icon_popup_sad, "手机号码不能为空");
				} else if (mobile.length() != 11 || !mobile.startsWith("1")) {
					TipsToast.showTips(ZhmmOne.this, R.drawable.icon_popup_sad, "手机号格式不正确");
				} else {
					send(mobile);
				}
			}
		});
	}

	private void send(final String mobile) {
		// Blocked until the request returns; it is restored on both outcomes.
		next.setClickable(false);
		final SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		// Sends a code to the typed number, not to the stored Mobile.
		String url = "Client/RegisterMobileResend.ashx?token=" + spuser.getString("Token", "0")
				+ "&mobile=" + mobile;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				next.setClickable(true);
				TipsToast.showTips(ZhmmOne.this, R.drawable.icon_popup_sad, R.string.e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				next.setClickable(true);
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getInt("Result") == 0) {
						// Saved only after the server accepts, so later steps read this number
						// from "Mobile".
						spuser.edit().putString("Mobile", mobile).commit();
						startActivity(new Intent(ZhmmOne.this, ZhmmTwo.class));
					} else {
						TipsToast.showTips(ZhmmOne.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZhmmOne");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhmmOne");
		MobclickAgent.onPause(this);
	}
}
