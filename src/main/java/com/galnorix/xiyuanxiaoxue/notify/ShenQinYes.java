package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

/**
 * 入班申请已发送
 */
public class ShenQinYes extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classsqyes);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.back_me).setOnClickListener(this);
		findViewById(R.id.backyh).setOnClickListener(this);
	}

	/**
	 * Both back buttons only close this page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShenQinYes");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShenQinYes");
		MobclickAgent.onPause(this);
	}
}
