/*
 * Lets the user set a display name that is kept only in the "user" preferences, with no server
 * call. The field shows "MeSetName" when the "MeNamen" flag is 1 and otherwise shows "Nick". Save
 * strips whitespace and requires 1 to 12 characters, then sets the flag to 1, stores the name and
 * closes.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;

/**
 * 修改姓名
 * 
 */
public class MeSetName extends Activity {
	Button save;
	EditText cna;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_set_name);
		AppManager.getAppManager().addActivity(this);
		final SharedPreferences spuser = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Button back = (Button) findViewById(R.id.back_classxx);
		save = (Button) findViewById(R.id.save);
		cna = (EditText) findViewById(R.id.ed_cna);

		// 已自定义姓名时显示自定义姓名，否则显示昵称
		if (spuser.getInt("MeNamen", 2) == 1) {
			// Reached only when MeNamen is exactly 1. Its default of 2 sends users without the key
			// to the Nick branch.
			cna.setText(spuser.getString("MeSetName", null));
			cna.setSelection(spuser.getString("MeSetName", null).length());
		} else {
			cna.setText(spuser.getString("Nick", null));
			cna.setSelection(spuser.getString("Nick", null).length());
		}
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// All whitespace is removed before checking: "张 三" is stored as "张三".
				String tt = cna.getText().toString().replaceAll("\\s*", "");
				// Logs the stripped name at debug level.
				Log.d("MeSetName", tt);
				if ("".equals(tt)) {
					TipsToast.showTips(MeSetName.this,
							R.drawable.icon_popup_sad, "姓名不能为空");
				} else if (tt.length() > 12) {
					TipsToast.showTips(MeSetName.this,
							R.drawable.icon_popup_sad, "姓名不能超过12个字符");
				} else {
					// Two separate commits: the flag is stored before the name, and each is
					// written synchronously.
					spuser.edit().putInt("MeNamen", 1).commit();
					spuser.edit().putString("MeSetName", tt).commit();
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeSetName"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeSetName");
		MobclickAgent.onPause(this);
	}

}
