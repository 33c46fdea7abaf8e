package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.os.Bundle;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class SetReply extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_reply);
		AppManager.getAppManager().addActivity(this);
	}
}
