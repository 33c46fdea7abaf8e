package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.ProgressWebView;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

/**
 * 用户协议
 */
public class AgreementActivity extends Activity {

	/**
	 * Loads the agreement page into the progress web view; its address comes from
	 * ServiceHelper.URLh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_mima);
		AppManager.getAppManager().addActivity(this);
		((ProgressWebView) findViewById(R.id.webView)).loadUrl(ServiceHelper.URLh("Agreement.html"));
	}

	/**
	 * 关闭按钮
	 */
	public void findpw_click(View v) {
		// Public with a View parameter, the form a handler set by android:onClick needs.
		finish();
	}

	/**
	 * Analytics page timing is paired: it starts here and ends in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AgreementActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AgreementActivity");
		MobclickAgent.onPause(this);
	}
}
