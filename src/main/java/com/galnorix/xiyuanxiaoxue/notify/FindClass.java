/*
 * Presents a menu with two rows for finding a class. Tapping the phone row starts FindByPhone,
 * tapping the contact row starts ClassXinX, and the back button closes the screen. The activity
 * adds itself to AppManager when created. Its resume and pause hooks open and close an analytics
 * page named FindClass.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

/*
 * 查找班级：按手机号或按联系人
 */
public class FindClass extends Activity {
	       
	private RelativeLayout findByPhone,findByContact;

	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.news_find_class);
			
			AppManager.getAppManager().addActivity(this);

			findByPhone = (RelativeLayout) findViewById(R.id.ly_find_phone);
			findByContact = (RelativeLayout) findViewById(R.id.ly_find_contact);
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findByPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			
					Intent intent = new Intent(FindClass.this, FindByPhone.class);
					// This screen is not finished, so returning from either search lands back on
					// this menu.
					startActivity(intent);
				
				}
			});
			
			findByContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			
					Intent intent = new Intent(FindClass.this, ClassXinX.class);
					startActivity(intent);
				
				}
			});

	    }

		@Override
		protected void onResume() {
			super.onResume();
			// onResume starts the page and onPause ends it under the same name, so each visible
			// period is timed as one pair.
			MobclickAgent.onPageStart("FindClass");
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("FindClass");
			MobclickAgent.onPause(this);
		}

}
