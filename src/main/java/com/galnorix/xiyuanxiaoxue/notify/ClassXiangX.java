/*
 * Shows a class's name, creator and logo passed in as intent extras and lets the user send a
 * request to join it with a short remark. initView binds the views, builds the image options and
 * loads the logo; taps then go through onClick. There, the logo opens a larger view, back closes
 * the screen and confirm calls save. save checks the remark, disables the button and posts the
 * remark with the stored token and the ClassID extra, and every response path re-enables the
 * button.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class ClassXiangX extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classxiangx);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	SharedPreferences spuser;
	Button back, yes;
	TextView classname, name;
	EditText edcna;
	ImageView touxiang;
	private void initView() {
		spuser = getSharedPreferences("user", MODE_APPEND);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		classname = (TextView) findViewById(R.id.classname);
		name = (TextView) findViewById(R.id.name);
		edcna = (EditText) findViewById(R.id.ed_cna);
		back = (Button) findViewById(R.id.back_me);
		yes = (Button) findViewById(R.id.yes);
		touxiang.setOnClickListener(this);
		yes.setOnClickListener(this);
		back.setOnClickListener(this);
		classname.setText(getIntent().getStringExtra("Name"));
		name.setText(getIntent().getStringExtra("CreateUserNick"));
		// imageLoder***************************BEIGIN
		imageLoader = ImageLoader.getInstance();
		// The header_none placeholder is shown while loading, for an empty URI and on failure;
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_none)
				.showImageForEmptyUri(R.drawable.header_none)
				.showImageOnFail(R.drawable.header_none).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		//imageloader*****************************END
		touxiang();
	}
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	// Requests the logo variant named by appending "@2x.jpg" to the LogoUrl extra.
	private void touxiang() {
		imageLoader.displayImage(getIntent().getStringExtra("LogoUrl")+"@2x.jpg",
				touxiang, options);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touxiang:
			Intent in = new Intent(ClassXiangX.this,
					DialogActivity.class);
			// The dialog gets the plain LogoUrl without the suffix, along with type "2".
			in.putExtra("type", "2");
			in.putExtra("url", getIntent().getStringExtra("LogoUrl"));
			startActivity(in);
			break;
		case R.id.back_me:
			finish();
			break;

		case R.id.yes:// 确定加入
			save();
			break;

		default:
			break;
		}
	}
	private void save() {
		String liuyan = edcna.getText().toString();
		// Validation runs before any network call: an empty remark, or one longer than 30 by
		// String.length (30 passes, 31 fails), only shows a tip.
		if ("".equals(liuyan)) {
			TipsToast.showTips(ClassXiangX.this, R.drawable.icon_popup_sad, "请填写申请留言");
		} else if (liuyan.length() > 30) {
			TipsToast.showTips(ClassXiangX.this, R.drawable.icon_popup_sad,
					"申请留言不能超过30个字符");
		} else {
			// Disabling and greying the button blocks a second submit while the request is in
			// flight; each callback below restores it.
			yes.setClickable(false);
			yes.setTextColor(getResources().getColor(R.color.OffWhite));
			AsyncHttpClient client = new AsyncHttpClient();
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			RequestParams params = new RequestParams();
			String token = spuser.getString("Token", "0");
			params.add("token", token);
			// ClassID is read as an int extra and sent as text; a missing extra sends "0".
			params.add("classid",
					String.valueOf(getIntent().getIntExtra("ClassID", 0)));
			params.add("remark", liuyan);
			final String url = "Discover/ClassApply.ashx?";
			client.post(ServiceHelper.URL(url), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							try {
								String content = new String(arg2);
								System.out.println("----=-=----" + content);
								JSONObject json = new JSONObject(content);
								int Result = json.getInt("Result");
								// Result 0 means the application went through and opens
								// ShenQinYes; any other value shows the server's Message.
								if (Result == 0) {
									startActivity(new Intent(ClassXiangX.this,
											ShenQinYes.class));
									yes.setClickable(true);
									yes.setTextColor(getResources().getColor(
											R.color.White));
								} else {
									// If Message is absent, getString throws, which lands in the
									// catch below and still restores the button.
									TipsToast.showTips(ClassXiangX.this,
											R.drawable.icon_popup_sad,
											json.getString("Message"));
									yes.setClickable(true);
									yes.setTextColor(getResources().getColor(
											R.color.White));
								}
							} catch (JSONException e) {
								// A reply that is not JSON or lacks Result ends here with a
								// generic tip.
								TipsToast.showTips(ClassXiangX.this,
										R.drawable.icon_popup_sad, "数据异常");
								yes.setClickable(true);
								yes.setTextColor(getResources().getColor(
										R.color.White));
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							// Network errors and timeouts show the shared web_error text.
							TipsToast.showTips(ClassXiangX.this,
									R.drawable.icon_popup_sad,
									getString(R.string.web_error));
							yes.setClickable(true);
							yes.setTextColor(getResources()
									.getColor(R.color.White));
						}
					});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause so the analytics library can time this screen.
		MobclickAgent.onPageStart("ClassXiangX");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassXiangX");
		MobclickAgent.onPause(this);
	}
}
