package com.galnorix.xiyuanxiaoxue.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_mima);
		AppManager.getAppManager().addActivity(this);
	}
}
