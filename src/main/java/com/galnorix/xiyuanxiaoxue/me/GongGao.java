/*
 * Edits the class notice, stored as "Review" in the "class" preferences, and saves it on the
 * server first. The field is prefilled and the soft keyboard is forced open on start; back and
 * save both hide it through the shared InputMethodManager. Save strips whitespace and rejects
 * empty text or more than 200 characters, then sends a GET to Personal/ClassModifyReview.ashx. A
 * Result of 0 sets "myclasslistup" to 0, stores the notice, closes the screen and shows the
 * server's message. The save button stays disabled until an outcome arrives.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级班级公告
 * 
 */
public class GongGao extends Activity {
	/**
	 * Shared with the response handler, which re-enables it.
	 */
	Button save;
	// 打开关闭键盘
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gonggao);
		AppManager.getAppManager().addActivity(this);
		Button back = (Button) findViewById(R.id.back_classxx);
		save = (Button) findViewById(R.id.gg_save);
		final EditText gg = (EditText) findViewById(R.id.et_gg);
		final SharedPreferences spclass = getSharedPreferences("class",
				Context.MODE_PRIVATE);
		gg.setText(spclass.getString("Review", null));
		// Moves the cursor to the end of the existing notice.
		gg.setSelection(spclass.getString("Review", null).length());

		// 显示键盘
		gg.setFocusable(true);
		// The field must be focusable and hold focus before showSoftInput can attach the keyboard
		// to it.
		gg.setFocusableInTouchMode(true);
		gg.requestFocus();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(gg, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(gg.getWindowToken(), 0); // 隐藏键盘
				finish();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setClickable(false);
				save.setTextColor(getResources().getColor(R.color.OffWhite));
				// The keyboard is hidden on every save tap, even when validation then fails.
				imm.hideSoftInputFromWindow(gg.getWindowToken(), 0); // 隐藏键盘
				final SharedPreferences spuser = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				String token = spuser.getString("Token", null);
				// ClassID defaults to 0 when absent and is sent as its decimal text.
				String classid = new StringBuilder().append(
						spclass.getInt("ClassID", 0)).toString();
				// Every whitespace character is removed, line breaks included, so a notice typed
				// over two lines as "第一行" and "第二 行" is sent as "第一行第二行".
				String gong = gg.getText().toString().replaceAll("\\s*", "");

				if ("".equals(gong)) {
					TipsToast.showTips(GongGao.this,
							R.drawable.icon_popup_sad, "没有添加公告");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));
				}else if(gong.length() > 200){
					TipsToast.showTips(GongGao.this,
							R.drawable.icon_popup_sad, "公告不能超过200个字符");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));
				} else {
					// Token and classid are inserted unencoded; only the notice text goes through
					// Uri.encode.
					String url = "Personal/ClassModifyReview.ashx?token="
							+ token + "&classID=" + classid + "&review=" + Uri.encode(gong);
					AsyncHttpClient client = new AsyncHttpClient();
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									TipsToast.showTips(GongGao.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									save.setClickable(true);
									save.setTextColor(getResources().getColor(
											R.color.White));
								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									String content = new String(arg2);
									try {
										JSONObject json = new JSONObject(
												content);
										// A missing or non-integer Result throws JSONException,
										// which is handled by the catch below.
										int Result = json.getInt("Result");

										if (Result == 0) {
											spuser.edit()
													.putInt("myclasslistup", 0)
													.commit();
											// Saves the stripped text the server received.
											spclass.edit()
													.putString("Review", gong)
													.commit();
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
											// The happy tip below is requested after finish() has
											// been called, and its text is taken from the
											// response's Message.
											finish();
											TipsToast.showTips(GongGao.this,
													R.drawable.icon_popup_happy,
													json.getString("Message"));
										} else {
											// On a non-zero Result, the server's Message is shown
											// and the locally stored notice is left unchanged.
											TipsToast.showTips(GongGao.this,
													R.drawable.icon_popup_sad,
													json.getString("Message"));
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
										}
									} catch (JSONException e) {
										// An unparseable response only logs the stack trace; the
										// button is restored without a tip.
										e.printStackTrace();
										save.setClickable(true);
										save.setTextColor(getResources()
												.getColor(R.color.White));
									}
								}
							});
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GongGao"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GongGao");
		MobclickAgent.onPause(this);
	}

}
