/*
 * Takes one mobile number, checks it with PhoneUtils.mobileIt and posts it as an invitation to the
 * class stored in the user preferences. A Result of 0 opens AddYes and closes this screen. Any
 * other Result shows the server's Message, and a network failure shows the generic web error. The
 * activity registers with AppManager on create and reports page start and end to the analytics
 * agent.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.utils.PhoneUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 输入一个手机号邀请加入班级
 */
public class TELadd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_inputnum);
		AppManager.getAppManager().addActivity(this);
		final EditText num = (EditText) findViewById(R.id.et_pn);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = PhoneUtils.mobileIt(num.getText().toString());
				// A null from mobileIt means the text was rejected, and nothing is sent.
				if (mobile == null) {
					TipsToast.showTips(TELadd.this, R.drawable.icon_popup_sad, "手机号格式不正确");
				} else {
					invite(mobile);
				}
			}
		});
	}

	/** 与PhoneContactActivity相同的编码：号码加逗号，gzip后Base64 */
	private void invite(String mobile) {
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// Token and ClassID come from the user preferences. With no stored class, the ID sent is
		// 0.
		params.put("token", spuser.getString("Token", null));
		params.put("classID", spuser.getInt("ClassID", 0));
		// The mobiles field is a comma-terminated list, so the single number 13900000004 becomes
		// "13900000004," before GZIP and Base64 are applied.
		params.put("mobiles", new String(Base64.encode(MessageGZIP.compressToByte(mobile + ","), Base64.DEFAULT)));
		AsyncHttpClient client = new AsyncHttpClient();
		// short_time must hold a decimal integer string, or Integer.valueOf throws before any
		// request is made.
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.post(ServiceHelper.URL("Personal/ClassUserInviteV3.ashx?"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(TELadd.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded with the platform default charset. A body that is not
					// JSON, or that lacks Result, is only logged, and the user sees no tip.
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getInt("Result") == 0) {
						startActivity(new Intent(TELadd.this, AddYes.class));
						finish();
					} else {
						TipsToast.showTips(TELadd.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TELadd");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TELadd");
		MobclickAgent.onPause(this);
	}
}
