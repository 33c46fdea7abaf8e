/*
 * Edits the user's card name within a class and saves it to the server. The current name is read
 * from the newclass preferences. On save the input is rejected if empty or longer than 12
 * characters. Otherwise a ClassDetailSetCard GET request is built, and which preferences supply
 * the class id depends on peoplenamexz in the user preferences. On Result 0 the new name and an
 * Sxx flag are stored and the screen closes; other outcomes re-enable save. A back flag of 1 is
 * written on entry, on back and on success.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

public class NewPeopleNameUp extends Activity {

	/**
	 * user holds Token, back and peoplenamexz. newclass holds ClassID, CardName and Sxx. xxclass
	 * holds ClassID and RelateUserID.
	 */
	SharedPreferences spuser, spnewclass, spxxclass;
	Button save;
	EditText cna;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newpeoplenameup);
		
		AppManager.getAppManager().addActivity(this);

		Button back = (Button) findViewById(R.id.back_classxx);
		
		save = (Button) findViewById(R.id.save);
		
		cna = (EditText) findViewById(R.id.ed_cna);

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spnewclass = getSharedPreferences("newclass", MODE_PRIVATE);
		spxxclass = getSharedPreferences("xxclass", MODE_PRIVATE);

		spuser.edit().putInt("back", 1).commit();

		cna.setText(spnewclass.getString("CardName", null));
		// Requires a CardName in newclass, since its length is used to place the cursor at the end
		// of the prefilled text.
		cna.setSelection(spnewclass.getString("CardName", null).length());

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spuser.edit().putInt("back", 1).commit();
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				save.setClickable(false);
				save.setTextColor(getResources().getColor(R.color.OffWhite));

				// All whitespace is removed before validation, so input of only spaces becomes ""
				// and is rejected as empty.
				final String tt = cna.getText().toString()
						.replaceAll("\\s*", "");

				if ("".equals(tt)) {

					TipsToast.showTips(NewPeopleNameUp.this,
							R.drawable.icon_popup_sad, "班级身份不能为空");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));

				} else if (tt.length() > 12) {

					TipsToast.showTips(NewPeopleNameUp.this,
							R.drawable.icon_popup_sad, "班级身份不能超过12个字符");
					save.setClickable(true);
					save.setTextColor(getResources().getColor(R.color.White));

				} else {

					String url = "";

					// peoplenamexz defaults to 2 when absent. A value of 1 takes ClassID from
					// newclass and 3 takes it from xxclass. Any other value, including the
					// default, also uses xxclass and adds relateuserid. The first two branches
					// encode the field text as typed, while the last encodes the stripped tt.
					if (spuser.getInt("peoplenamexz", 2) == 1) {

						url = "Notify/ClassDetailSetCard.ashx?token="
								+ spuser.getString("Token", null) + "&classid="
								+ spnewclass.getString("ClassID", null) + "&cardname="
								+ Uri.encode(cna.getText().toString());

					} else if (spuser.getInt("peoplenamexz", 2) == 3) {

						url = "Notify/ClassDetailSetCard.ashx?token="
								+ spuser.getString("Token", null) + "&classid="
								+ spxxclass.getString("ClassID", null)
								+ "&cardname=" + Uri.encode(cna.getText().toString());

					} else {

						url = "Notify/ClassDetailSetCard.ashx?token="
								+ spuser.getString("Token", null) + "&classid="
								+ spxxclass.getString("ClassID", null)
								+ "&cardname=" + Uri.encode(tt) + "&relateuserid=" + spxxclass.getString("RelateUserID", null);

					}

					AsyncHttpClient client = new AsyncHttpClient();
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									String content = new String(arg2);
									try {

										JSONObject json = new JSONObject(
												content);
										int Result = json.getInt("Result");
										if (Result == 0) {
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
											// The stored CardName is the field text as typed,
											// whitespace included, not the stripped tt.
											spnewclass.edit()
													.putString("CardName",
															cna.getText()
																	.toString())
													.commit();
											// Each preference edit is committed synchronously, so
											// Sxx and back are written before finish() runs.
											spnewclass.edit()
											.putBoolean("Sxx",true)
											.commit();
											spuser.edit().putInt("back", 1)
													.commit();

											finish();

										} else {
											TipsToast.showTips(
													NewPeopleNameUp.this,
													R.drawable.icon_popup_sad,
													json.getString("Message"));
											save.setClickable(true);
											save.setTextColor(getResources()
													.getColor(R.color.White));
										}

									} catch (JSONException e) {
										// On malformed JSON only the button is restored, and no
										// tip is shown.
										e.printStackTrace();
										save.setClickable(true);
										save.setTextColor(getResources()
												.getColor(R.color.White));
									}

								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, java.lang.Throwable arg3) {
									// A network failure shows the generic web_error tip and
									// re-enables save, leaving the preferences unchanged.
									TipsToast.showTips(NewPeopleNameUp.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									save.setClickable(true);
									save.setTextColor(getResources().getColor(
											R.color.White));
								}
							});
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewPeopleNameUp");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewPeopleNameUp");
		MobclickAgent.onPause(this);
	}

}
