/*
 * Confirmation screen shown after a member is added, with three exits. Back only closes it. addcy
 * sets "addpeop" to 0 in the "class" preferences and closes. backyh stores 3 under "tab" in the
 * "user" preferences, then starts MainActivity and closes itself.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;

/**
 * 添加成员成功
 * 
 */
public class AddYes extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addyes);
		AppManager.getAppManager().addActivity(this);
		Button back = (Button) findViewById(R.id.back);
		Button addcy = (Button) findViewById(R.id.addcy);
		Button backyh = (Button) findViewById(R.id.backyh);
		final SharedPreferences spclass = getSharedPreferences("class",
				Context.MODE_PRIVATE);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addcy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the reset is stored before the activity
				// finishes.
				spclass.edit().putInt("addpeop", 0).commit();
				finish();
			}
		});

		backyh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences spuser = getSharedPreferences("user",
						MODE_APPEND);
				// Written with commit() before MainActivity is started, so the value is already
				// stored when that activity launches.
				spuser.edit().putInt("tab", 3).commit();
				Intent myIntent = new Intent(AddYes.this, MainActivity.class);
				startActivity(myIntent);
				// Finishing here keeps this screen off the back stack behind MainActivity.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddYes"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddYes");
		MobclickAgent.onPause(this);
	}

}
