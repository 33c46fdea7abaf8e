package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置通知是否允许评论
 */
public class SetReply extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_reply);
		AppManager.getAppManager().addActivity(this);
		final CheckBox cb = (CheckBox) findViewById(R.id.cb);
		// Only an IsComment value of 1 checks the box. Any other value, including a missing extra,
		// leaves it unchecked.
		cb.setChecked(getIntent().getIntExtra("IsComment", 0) == 1);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is read when save is tapped and sent as 1 or 0. A missing ArticleID
				// is sent as 0.
				String url = "Notify/ClassNotifySetComment.ashx?token="
						+ getSharedPreferences("user", MODE_PRIVATE).getString("Token", "0") + "&articleID="
						+ getIntent().getIntExtra("ArticleID", 0) + "&iscomment=" + (cb.isChecked() ? 1 : 0);
				AsyncHttpClient client = new AsyncHttpClient();
				// The short_time string resource holds the timeout. Integer.valueOf throws if that
				// string is not an integer.
				client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						TipsToast.showTips(SetReply.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							// A Result of 0 means the setting was saved. Any other value shows the
							// server's Message and keeps the page open.
							if (json.getInt("Result") == 0) {
								TipsToast.showTips(SetReply.this, R.drawable.icon_popup_happy, json.getString("Message"));
								// 返回通知列表时重新加载
								getSharedPreferences("user", MODE_PRIVATE).edit().putInt("back", 1).commit();
								finish();
							} else {
								TipsToast.showTips(SetReply.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (Exception e) {
							TipsToast.showTips(SetReply.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetReply");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetReply");
		MobclickAgent.onPause(this);
	}
}
