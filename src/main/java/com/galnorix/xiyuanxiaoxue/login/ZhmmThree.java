package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 找回密码第三步：设置新密码，成功后回到登录
 */
public class ZhmmThree extends Activity {
	EditText newpass, again;
	Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_three);
		AppManager.getAppManager().addActivity(this);
		newpass = (EditText) findViewById(R.id.newpass);
		again = (EditText) findViewById(R.id.et_pass);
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
				// Both entries are trimmed before comparing, so surrounding spaces never count.
				String pass = newpass.getText().toString().trim();
				if ("".equals(pass)) {
					TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, "密码不能为空");
				} else if (pass.length() < 6) {
					TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, "密码不能小于6个字符");
				} else if (!pass.equals(again.getText().toString().trim())) {
					TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, "两次输入的密码不一致");
				} else {
					save(pass);
				}
			}
		});
	}

	private void save(String pass) {
		// Prevents a second submit while the request is in flight.
		next.setClickable(false);
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		// Mobile is the number ZhmmOne saved after the server accepted it; only the password is
		// URL-encoded.
		String url = "Client/ForgetPassword.ashx?token=" + spuser.getString("Token", "0") + "&mobile="
				+ spuser.getString("Mobile", "0") + "&password=" + Uri.encode(pass);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				next.setClickable(true);
				TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, R.string.e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				next.setClickable(true);
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getInt("Result") == 0) {
						TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_happy, json.getString("Message"));
						// 关闭找回密码的各个页面，回到登录
						AppManager.getAppManager().finishAllActivity();
						// Started after the stack is cleared, so the new login screen is not
						// finished along with the rest.
						startActivity(new Intent(ZhmmThree.this, LoginActivity.class));
					} else {
						TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, json.getString("Message"));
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
		MobclickAgent.onPageStart("ZhmmThree");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhmmThree");
		MobclickAgent.onPause(this);
	}
}
