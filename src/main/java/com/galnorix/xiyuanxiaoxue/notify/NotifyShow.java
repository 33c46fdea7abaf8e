package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.discover.SchoolActivity;
import com.galnorix.xiyuanxiaoxue.helper.ProgressWebView;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 通知详情页（网页），以及通知的权限允许的操作：删除、评论设置、转发、查看报告
 */
public class NotifyShow extends Activity implements View.OnClickListener {
	/**
	 * articleID is 0 when the intent carries no ArticleID.
	 */
	int articleID;
	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_show);
		AppManager.getAppManager().addActivity(this);
		Intent in = getIntent();
		articleID = in.getIntExtra("ArticleID", 0);
		// If no token is stored, "0" is used.
		token = getSharedPreferences("user", MODE_PRIVATE).getString("Token", "0");
		((ProgressWebView) findViewById(R.id.webView)).loadUrl(in.getStringExtra("url"));
		// Deleting and changing comment settings are both governed by CanDelete.
		show(R.id.del, in.getIntExtra("CanDelete", 0));
		show(R.id.setreply, in.getIntExtra("CanDelete", 0));
		show(R.id.zhuanfa, in.getIntExtra("CanTurn", 0));
		show(R.id.lookbg, in.getIntExtra("CanReport", 0));
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void show(int id, int allowed) {
		// Hidden buttons still get the listener, but they cannot be tapped while GONE.
		findViewById(id).setVisibility(allowed > 0 ? View.VISIBLE : View.GONE);
		findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click on this page comes here. Any view other than the four action buttons, such
		// as back, closes the page.
		switch (v.getId()) {
		case R.id.del:
			del();
			break;
		case R.id.setreply:
			// The current IsComment value is forwarded so SetReply opens with the checkbox in its
			// current state.
			startActivity(new Intent(this, SetReply.class).putExtra("ArticleID", articleID).putExtra("IsComment",
					getIntent().getIntExtra("IsComment", 0)));
			break;
		case R.id.zhuanfa:
			startActivity(new Intent(this, ForwardingClassList.class).putExtra("ArticleID", articleID));
			break;
		case R.id.lookbg:
			startActivity(new Intent(this, SchoolActivity.class)
					.putExtra("url", getIntent().getStringExtra("ReportUrl") + "&token=" + token)
					.putExtra("name", "通知反馈报告"));
			break;
		default:
			finish();
			break;
		}
	}

	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		// The token and article ID are sent in the query string of a GET request.
		client.get(ServiceHelper.URL("Notify/ClassNotifyDeleteV2.ashx?token=" + token + "&articleID=" + articleID),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						TipsToast.showTips(NotifyShow.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							if (json.getInt("Result") == 0) {
								TipsToast.showTips(NotifyShow.this, R.drawable.icon_popup_happy, json.getString("Message"));
								// 返回通知列表时重新加载
								getSharedPreferences("user", MODE_PRIVATE).edit().putInt("back", 1).commit();
								finish();
							} else {
								TipsToast.showTips(NotifyShow.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (Exception e) {
							TipsToast.showTips(NotifyShow.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NotifyShow");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NotifyShow");
		MobclickAgent.onPause(this);
	}
}
