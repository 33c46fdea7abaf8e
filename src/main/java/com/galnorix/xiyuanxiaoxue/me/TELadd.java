package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.os.Bundle;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class TELadd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_inputnum);
		AppManager.getAppManager().addActivity(this);
	}
}
