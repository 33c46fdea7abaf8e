/*
 * Shows the user's class and group message list in a pull-to-refresh list loaded from a web
 * service. getData requests the list with the stored user token, decompresses and parses the reply
 * in the HTTP callback, and switches between the list and an empty-state image and text. It then
 * posts the parsed rows to handler, which swaps them into the data field and rebinds MyAdapter,
 * whose every method reads that same field. Tapping a row or its icon commits the row's fields to
 * the "newclass" preferences before any other screen is started.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.base.BaseActivity;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity {
	protected static final String TAG = "NotifyActivity";
	XListView lv;
	/**
	 * Rows shown by MyAdapter. Handler replaces the whole list after a successful load, and a row
	 * tap changes one map in place when it clears that row's unread count.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Created only in onResume, but dismissed by getData's callbacks and by handler on every
	 * outcome, including loads started by pull-to-refresh.
	 */
	ProgressDialog pd;
	MyAdapter adapter;
	Handler mHandler;
	TextView shuxing,qpnum;
	Animation animation;
	/**
	 * The "Sxx" flag in these preferences decides whether onResume loads data; the other keys hold
	 * the fields of the last tapped row.
	 */
	SharedPreferences spnewclass;
	protected ImageLoader imageLoader ;
	Button add;
	ImageView image,touxiang;
	TextView text,biaoti,time;
	DisplayImageOptions options; 
	int LOAD_DATA_SUCCESS = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spnewclass=getSharedPreferences("newclass", Context.MODE_APPEND);
		
		setContentView(R.layout.layout_newactivity);		
		AppManager.getAppManager().addActivity(this);
		
		lv=(XListView) findViewById(R.id.lv_news);
		add=(Button) findViewById(R.id.add);
		image=(ImageView) findViewById(R.id.image);
		text=(TextView) findViewById(R.id.text);
		
		// Only pull-to-refresh is enabled: the whole list comes from one request, and onLoadMore
		// does nothing.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		mHandler = new Handler();
		//自动更新
		UmengUpdateAgent.forceUpdate(NotifyActivity.this);
		// Month-day and time with no year, used for the refresh label here and again after each
		// refresh.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		lv.setRefreshTime(time);
		lv.setDividerHeight(0);
		adapter=new MyAdapter(NotifyActivity.this);
		imageLoader = ImageLoader.getInstance();
		data = new ArrayList<Map<String, Object>>();
		// resetViewBeforeLoading clears a recycled row's old icon so it does not show while the
		// new one loads; all three fallbacks use the same placeholder.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.class_none) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.class_none)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.class_none) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.resetViewBeforeLoading(true).build();
		
		
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A zero delay still posts to the main looper, so the load and the label update
				// run after onRefresh returns.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
						String time = sdf.format(new Date());
						lv.setRefreshTime(time);
					}
				}, 0);
			}
			@Override
			public void onLoadMore() {
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NotifyActivity.this,FindClass.class));
			}		
		});
		// Setting the flag here makes the first onResume after creation load the list under a
		// progress dialog.
		spnewclass.edit().putBoolean("Sxx", true).commit();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				Map<Object, Object> sj=(Map<Object, Object>) lv.getItemAtPosition(arg2);
				
				// toString is called on each value, so every key must be present; getData's parse
				// fills all of them for each row.
				spnewclass.edit().putString("Type", sj.get("Type").toString()).commit();
				spnewclass.edit().putString("ClassID", sj.get("ClassID").toString()).commit();
				spnewclass.edit().putString("SchoolID", sj.get("SchoolID").toString()).commit();
				spnewclass.edit().putString("Caption", sj.get("Caption").toString()).commit();
				spnewclass.edit().putString("Summary", sj.get("Summary").toString()).commit();
				spnewclass.edit().putString("LogoUrl", sj.get("LogoUrl").toString()).commit();
				spnewclass.edit().putString("Popem", sj.get("Popem").toString()).commit();
				spnewclass.edit().putString("NotifyCount", sj.get("NotifyCount").toString()).commit();
				spnewclass.edit().putString("Time", sj.get("Time").toString()).commit();
				// Clears the unread badge at once in the shared row map; e.g. "3" becomes "0", and
				// the redraw hides the count.
				if(!"0".equals(sj.get("NotifyCount").toString())){
					sj.put("NotifyCount", "0");
					adapter.notifyDataSetChanged();
				}
				// Type "1" and "2" open different screens; any other Type only writes the
				// preferences.
				if("1".equals(sj.get("Type").toString())){
					Intent in=new Intent(NotifyActivity.this, NewClassInfoList.class);
					startActivity(in);
				}else if("2".equals(sj.get("Type").toString())){
					Intent in=new Intent(NotifyActivity.this, XTxxClassInfoList.class);
					startActivity(in);
				}
			}
		});
		
		
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onPageStart("NotifyActivity");
        MobclickAgent.onResume(this);
        System.out.println("onResume");
        // Loads only while the flag is true, then clears it, so later resumes keep the current
        // rows until the flag is set true again.
        if(spnewclass.getBoolean("Sxx", true)){
        	pd=ProgressDialog.show(NotifyActivity.this, "提示", "加载中，请稍后……");
			getData();
			spnewclass.edit().putBoolean("Sxx", false).commit();
        }
        
    }
	@Override  
	protected void onRestart() {  
	    super.onRestart();  
	    System.out.println("onRestart");
	    }  
	/**
	 * Runs on the main thread. what 1 installs the new rows and resets the adapter; any other
	 * what, such as the 2 sent on failure, only ends the dialog and refresh and keeps the old
	 * rows.
	 */
	private  Handler  handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			lv.stopRefresh();
			if (msg.what==1) {
				data=(List<Map<String, Object>>) msg.obj;
				lv.clearFocus();
				lv.setAdapter(adapter);
			} 
		};
	};
	//获取消息数据
	private void getData(){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		String token =getSharedPreferences("user", MODE_PRIVATE).getString("Token", null);
		String url="Notify/ClassGroupV3.ashx?token="+token;
		AsyncHttpClient client=new AsyncHttpClient();
		// The string resource is parsed as an int and passed as the client's timeout.
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				pd.dismiss();
				TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
				Message message=Message.obtain();
				message.what=2;
				// The list is still empty here; handler does not read it for what 2.
				message.obj=list;
				handler.sendMessageDelayed(message, 0);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is gzip data and is decompressed before JSON parsing.
				String content = MessageGZIP.uncompressToString(arg2);
				Log.d(TAG, "消息内容"+content);
				try {
					JSONObject ja;
					ja = new JSONObject(content);
					// The value is unused, but a missing key throws and sends the reply into the
					// catch below.
					ja.getString("NotifyCount");
					JSONArray json=ja.getJSONArray("List");
					// Stays 1 only when the list array is empty, which selects the empty-state
					// views instead of the list.
					int x=1;
					for (int i = 0; i < json.length(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("Type", json.getJSONObject(i).getString("Type"));
						map.put("ClassID", json.getJSONObject(i).getString("ClassID"));
						map.put("SchoolID", json.getJSONObject(i).getString("SchoolID"));
						map.put("Caption", json.getJSONObject(i).getString("Caption"));
						map.put("Summary", json.getJSONObject(i).getString("Summary"));
						map.put("LogoUrl", json.getJSONObject(i).getString("LogoUrl"));
						map.put("Popem", json.getJSONObject(i).getString("Popem"));
						map.put("NotifyCount", json.getJSONObject(i).getString("NotifyCount"));
						map.put("AlertSwitch", json.getJSONObject(i).getString("AlertSwitch"));
						map.put("Time", json.getJSONObject(i).getString("Time"));
						list.add(map);
						x=2;
					}
					if(x==1){
						image.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}else {
						image.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
					
					pd.dismiss();
					Message message=Message.obtain();
					message.what=1;
					message.obj=list;
					handler.sendMessageDelayed(message, 0);
				} catch (Exception e) {
					pd.dismiss();
					lv.stopRefresh();
					TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, "数据异常 请刷新");
					e.printStackTrace();
				}
			}
		});
	}
	/*	列表适配器。
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		/**
		 * Also loads the animation into the activity's field.
		 */
		private MyAdapter(Context context) {
			animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the field at call time, so after handler swaps the list the count follows it.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map=data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.zhuye_item, null);
				holder.touxiang=(ImageView) convertView.findViewById(R.id.peopleicon);
				holder.biaoti=(TextView) convertView.findViewById(R.id.biaoti);
				holder.zhaiyao=(TextView) convertView.findViewById(R.id.zhaiyao);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.qpnum=(TextView) convertView.findViewById(R.id.qpnum);
				holder.image_rz=(ImageView) convertView.findViewById(R.id.image_rz);
				holder.image_off=(ImageView) convertView.findViewById(R.id.image_off);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if("2".equals(data.get(position).get("Type").toString())){
				String imageUri = "drawable://" + R.drawable.group_type_2;
				imageLoader.displayImage(imageUri, holder.touxiang, options);
			}else{
				imageLoader.displayImage(data.get(position).get("LogoUrl")+"@2x.jpg",holder.touxiang, options);
			}
			holder.biaoti.setText((String)data.get(position).get("Caption"));
			holder.zhaiyao.setText((String)data.get(position).get("Summary"));
			holder.time.setText((String)data.get(position).get("Time"));
			// "0" hides the count badge; any other value, e.g. "5", is shown as text.
			if("0".equals(data.get(position).get("NotifyCount"))){
				holder.qpnum.setVisibility(View.GONE);
			}else{
				holder.qpnum.setVisibility(View.VISIBLE);
				holder.qpnum.setText((String)data.get(position).get("NotifyCount"));
			}
			// AlertSwitch "1" hides image_off, any other value shows it; SchoolID "0" likewise
			// hides image_rz below.
			if("1".equals(data.get(position).get("AlertSwitch"))){
				holder.image_off.setVisibility(View.GONE);
			}else{
				holder.image_off.setVisibility(View.VISIBLE);
			}
			if("0".equals(data.get(position).get("SchoolID"))){
				holder.image_rz.setVisibility(View.GONE);
			}else{
				holder.image_rz.setVisibility(View.VISIBLE);
			}
			// Set again on every bind so a recycled view acts on its current position. Both
			// branches commit the same nine keys; only non-"2" rows then open NoticeTouX.
			holder.touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("2".equals(data.get(position).get("Type").toString())){
						spnewclass.edit().putString("Type", data.get(position).get("Type").toString()).commit();
						spnewclass.edit().putString("ClassID", data.get(position).get("ClassID").toString()).commit();
						spnewclass.edit().putString("Caption", data.get(position).get("Caption").toString()).commit();
						spnewclass.edit().putString("Summary", data.get(position).get("Summary").toString()).commit();
						spnewclass.edit().putString("LogoUrl", data.get(position).get("LogoUrl").toString()).commit();
						spnewclass.edit().putString("Popem", data.get(position).get("Popem").toString()).commit();
						spnewclass.edit().putString("NotifyCount", data.get(position).get("NotifyCount").toString()).commit();
						spnewclass.edit().putString("Time", data.get(position).get("Time").toString()).commit();
						spnewclass.edit().putString("SchoolID", data.get(position).get("SchoolID").toString()).commit();
					}else{
						spnewclass.edit().putString("Type", data.get(position).get("Type").toString()).commit();
						spnewclass.edit().putString("ClassID", data.get(position).get("ClassID").toString()).commit();
						spnewclass.edit().putString("Caption", data.get(position).get("Caption").toString()).commit();
						spnewclass.edit().putString("Summary", data.get(position).get("Summary").toString()).commit();
						spnewclass.edit().putString("LogoUrl", data.get(position).get("LogoUrl").toString()).commit();
						spnewclass.edit().putString("Popem", data.get(position).get("Popem").toString()).commit();
						spnewclass.edit().putString("NotifyCount", data.get(position).get("NotifyCount").toString()).commit();
						spnewclass.edit().putString("Time", data.get(position).get("Time").toString()).commit();
						spnewclass.edit().putString("SchoolID", data.get(position).get("SchoolID").toString()).commit();
						Intent in=new Intent(NotifyActivity.this, NoticeTouX.class);
						startActivity(in);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView touxiang;
		TextView biaoti;
		TextView zhaiyao;
		TextView time;
		TextView qpnum;
		ImageView image_rz;
		ImageView image_off;
	}
	@Override  
    protected void onPause() {  
        // Closes the page span opened in onResume.
        super.onPause(); 
        MobclickAgent.onPageEnd("NotifyActivity");
        MobclickAgent.onPause(this);
    }  
}
