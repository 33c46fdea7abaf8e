package com.galnorix.xiyuanxiaoxue.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.GetVersion;
import com.galnorix.xiyuanxiaoxue.login.Ready;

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
				// 清除登录状态和上一个用户的资料（只留首次启动遮罩的标记），再经启动页取新的 token，进入登录页
				SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
				// clear() on an Editor is applied before the puts in the same commit, so startnum
				// survives. It defaults to 1 when missing.
				user.edit().clear().putInt("startnum", user.getInt("startnum", 1)).commit();
				// These preference files are cleared completely.
				for (String name : new String[] { "class", "newclass", "people", "xxclass" }) {
					getSharedPreferences(name, MODE_PRIVATE).edit().clear().commit();
				}
				// Every tracked screen is closed first, so none of the logged-out user's screens
				// can be reached with back.
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(SetupActivity.this, Ready.class));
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
