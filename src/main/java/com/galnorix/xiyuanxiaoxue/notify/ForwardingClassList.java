/*
 * Loads the classes the signed-in user may forward a notice to and lists them by name. Tapping a
 * row opens ForwardingClassGO for that class. onCreate reads the token and current ClassID from
 * the user and newclass preferences, shows a blocking progress dialog and calls getData. getData
 * fetches ClassCanPostV2 and appends rows to the shared list. If the result is empty, the list is
 * hidden and a placeholder image and text are shown. Otherwise a message goes to the handler,
 * which attaches the adapter and the click listener.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 可管理的班级的列表(用的是个人版，公告版块)
 */
public class ForwardingClassList extends Activity {
	ImageView im;
	TextView text;
	TextView title;

	TextView classXinx;

	SharedPreferences spuser;
	SharedPreferences spnewclass;
	String classid;

	ListView lv;
	String token;

	ProgressDialog pd;

	private List<ClassMes> list = new ArrayList<ClassMes>();

	private ClassMesAdapter adapter;

	/**
	 * This is the message code the handler checks for. getData sends it only after at least one
	 * class has been added to list.
	 */
	int jieguo = 1;

	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == jieguo) {

				// The adapter and item listener are attached only here, so an empty load, a parse
				// failure or a network failure leaves the ListView with no adapter.
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
	
						Intent intent = new Intent(ForwardingClassList.this,
								ForwardingClassGO.class);
	
						// ArticleID is copied from this activity's own intent, defaulting to 0.
						// ClassID and Name come from the tapped row.
						intent.putExtra("ArticleID", getIntent().getIntExtra("ArticleID", 0));
						intent.putExtra("ClassID", list.get(position).ClassID);
						intent.putExtra("Name", list.get(position).Name);
						startActivity(intent);
						// Finishing here means backing out of ForwardingClassGO skips this list.
						finish();
	
					}
				});

			}

		}

	};

	/**
	 * Holds one entry from the server's List array: the id passed onward and the name shown in the
	 * row.
	 */
	public class ClassMes {
		public int ClassID;
		String Name;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.classxinx);
		
		AppManager.getAppManager().addActivity(this);

		lv = (ListView) findViewById(R.id.lvclassxinx);

		im = (ImageView) findViewById(R.id.image);

		text = (TextView) findViewById(R.id.text);

		title =(TextView)findViewById(R.id.title);

		classXinx= (TextView)findViewById(R.id.classnum);

		Button back = (Button) findViewById(R.id.back_me);
		
		classXinx.setVisibility(View.GONE);

		// 修改那些值
		title.setText("转发班级列表");
		text.setText("你还没有可转发通知的班级");

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spnewclass = getSharedPreferences("newclass", MODE_PRIVATE);

		token = spuser.getString("Token", null);

		classid = spnewclass.getString("ClassID", null);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ClassMesAdapter(this, list);

		// The dialog stays up until a getData callback dismisses it, which happens on success, on
		// a parse failure and on a network failure.
		pd = ProgressDialog.show(ForwardingClassList.this, "提示", "加载中，请稍后……");

		getData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForwardingClassList");
		MobclickAgent.onResume(this);
	}

	private void getData() {

		// The token and classid are joined into the query as text. A preference that is absent
		// yields the literal word null.
		String url = "Personal/ClassCanPostV2.ashx?token="
				+ token + "&classid="+classid;
		Log.d("FILENAME", ServiceHelper.URL(url));

		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content = new String(arg2);
						
						try {

							pd.dismiss();

							JSONObject job = new JSONObject(content);

							JSONArray json = job.getJSONArray("List");
							System.out.println("列表返回"+content);
							// x stays 1 only when the List array has no elements, and any parsed
							// row sets it to 2. For example, List [] leaves x at 1 and shows the
							// empty-state views.
							int x = 1;

							for (int i = 0; i < json.length(); i++) {

								ClassMes cm = new ClassMes();
								// A row missing ClassID or Name throws JSONException. That jumps
								// to the catch, skipping both the empty-state switch and the
								// handler message, while rows added before it stay in list.
								cm.ClassID = json.getJSONObject(i).getInt(
										"ClassID");
								cm.Name = json.getJSONObject(i).getString(
										"Name");
								list.add(cm);

								x = 2;

							}
							
							if(x==1){
								
								lv.setVisibility(View.GONE);

								im.setVisibility(View.VISIBLE);

								text.setVisibility(View.VISIBLE);
							}else {
								hander.sendEmptyMessage(jieguo);
							}

						} catch (JSONException e) {
							pd.dismiss();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On network failure only the dialog is closed, and no placeholder or tip
						// is shown.
						pd.dismiss();

					}

				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForwardingClassList");
		MobclickAgent.onPause(this);

	}

	private static class ViewHolder {
		TextView className;
		TextView createUser;

	}

	private class ClassMesAdapter extends BaseAdapter {

		private Context mContext;

		public ClassMesAdapter(Context context, List<ClassMes> list) {
			super();
			this.mContext = context;

		}

		@Override
		public int getCount() {
			// Returns 0 when list is null or empty, otherwise its size.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return position >= 0 && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row view is inflated once and its TextViews cached in its tag. Later calls
			// reuse the holder and only reset the class name.
			if (null == convertView) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.classxinx_item, null);

				viewHolder.className = (TextView) convertView
						.findViewById(R.id.classname);

				viewHolder.createUser = (TextView) convertView
						.findViewById(R.id.name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.className.setText(list.get(position).Name);

			return convertView;

		}

	}

}
