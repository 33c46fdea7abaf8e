package com.galnorix.xiyuanxiaoxue.setup;

import android.app.Activity;
import android.os.Bundle;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class SetupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setup);
		AppManager.getAppManager().addActivity(this);
	}
}
