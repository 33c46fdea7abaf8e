/*
 * Shows one class notification whose fields were stored earlier in the "xxclass" preferences, and
 * lets the user answer it. onCreate reads the token from "user" and the notification fields from
 * "xxclass", fills the views, and picks from Type, Respond and RespondValue whether to show the
 * two answer buttons or a status text. Accepting or rejecting sends a GET to ClassInviteRespond
 * with respondvalue 1 or 2 and, on Result 0, swaps the buttons for the status text. Tapping the
 * avatar opens an enlarged view, and tapping the number opens popups to dial or text.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.DialogActivity;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.pop.BlackPOP;
import com.galnorix.xiyuanxiaoxue.pop.SelectNumTelPOP;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XTxxXx extends Activity {
	Button back;
	TextView classname;
	TextView name;
	TextView telnum;
	ImageView touxiang;
	TextView gonggao;
	Button yes;
	Button no;
	TextView tyes;
	SharedPreferences spuser;
	SharedPreferences sppeople;
	SharedPreferences spnewclass;
	SharedPreferences spxxclass;
	/**
	 * These four values are read once in onCreate and reused unchanged to build the request URLs
	 * in ButtonYes and ButtonNo; a missing preference key leaves them null.
	 */
	String token;
	String userid;
	String classid;
	String type;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * A new popup is created on every tap of the number, so these fields always point at the
	 * latest pair, which itemsOnClick dismisses.
	 */
	SelectNumTelPOP menuWindow;
	BlackPOP bp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xtxxxx);
		AppManager.getAppManager().addActivity(this);
		classname = (TextView) findViewById(R.id.classname);
		name = (TextView) findViewById(R.id.name);
		telnum = (TextView) findViewById(R.id.Telnum);
		touxiang = (ImageView) findViewById(R.id.peopleicon);
		gonggao = (TextView) findViewById(R.id.gonggao);
		tyes=(TextView)findViewById(R.id.tyes);
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);
		back = (Button) findViewById(R.id.back_me);
		spuser = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		spxxclass = this.getSharedPreferences("xxclass", Context.MODE_PRIVATE);
		sppeople = this.getSharedPreferences("people", Context.MODE_PRIVATE);
		spnewclass = this
				.getSharedPreferences("newclass", Context.MODE_PRIVATE);
		token = spuser.getString("Token", null);
		userid = spxxclass.getString("RelateUserID", null);
		classid = spxxclass.getString("ClassID", null);
		type = spxxclass.getString("Type", null);
		classname.setText(spxxclass.getString("Name", null));
		name.setText(spxxclass.getString("RelateUserName", null));
		telnum.setText(spxxclass.getString("RelateUserMobile", null));
		gonggao.setText(spxxclass.getString("Remark", null));
		imageLoader = ImageLoader.getInstance();
		// Shows a progress drawable while loading and header_none for an empty URI or a failed
		// load, caching in memory and on disk with RGB_565 to halve bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.progress_dialog)
		.showImageForEmptyUri(R.drawable.header_none)
		.showImageOnFail(R.drawable.header_none).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.displayer(new FadeInBitmapDisplayer(100)).build();

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Writes 1 under "back" in the user preferences before closing; a successful
				// rejection writes the same flag.
				spuser.edit().putInt("back", 1).commit();
				XTxxXx.this.finish();
			}
		});
		// Type "1" is an invitation, "2" an application, "3" an announcement. Respond "0" shows
		// both buttons; Respond "1" hides them and shows the result, where any RespondValue other
		// than "1" reads as rejected. Other Type or Respond values leave the layout's default
		// visibility.
		if ("1".equals(spxxclass.getString("Type", null))) {// 邀请入班
			if ("0".equals(spxxclass.getString("Respond", null))) {// 未响应
				tyes.setVisibility(View.GONE);
				yes.setText("接受");
				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
			} else if ("1".equals(spxxclass.getString("Respond", null))) {// 已响应
				yes.setVisibility(View.GONE);
				no.setVisibility(View.GONE);
				if ("1".equals(spxxclass.getString("RespondValue", null))) {// RespondValue=1同意
					tyes.setVisibility(View.VISIBLE);
					tyes.setText("已接受");
				} else {// RespondValue=2拒绝
					tyes.setVisibility(View.VISIBLE);
					tyes.setText("已拒绝");
				}
			}
		} else if ("2".equals(spxxclass.getString("Type", null))) {// 申请入班
			if ("0".equals(spxxclass.getString("Respond", null))) {// 未响应
				tyes.setVisibility(View.GONE);
				yes.setText("同意");
				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
			} else if ("1".equals(spxxclass.getString("Respond", null))) {// 已响应
				yes.setVisibility(View.GONE);
				no.setVisibility(View.GONE);
				if ("1".equals(spxxclass.getString("RespondValue", null))) {// RespondValue=1同意
					tyes.setVisibility(View.VISIBLE);
					tyes.setText("已同意");
				} else {// RespondValue=2拒绝
					tyes.setVisibility(View.VISIBLE);
					tyes.setText("已拒绝");
				}
			}
		} else if ("3".equals(spxxclass.getString("Type", null))) {// 新的公告
			yes.setVisibility(View.GONE);
			tyes.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		}
		// The avatar loads from the stored header URL with "@2x.jpg" appended, while the enlarged
		// view in setup gets the URL without that suffix.
		imageLoader.displayImage(
				spxxclass.getString("RelateUserHeaderUrl", null) + "@2x.jpg",
				touxiang, options);

		setup();
	}

	/**
	 * Must run after onCreate has found the views, since every listener here uses those fields.
	 */
	private void setup() {
		touxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(XTxxXx.this,
						DialogActivity.class);
				// DialogActivity receives type "1" and the raw header URL as extras.
				in.putExtra("type", "1");
				in.putExtra("url",
						spxxclass.getString("RelateUserHeaderUrl", null));
				startActivity(in);
			}
		});
		telnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dark BlackPOP is shown first so the number menu appears above it; both are
				// anchored to the bottom centre of R.id.main.
				bp = new BlackPOP(XTxxXx.this);
				bp.showAtLocation((View) XTxxXx.this
						.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuWindow = new SelectNumTelPOP(XTxxXx.this,
						itemsOnClick);
				menuWindow.showAtLocation((View) XTxxXx.this
						.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button is disabled before the request so repeated taps cannot send duplicate
				// answers; only the failure paths make it clickable again.
				yes.setClickable(false);
				ButtonYes();
			}
		});
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no.setClickable(false);
				ButtonNo();
			}
		});
	}

	/**
	 * Sends the rejection with respondvalue 2. For example, token abc, classid 5, userid 9 and
	 * type 1 give
	 * "Notify/ClassInviteRespond.ashx?token=abc&classid=5&relateuserid=9&type=1&respondvalue=2",
	 * which ServiceHelper.URL turns into the request address.
	 */
	private void ButtonNo() {
		String url = "Notify/ClassInviteRespond.ashx?token=" + token
				+ "&classid=" + classid + "&relateuserid=" + userid + "&type="
				+ type + "&respondvalue=" + 2;
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from the short_time string resource; a non-numeric value there throws
		// NumberFormatException before any request is made.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Network failure shows the web error tip and restores the button's clickability
				// and its light blue colour.
				TipsToast.showTips(XTxxXx.this,
						R.drawable.icon_popup_sad,
						getString(R.string.web_error));
				no.setClickable(true);
				no.setTextColor(getResources().getColor(R.color.light_blue));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset and must be a JSON object
				// whose Result of 0 means success.
				String content = new String(arg2);
				try {
					JSONObject json = new JSONObject(content);
					if (json.getInt("Result") == 0) {
						// Type "3" has no branch here because its buttons were hidden in onCreate.
						spuser.edit().putInt("back", 1).commit();
						if ("1".equals(spxxclass.getString("Type", null))) {// 邀请入班
							yes.setVisibility(View.GONE);
							no.setVisibility(View.GONE);
							tyes.setVisibility(View.VISIBLE);
							tyes.setText("已拒绝");
						} else if ("2".equals(spxxclass.getString("Type", null))) {// 申请入班
							yes.setVisibility(View.GONE);
							no.setVisibility(View.GONE);
							tyes.setVisibility(View.VISIBLE);
							tyes.setText("已拒绝");
						}
					} else {
						// A non-zero Result shows the server's Message and lets the user try
						// again.
						no.setClickable(true);
						no.setTextColor(getResources().getColor(R.color.light_blue));
						TipsToast.showTips(XTxxXx.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					// A body that is not JSON, or lacks Result or Message, lands here and
					// re-enables the button just like a network failure.
					TipsToast.showTips(XTxxXx.this,
							R.drawable.icon_popup_sad, "数据异常");
					no.setClickable(true);
					no.setTextColor(getResources().getColor(R.color.light_blue));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the acceptance with respondvalue 1, after first storing a card name.
	 */
	private void ButtonYes() {
		String names = "";
		// For an invitation (type "1") the card name is the user's own Nick; otherwise it is the
		// relate user's name. It is saved before the request and stays saved even if the request
		// fails.
		if ("1".equals(type)) {
			names = spuser.getString("Nick", null);
		} else {
			names = spxxclass.getString("RelateUserName", null);
		}
		spnewclass.edit().putString("CardName", names).commit();
		String url = "Notify/ClassInviteRespond.ashx?token=" + token
				+ "&classid=" + classid + "&relateuserid=" + userid + "&type="
				+ type + "&respondvalue=" + 1;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(XTxxXx.this,
						R.drawable.icon_popup_sad,
						getString(R.string.web_error));
				yes.setClickable(true);
				yes.setTextColor(getResources().getColor(R.color.light_blue));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				try {
					JSONObject json = new JSONObject(content);
					if (json.getInt("Result") == 0) {
						// peoplenamexz is set to 3 for an invitation and to 0 for an application
						// before NewPeopleNameUp opens.
						if ("1".equals(type)) {
							spuser.edit().putInt("peoplenamexz", 3).commit();
						} else {
							spuser.edit().putInt("peoplenamexz", 0).commit();
						}
						startActivity(new Intent(XTxxXx.this,
								NewPeopleNameUp.class));
						// The status text is updated after NewPeopleNameUp starts, so it shows
						// when the user comes back to this screen.
						if ("1".equals(spxxclass.getString("Type", null))) {// 邀请入班
							yes.setVisibility(View.GONE);
							no.setVisibility(View.GONE);
							tyes.setVisibility(View.VISIBLE);
							tyes.setText("已接受");
						} else if ("2".equals(spxxclass.getString("Type", null))) {// 申请入班
							yes.setVisibility(View.GONE);
							no.setVisibility(View.GONE);
							tyes.setVisibility(View.VISIBLE);
							tyes.setText("已同意");
						}
					} else {
						yes.setClickable(true);
						yes.setTextColor(getResources().getColor(R.color.light_blue));
						TipsToast.showTips(XTxxXx.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					TipsToast.showTips(XTxxXx.this,
							R.drawable.icon_popup_sad, "数据异常");
					yes.setClickable(true);
					yes.setTextColor(getResources().getColor(R.color.light_blue));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles taps in SelectNumTelPOP; it relies on bp and menuWindow already existing, which
	 * holds because this listener is only attached to a menu built right after bp.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both popups close before the switch, so any tap in the menu, including unknown ids,
			// dismisses them.
			bp.dismiss();
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_crame:// 打电话
				Uri uri = Uri
						.parse("tel:"
								+ spxxclass
										.getString("RelateUserMobile", null));
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				break;
			case R.id.tv_photo:// 发短信
				Uri uris = Uri.parse("sms:"
						+ spxxclass.getString("RelateUserMobile", null));
				// ACTION_VIEW on an sms: URI opens a messaging app addressed to the same mobile
				// number.
				Intent intents = new Intent(Intent.ACTION_VIEW, uris);
				startActivity(intents);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and session timing here pair with the end and pause calls in onPause; the
		// page name must be the same in both.
		MobclickAgent.onPageStart("XTxxXx"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("XTxxXx");
		MobclickAgent.onPause(this);
	}
}
