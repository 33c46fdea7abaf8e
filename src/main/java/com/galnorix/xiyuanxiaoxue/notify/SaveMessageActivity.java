package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.bean.Receiver;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发通知：默认发给全班，也可以用ChooseActivity选择接收人
 */
public class SaveMessageActivity extends Activity {
	/**
	 * This request code must stay different from the one subclasses use, since all results arrive
	 * in onActivityResult.
	 */
	private static final int CHOOSE = 1;
	EditText text;
	TextView receiversText;
	View send;
	ArrayList<Receiver> receivers = new ArrayList<Receiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain edit_pl, back and save_message. whatpeoplenum and choose are
		// optional, but only as a pair.
		setContentView(layout());
		AppManager.getAppManager().addActivity(this);
		text = (EditText) findViewById(R.id.edit_pl);
		receiversText = (TextView) findViewById(R.id.whatpeoplenum);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without whatpeoplenum there is no receiver chooser, so the notice always goes to the
		// whole class.
		if (receiversText != null) {
			findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(SaveMessageActivity.this, ChooseActivity.class);
					// The current selection is passed so the chooser starts with it. ArrayList is
					// Serializable, which lets it travel as an extra.
					in.putExtra("RECEIVER_SELECTED", receivers);
					startActivityForResult(in, CHOOSE);
				}
			});
		}
		send = findViewById(R.id.save_message);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace is rejected before ready() is consulted.
				if (text.getText().toString().trim().length() == 0) {
					TipsToast.showTips(SaveMessageActivity.this, R.drawable.icon_popup_sad, "通知内容不能为空");
				} else if (ready()) {
					post();
				}
			}
		});
	}

	protected int layout() {
		return R.layout.news_save_message;
	}

	/** 发送前的检查（视频通知要先选好视频） */
	protected boolean ready() {
		return true;
	}

	/** 视频通知在这里加上视频；加不上时返回 false，不发送 */
	protected boolean addTo(RequestParams params) {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE && resultCode == RESULT_OK) {
			// An empty list means the whole class.
			receivers = (ArrayList<Receiver>) data.getSerializableExtra("RECEIVER_SELECTED");
			receiversText.setText(receivers.isEmpty() ? "接收人：全班" : "接收人：" + receivers.size() + "人");
		}
	}

	private void post() {
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		// The ids are joined without a trailing comma, so receivers 5, 8 and 13 give "5,8,13". No
		// receivers gives "", which means the whole class.
		StringBuilder ids = new StringBuilder();
		for (Receiver r : receivers) {
			ids.append(ids.length() == 0 ? "" : ",").append(r.userIDn);
		}
		RequestParams params = new RequestParams();
		params.put("token", spuser.getString("Token", "0"));
		// Here ClassID is read as a string from the newclass preferences, not from user.
		params.put("classID", getSharedPreferences("newclass", MODE_PRIVATE).getString("ClassID", "0"));
		params.put("text", text.getText().toString());
		params.put("receivers", ids.toString());
		// addTo runs after the common fields so a subclass can add to the same request. Returning
		// false stops before the button is disabled.
		if (!addTo(params)) {
			return;
		}
		// The button is disabled to block a second send while one is in flight. Both callbacks
		// re-enable it.
		send.setClickable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.post(ServiceHelper.URL("Notify/ClassNotifyPost.ashx"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				send.setClickable(true);
				TipsToast.showTips(SaveMessageActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				send.setClickable(true);
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getInt("Result") == 0) {
						TipsToast.showTips(SaveMessageActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
						// 返回通知列表时重新加载
						getSharedPreferences("user", MODE_PRIVATE).edit().putInt("back", 1).commit();
						getSharedPreferences("newclass", MODE_PRIVATE).edit().putBoolean("Sxx", true).commit();
						finish();
					} else {
						TipsToast.showTips(SaveMessageActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (Exception e) {
					TipsToast.showTips(SaveMessageActivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
