package com.galnorix.xiyuanxiaoxue.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.GetVersion;
import com.galnorix.xiyuanxiaoxue.login.LoginActivity;

/**
 * 设置：当前版本、退出登录
 */
public class SetupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setup);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.count)).setText(GetVersion.getVersion());
		findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除登录状态，下次启动进入登录页
				getSharedPreferences("user", MODE_PRIVATE).edit().remove("Token").remove("UserID").remove("Nick")
						.remove("HeaderUrl").remove("pass").commit();
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(SetupActivity.this, LoginActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetupActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetupActivity");
		MobclickAgent.onPause(this);
	}
}
