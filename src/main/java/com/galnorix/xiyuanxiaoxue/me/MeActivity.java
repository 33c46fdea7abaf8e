package com.galnorix.xiyuanxiaoxue.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "我"：我的名字、我的班级、新建班级；班级的创建者和管理员从这里进入班级管理
 */
public class MeActivity extends Activity {
	SharedPreferences spuser;
	ListView lv;
	View listNull;
	TextView nickName;
	/**
	 * My class rows, filled by getData; the adapter reads this list directly.
	 */
	List<JSONObject> data = new ArrayList<JSONObject>();
	ClassAdapter adapter = new ClassAdapter();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me);
		AppManager.getAppManager().addActivity(this);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		nickName = (TextView) findViewById(R.id.nickName);
		listNull = findViewById(R.id.layout_list_null);
		lv = (ListView) findViewById(R.id.my_class);
		lv.setAdapter(adapter);
		// One placeholder covers loading, an empty address and a failed load.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.header_none)
				.showImageForEmptyUri(R.drawable.header_none).showImageOnFail(R.drawable.header_none).build();
		// The avatar address is stored without an extension; ".jpg" is added here.
		ImageLoader.getInstance().displayImage(spuser.getString("HeaderUrl", "") + ".jpg",
				(ImageView) findViewById(R.id.touxiang), options);
		findViewById(R.id.layout_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, MeSetName.class));
			}
		});
		findViewById(R.id.newclass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, NewClass.class));
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight to data.
				openClass(data.get(position).optString("ClassID"));
			}
		});
		// Setting 0 makes the first onResume load the list; any later write of 0 makes the next
		// resume reload it.
		spuser.edit().putInt("myclasslistup", 0).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeActivity");
		MobclickAgent.onResume(this);
		// 已自定义姓名时显示自定义姓名，否则显示昵称
		nickName.setText(spuser.getInt("MeNamen", 2) == 1 ? spuser.getString("MeSetName", "")
				: spuser.getString("Nick", ""));
		// Set to 1 before loading, so later resumes skip the request until the flag is 0 again; a
		// missing key counts as 1.
		if (spuser.getInt("myclasslistup", 1) == 0) {
			spuser.edit().putInt("myclasslistup", 1).commit();
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeActivity");
		MobclickAgent.onPause(this);
	}

	/** 我的班级：ClassGroupV3中Type为1的行 */
	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL("Notify/ClassGroupV3.ashx?token=" + spuser.getString("Token", "0")),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The body is gzip; a null from a failed decompress also ends in the
							// catch below.
							JSONArray list = new JSONObject(MessageGZIP.uncompressToString(responseBody))
									.getJSONArray("List");
							// Cleared once the List array is read; rows whose Type is not "1" are
							// dropped.
							data.clear();
							for (int i = 0; i < list.length(); i++) {
								if ("1".equals(list.getJSONObject(i).getString("Type"))) {
									data.add(list.getJSONObject(i));
								}
							}
							// The empty view shows when no class remains after filtering.
							listNull.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
					}
				});
	}

	/** 读取班级详情，存入管理页面读取的"class"和"user" */
	private void openClass(String classid) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL("Notify/ClassDetailV3.ashx?token=" + spuser.getString("Token", "0")
				+ "&ClassID=" + classid), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(MessageGZIP.uncompressToString(responseBody));
					// A non-zero Result stops here, and nothing is stored.
					if (json.getInt("Result") != 0) {
						TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
						return;
					}
					// Written before the permission check, so "class" and "user" change even when
					// managing is refused.
					getSharedPreferences("class", MODE_PRIVATE).edit().putInt("ClassID", json.getInt("ClassID"))
							.putString("Name", json.getString("Name")).putString("Review", json.getString("Review"))
							.putInt("UserCount", json.getInt("UserCount"))
							.putInt("MaxUserCount", json.getInt("MaxUserCount")).commit();
					spuser.edit().putInt("ClassID", json.getInt("ClassID")).commit();
					String popem = json.getString("Popem");
					// Popem "2" is the creator and "1" an admin, as the list labels show; anyone
					// else cannot manage.
					if ("2".equals(popem) || "1".equals(popem)) {
						manage(json.getString("Name"));
					} else {
						TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, "只有班级的创建者和管理员可以管理班级");
					}
				} catch (Exception e) {
					TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(MeActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
		});
	}

	private void manage(String name) {
		// The order must match the item labels below, because which selects the screen by index.
		final Class<?>[] screens = { ClassName.class, GongGao.class, SetPeople.class, AddPeople.class };
		new AlertDialog.Builder(this).setTitle(name)
				.setItems(new String[] { "修改班级名称", "修改班级公告", "成员管理", "添加成员" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(MeActivity.this, screens[which]));
							}
						})
				.setNegativeButton(R.string.no, null).show();
	}

	class ClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is set on each call so no old values remain.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_class_item, null);
			}
			JSONObject c = data.get(position);
			((TextView) convertView.findViewById(R.id.classname)).setText(c.optString("Caption"));
			String popem = c.optString("Popem");
			((TextView) convertView.findViewById(R.id.tx_class))
					.setText("2".equals(popem) ? "创建者" : "1".equals(popem) ? "管理员" : "成员");
			// The logo address gets "@2x.jpg" added to it.
			ImageLoader.getInstance().displayImage(c.optString("LogoUrl") + "@2x.jpg",
					(ImageView) convertView.findViewById(R.id.touxiang), options);
			return convertView;
		}
	}
}
