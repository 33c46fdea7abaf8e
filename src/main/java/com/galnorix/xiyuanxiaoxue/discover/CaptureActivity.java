package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.os.Bundle;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		AppManager.getAppManager().addActivity(this);
	}
}
