/*
 * Hosts four child activities as tabs of a TabHost and switches between them with four radio
 * buttons. At startup it reopens the tab whose number (1 to 4) is stored under "tab" in the "user"
 * preferences. It also shows a tap-to-dismiss overlay on the first launch only, tracked by a
 * "startnum" counter in the same preferences.
 */
package com.galnorix.xiyuanxiaoxue.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.discover.DiscoverActivity;
import com.galnorix.xiyuanxiaoxue.me.MeActivity;
import com.galnorix.xiyuanxiaoxue.notify.NotifyActivity;
import com.galnorix.xiyuanxiaoxue.setup.SetupActivity;

/**
 * 道内的容器类向Activity提供了一套完整的管理内部Activity的方法。
 * 又由于 TabHost里面需要用到这个容器，因此需要使用本类实现一个Activity子类。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Built in onCreate before setupIntent runs, because each tab takes one of these intents as
	 * its content.
	 */
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private TabHost mTabHost;
	SharedPreferences spuser;
	RadioButton rd;
	RelativeLayout start_bj;// 首次启动时的遮罩层
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottombar);
		start_bj= (RelativeLayout) findViewById(R.id.start_bj);
		// 输出视图添加进入栈中
		AppManager.getAppManager().addActivity(this);
		// 存用户信息
		spuser = getSharedPreferences("user", MODE_APPEND);
		// 配置参数
		mAIntent = new Intent(this, NotifyActivity.class);
		mBIntent = new Intent(this, DiscoverActivity.class);
		mCIntent = new Intent(this, MeActivity.class);
		mDIntent = new Intent(this, SetupActivity.class);
		// 设置按钮监听
		((RadioButton) findViewById(R.id.rb_news)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_discover)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_me)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_setup)).setOnCheckedChangeListener(this);

		// Runs after the listeners are attached, so the setChecked call inside it also fires
		// onCheckedChanged, which selects the same tag again with no further effect.
		setupIntent();
			
		//判斷是否是第一次開屏幕.如果是遮罩來
		int start_num=spuser.getInt("startnum", 1);
		
		if(start_num==1){
			start_bj.setVisibility(View.VISIBLE);
		//第二次就不弹出了，做一个状态
		spuser.edit().putInt("startnum", 2).commit();
		}
		else{
			start_bj.setVisibility(View.GONE);
		}
		start_bj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start_bj.setVisibility(View.GONE);
				
			}
		});
	
	}

	/** 选择处理方法 **/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled; the uncheck event of the previous button is
		// ignored, so each switch selects a tab once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_news:
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.rb_discover:
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.rb_me:
				mTabHost.setCurrentTabByTag("C_TAB");
				break;
			case R.id.rb_setup:
				mTabHost.setCurrentTabByTag("D_TAB");
				break;
			}
		}
	}

	/** 设置Intent **/
	public void setupIntent() {
		mTabHost = getTabHost();
		//添加子窗口
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_news,
				R.drawable.bottom_icon_news, this.mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_discover,
				R.drawable.bottom_icon_discover, this.mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_me,
				R.drawable.bottom_icon_me, this.mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.main_setup,
				R.drawable.bottom_icon_setup, this.mDIntent));
		// Values 1 to 4 map to A_TAB through D_TAB. The default 0, or any other value, leaves the
		// tab host on its first added tab and checks no button here.
		int tab = spuser.getInt("tab", 0);
		switch (tab) {
		case 1:
			mTabHost.setCurrentTabByTag("A_TAB");
			rd = (RadioButton) findViewById(R.id.rb_news);
			rd.setChecked(true);
			break;
		case 2:
			mTabHost.setCurrentTabByTag("B_TAB");
			rd = (RadioButton) findViewById(R.id.rb_discover);
			rd.setChecked(true);
			break;
		case 3:
			mTabHost.setCurrentTabByTag("C_TAB");
			rd = (RadioButton) findViewById(R.id.rb_me);
			rd.setChecked(true);
			break;
		case 4:
			mTabHost.setCurrentTabByTag("D_TAB");
			rd = (RadioButton) findViewById(R.id.rb_setup);
			rd.setChecked(true);
			break;
		
		}
		
	}

	/**
	 *  设置Tab项和子窗口
	 */
	@SuppressWarnings("deprecation")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label text and icon form the tab indicator, and the intent is started as the tab's
		// child activity when that tab is shown.
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
