/*
 * Confirmation screen shown after a class is created. It resets the "myclasslistup" flag and
 * raises the stored class count in the "user" preferences. It then lets the user either open the
 * member-adding screen or close.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

//新建班级完成
public class NewClassEnd extends Activity {
	int num;
	int maxclasscount;
	ImageView touxiang;
	RelativeLayout layout_wy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newclassend);
		AppManager.getAppManager().addActivity(this);
		Button addcy = (Button) findViewById(R.id.addcy);
		Button backyh = (Button) findViewById(R.id.backyh);
		SharedPreferences spuser = getSharedPreferences("user", this.MODE_PRIVATE);
		// Written as 0 on every creation, including recreation after rotation.
		spuser.edit().putInt("myclasslistup", 0).commit();
		// Defaults to 0, so the first class created makes the count 1.
		int classcount = spuser.getInt("ClassCount", 0);
		// Counted once: not again when the screen is recreated (rotation, restore).
		if (savedInstanceState == null) {
			spuser.edit().putInt("ClassCount", classcount + 1).commit();//班级数加1
		}
		// 添加成员
		addcy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewClassEnd.this, AddPeople.class);
				// This screen is not finished, so back from AddPeople returns here.
				startActivity(intent);
			}
		});

		// 以后再添加
		backyh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewClassEnd");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewClassEnd");
		MobclickAgent.onPause(this);
	}

}
