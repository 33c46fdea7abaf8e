/*
 * Shows the message passed from login_web's result in a text view, and either button simply
 * finishes the screen and returns to the one before. onResume and onPause record page timing for
 * analytics and must stay paired.
 */
package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;

public class ResultOKActivity extends Activity {

    private Button back_dis,back;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginweb_result_ok);

        AppManager.getAppManager().addActivity(ResultOKActivity.this);

        // "used" defaults to 5 when the extra is absent; it is only printed, and nothing else
        // reads it.
        int urlInt = getIntent().getIntExtra("used", 5);
        System.out.println(urlInt);

        back_dis = (Button) findViewById(R.id.back_dis);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        back = (Button) findViewById(R.id.result_ok_back);

        tv_ok.setText(getIntent().getStringExtra("message"));
        back_dis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResultOKActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResultOKActivity");
        MobclickAgent.onPause(this);
    }
}
