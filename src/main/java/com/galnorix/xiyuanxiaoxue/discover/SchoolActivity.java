/*
 * Shows a school app page in a ProgressWebView, titled with the name passed from
 * DiscoverActivity's row click. initView reads the "url" and "name" extras, and then showWEB
 * enables JavaScript, loads the trimmed URL and installs a client that keeps link clicks inside
 * this view. The back key closes the whole screen rather than stepping back through page history.
 */
package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.ProgressWebView;

public class SchoolActivity extends Activity {
	private ProgressWebView webview;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_mima);

		AppManager.getAppManager().addActivity(SchoolActivity.this);

		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.biaoti);
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);

		Button close = (Button) findViewById(R.id.close);
		close.setTextColor(getResources().getColor(R.color.White));
		rl_title.setBackgroundResource(R.color.PeaGreen);
		// Already carries the token added by DiscoverActivity; it must be non-null, because
		// showWEB calls trim on it.
		url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");

		Log.d("School", url + ";;;;;;" + name);
		title.setText(name);
		title.setTextColor(getResources().getColor(R.color.White));

		showWEB();
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void findpw_click(View v) {
		// Closes the page like the back key does, but without destroying the WebView first.
		finish();

	}

	private void showWEB() {
		webview = (ProgressWebView) findViewById(R.id.webView);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url.trim());

		webview.setWebViewClient(new HelloWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, and repeats from holding the key fall through to
		// false; the WebView is destroyed before finishing, and other keys return false for the
		// system to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			webview.destroy();

			finish();

			return true;
		}

		return false;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every link in this same view and returning true keeps navigation out of
			// external browsers.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SchoolActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolActivity");
		MobclickAgent.onPause(this);
	}
}
