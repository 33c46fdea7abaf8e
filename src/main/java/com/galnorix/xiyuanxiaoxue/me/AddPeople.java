/*
 * Shows how many more members the class can take and opens one of two screens for adding them. The
 * remaining count is read from the "class" preferences once in onCreate. The two rows start
 * PhoneContactActivity or TELadd, and back closes this screen. The activity registers with
 * AppManager and reports page views and time to the analytics agent.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

/**
 * 添加联系人
 * 
 */
public class AddPeople extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addpeople);
		AppManager.getAppManager().addActivity(this);
		Button back = (Button) findViewById(R.id.back);
		RelativeLayout telnum = (RelativeLayout) findViewById(R.id.ly_settele_num);
		RelativeLayout settel = (RelativeLayout) findViewById(R.id.ly_settele);
		TextView peoplenum = (TextView) findViewById(R.id.addpeoplenum);
		SharedPreferences spclass = getSharedPreferences("class", MODE_PRIVATE);
		// Both counts default to 0 when absent, so a missing entry shows 0. They are read only
		// here, so onResume does not refresh the label after returning from an add screen.
		int user = spclass.getInt("UserCount", 0);
		int max = spclass.getInt("MaxUserCount", 0);
		// The difference is shown as is: MaxUserCount 40 and UserCount 35 give "还可以添加5人".
		int jieguo = max - user;
		peoplenum.setText("还可以添加" + jieguo + "人");

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		settel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(AddPeople.this,
						PhoneContactActivity.class);
				startActivity(myIntent);
			}
		});

		telnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(AddPeople.this, TELadd.class);
				startActivity(myIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so each visit to this page is timed.
		MobclickAgent.onPageStart("AddPeople"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddPeople");
		MobclickAgent.onPause(this);
	}

}
