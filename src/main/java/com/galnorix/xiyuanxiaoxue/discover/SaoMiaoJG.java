/*
 * Displays scanned text that does not point at the service and offers to open it. The jump button
 * parses the displayed text as a Uri and fires an implicit ACTION_VIEW intent, so the system picks
 * a handler such as a browser.
 */
package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;

/**
 * 扫描二维码结果页面
 */
public class SaoMiaoJG extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_saomiaojg);

		AppManager.getAppManager().addActivity(SaoMiaoJG.this);

		Button back = (Button) findViewById(R.id.back_me);
		final TextView tv = (TextView) findViewById(R.id.saomiaotext);
		Button tiaozhuan = (Button) findViewById(R.id.tiaozhuan);
		// Comes from the "nourl" extra set by DiscoverActivity; the jump button reads the text
		// back from this view, so the view is its only store.
		tv.setText(getIntent().getStringExtra("nourl"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaoMiaoJG.this.finish();
			}
		});

		tiaozhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 用默认浏览器打开一个网页
					// Uri类的作用就是解析uri并从中获取数据
					Uri uri = Uri.parse(tv.getText().toString());
					// 创建一个隐式的意图
					// 浏览器会去匹配当前intent的action和data最匹配的页面
					Intent it = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(it);
				} catch (Exception e) {
					// When no app can handle the Uri, startActivity throws
					// ActivityNotFoundException; that and any other exception become this toast
					// instead of a crash.
					TipsToast.showTips(SaoMiaoJG.this, R.drawable.icon_popup_sad, "uri不能被打开");
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SaoMiao"); // 统计页面
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SaoMiao");
		MobclickAgent.onPause(this);
	}
}
