/*
 * Shows a paged list of class invitations and requests from the notify service, and lets the user
 * open a row's details, accept a pending row, or clear the whole list. onResume starts the first
 * load when the "back" flag in the "user" preferences is 1. getData requests page Pageid and posts
 * the parsed rows to handler, which replaces data on page 1 and appends on later pages. MyAdapter
 * draws rows from data; its accept button sends a respond request and then opens NewPeopleNameUp.
 * Row fields reach other screens through the "xxclass", "people" and "newclass" preferences.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.MyProgressBar;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XTxxClassInfoList extends Activity{
	MyAdapter adapter;
	Button back,add;
	Animation animation;
	XListView lv;
	Handler mHandler;
	SharedPreferences spuser;
	SharedPreferences spxxclass,sppeople,spnewclass;
	ProgressDialog pd; 
	String token;
	List<XTxxData> data;
	/**
	 * Pageid is the 1-based page last requested and PageSize is the rows per request. MaxPadeId
	 * holds PageCount from the latest reply and is 0 until the first reply arrives.
	 */
	int Pageid = 1,PageSize = 10,MaxPadeId = 0;
	int moren;
	int pois;
	TextView footertv;
	MyProgressBar footerquan;
	/**
	 * Ids of the row whose accept button was tapped last, used to build the respond URL.
	 */
	String classid,userid,type;
	// life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtxx_classinfo_list);
		//获取组件
		AppManager.getAppManager().addActivity(this);
		lv = (XListView)findViewById(R.id.lv_news);
		add = (Button)findViewById(R.id.qingk);
		back = (Button)findViewById(R.id.back);
		sppeople = getSharedPreferences("people", MODE_PRIVATE);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spxxclass = getSharedPreferences("xxclass", MODE_PRIVATE);
		spnewclass = getSharedPreferences("newclass", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		data = new ArrayList<XTxxData>();
		// Setting "back" to 1 makes the onResume that follows onCreate do the first load with a
		// progress dialog. onResume then resets it to 0, so coming back from another screen
		// reloads only if the flag is 1 again.
		spuser.edit().putInt("back", 1).commit();
		//适配器初始化
		adapter  = new MyAdapter(XTxxClassInfoList.this);
		imageLoader = ImageLoader.getInstance();
		// Rows show a progress drawable while an avatar loads and header_none for an empty URL or
		// a failed load. Images are cached in memory and on disk and decoded as RGB_565 to use
		// half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.progress_dialog)
		 .showImageForEmptyUri(R.drawable.header_none)
		 .showImageOnFail(R.drawable.header_none)
		.cacheInMemory(true)
	    .cacheOnDisk(true)
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).build();
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		mHandler = new Handler();
		//下拉刷新时间更新
		SimpleDateFormat    sdf   =   new SimpleDateFormat("MM-dd HH:mm:ss"); 
		String    time   =    sdf.format(new    Date()); 
		lv.setRefreshTime(time);
		//回退点击
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		/**
		 *清空按钮弹出确认对话框
		 */
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs();
			}
		});
		/**
		 *调用异步下拉刷新加载数据
		 */
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A zero delay still defers the work to a later turn of the main thread's message
				// loop, after the listener returns.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat sdf   =   new SimpleDateFormat("MM-dd HH:mm:ss"); 
						String time = sdf.format(new Date()); 
						lv.setRefreshTime(time);
						// Going back to page 1 makes handler replace data instead of appending to
						// it.
						Pageid = 1;
						getData();
					}
				}, 0);
			}
			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pageid is bumped before the request; a failed load-more steps it back, so
						// the next pull asks for the same page again.
						if(MaxPadeId >= Pageid){
							Pageid = Pageid + 1;
							adapter.notifyDataSetChanged();
							getData();
						}else{
							// The known pages have all been fetched, so the footer is switched off
							// and its spinner stopped.
							lv.setPullLoadEnable(false);
							lv.stopLoadMore();
						}
					}
				}, 0);
			}
		});
		//item点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
				// List positions count one leading row before the data, so subtracting 1 gives the
				// data index. The catch drops a tap whose index falls outside data.
				position = position - 1;
				 // Each field of the tapped row is committed to the "xxclass" preferences before
				 // XTxxXx starts, and that screen gets the row this way.
				 spxxclass.edit().putString("ClassID",data.get(position).ClassID.toString()).commit();
				 spxxclass.edit().putString("Type",data.get(position).Type.toString()).commit();
				 spxxclass.edit().putString("Name",data.get(position).Name.toString()).commit();
				 spxxclass.edit().putString("Remark",data.get(position).Remark.toString()).commit();
				 spxxclass.edit().putString("RelateUserID",data.get(position).RelateUserID.toString()).commit();
				 spxxclass.edit().putString("RelateUserName",data.get(position).RelateUserName.toString()).commit();
				 spxxclass.edit().putString("RelateUserMobile",data.get(position).RelateUserMobile.toString()).commit();
				 spxxclass.edit().putString("RelateUserHeaderUrl",data.get(position).RelateUserHeaderUrl.toString()).commit();
				 spxxclass.edit().putString("RelateUserID",data.get(position).RelateUserID.toString()).commit();
				 spxxclass.edit().putString("Respond",data.get(position).Respond.toString()).commit();
				 spxxclass.edit().putString("RespondValue",data.get(position).RespondValue.toString()).commit();
				 spxxclass.edit().putString("Time",data.get(position).Time.toString()).commit();
				 startActivity(new Intent(XTxxClassInfoList.this,XTxxXx.class));
				}catch(Exception e){
					
				}
			}
		});
	}
		//从新加载数据
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("XTxxClassInfoList"); 
			MobclickAgent.onResume(this);
			// A missing key reads as 3, so only an explicit 1 starts a reload.
			if((spuser.getInt("back",3)) == 1){
				Pageid = 1;
				// The dialog is kept in pd so that handler can dismiss it when the reply arrives.
				pd = ProgressDialog.show(this, "提示", "加载中，请稍后……");
				getData();
				spuser.edit().putInt("back",0).commit();
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("XTxxClassInfoList");
			MobclickAgent.onPause(this);
		}
		int LOAD_DATA_SUCCESS;
		/**
		 * Builds the ClassInvite URL from token, Pageid and PageSize, so Pageid 2 asks for
		 * "pageID=2&pageSize=10". Rows are collected into a new list, which goes to handler with
		 * what 1 on success and what 2 on failure.
		 */
		private void getData() {
			final List<XTxxData> list = new ArrayList<XTxxData>();
			String url = "Notify/ClassInvite.ashx?token="+token+"&pageID="+Pageid+"&pageSize="+PageSize;
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is the short_time string resource parsed as an integer, in milliseconds
			// as AsyncHttpClient.setTimeout expects.
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad,getString(R.string.web_error));
					// Page 1 is not decremented, so Pageid never drops below 1 here.
					if (Pageid > 1) {
						Pageid--;
					}
					Message message = Message.obtain();
					message.what = 2;
					// The empty list rides along, but handler reads obj only for what 1.
					message.obj = list;
					handler.sendMessageDelayed(message, 0);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					String content = new String(responseBody);
					System.out.println(content);
					try {
						JSONObject ja = new JSONObject(content);
						int PageCount = ja.getInt("PageCount");
						MaxPadeId = PageCount;
						// With PageCount 3, a reply for page 3 turns load-more off, while a reply
						// for page 2 leaves it on.
						if (Pageid >= MaxPadeId) {
							lv.setPullLoadEnable(false);
							lv.stopLoadMore();
						}else{
							lv.setPullLoadEnable(true);
						}
						JSONArray json = ja.getJSONArray("List");
						// Every key is read with getString, so one missing key throws
						// JSONException and the whole page goes to the catch below.
						for(int i=0;i<json.length();i++){
							XTxxData xd = new XTxxData();
							xd.ClassID = json.getJSONObject(i).getString("ClassID");
							xd.Type = json.getJSONObject(i).getString("Type");
							xd.Name = json.getJSONObject(i).getString("Name");
							xd.Remark = json.getJSONObject(i).getString("Remark");
							xd.RelateUserID = json.getJSONObject(i).getString("RelateUserID");
							xd.RelateUserName = json.getJSONObject(i).getString("RelateUserName");
							xd.RelateUserMobile = json.getJSONObject(i).getString("RelateUserMobile");
							xd.RelateUserHeaderUrl = json.getJSONObject(i).getString("RelateUserHeaderUrl");
							xd.Respond = json.getJSONObject(i).getString("Respond");
							xd.RespondValue = json.getJSONObject(i).getString("RespondValue");
							xd.Time = json.getJSONObject(i).getString("Time");
							list.add(xd);
						}
						Message message = Message.obtain();
						message.what = 1;
						message.obj = list;
						handler.sendMessageDelayed(message, 0);
					} catch (JSONException e) {
						// A malformed reply is handed on as a failure, so the spinners stop.
						pd.dismiss();
						TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad, "数据异常");
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
				}
			});
		}
		/**
		 * Created on the main thread, so handleMessage runs there and every view change below
		 * stays on the UI thread. Both outcomes stop the refresh and load-more spinners first.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				lv.stopRefresh();
				lv.stopLoadMore();
				if(msg.what == 1){
					if (pd != null) {
						pd.dismiss();
					}
					// On page 1 the new list becomes data, and the adapter is attached again so
					// the list redraws from its first row. Later pages are appended and only
					// redrawn.
					if(Pageid == 1){
						data = (ArrayList<XTxxData>) msg.obj;
						lv.clearFocus();
						lv.setAdapter(adapter);
					}else{
						data.addAll((ArrayList<XTxxData>)msg.obj);
						adapter.notifyDataSetChanged();
					}
				}else{
					// On failure data keeps its current rows, and the list is only redrawn.
					pd.dismiss();
					adapter.notifyDataSetChanged();
				}
			}
		};
		// 清空提示对话框
		protected void dialogs() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定清空？");
			builder.setTitle(R.string.log_xiaoxun);
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String url = "Notify/ClassInviteClear.ashx?token="+token;
					AsyncHttpClient client = new AsyncHttpClient();
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad,getString(R.string.web_error));
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							String content = new String(responseBody);
							try {
								JSONObject json = new JSONObject(content);
								if(json.getInt("Result") == 0){
									data.clear();
									adapter.notifyDataSetChanged();
									lv.setPullLoadEnable(false);
									lv.stopLoadMore();
									// Records in the "newclass" preferences that the list was
									// cleared.
									spnewclass.edit().putBoolean("Sxx",true).commit();
									TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_happy,"列表已清空");
									finish();
								}else{
									TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad, json.getString("Message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad, "数据异常");
							}
						}
					});
				}
			});
			builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		/**
		 * Reads the activity's data field on each call. Page-1 loads assign a new list to that
		 * field, and the adapter picks it up without being rebuilt.
		 */
		public class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater = null;
			private MyAdapter(Context context){
				// Loads push_out into the activity's shared animation field.
				animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
				this.mInflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				return data.size();
			}
			@Override
			public Object getItem(int position) {
				Map<String, Object> map = (Map<String, Object>) data.get(position);
				return map;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The row's own holder, so the click and network callbacks below change the tapped
				// row's button.
				final ViewHolder holder;
				// Recycled rows keep their ViewHolder in the view tag, so a row's layout is
				// inflated and its views looked up only once.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.zhuyexx_item, null);
					holder.touxiang = (ImageView) convertView.findViewById(R.id.peopleicon);
					holder.classname = (TextView) convertView.findViewById(R.id.classname);
					holder.zhaiyao = (TextView) convertView.findViewById(R.id.zhaiyao);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.tyes = (TextView) convertView.findViewById(R.id.tyes);
					holder.yes = (Button) convertView.findViewById(R.id.yes);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
			 // "@2x.jpg" is appended to the avatar URL before it is loaded.
			 imageLoader.displayImage(data.get(position).RelateUserHeaderUrl + "@2x.jpg", holder.touxiang,options);
			 holder.classname.setText(data.get(position).Name);
			 holder.zhaiyao.setText(data.get(position).Remark);
			 holder.time.setText(data.get(position).Time);
			 holder.name.setText(data.get(position).RelateUserName);
			 // For Type "1" or "2", Respond "0" shows the button, labelled accept or agree, and
			 // Respond "1" shows a status text: agreed when RespondValue is "1", refused
			 // otherwise. Type "3" hides both views. For any other Type or Respond value the views
			 // keep whatever visibility the recycled row had.
			 if("1".equals(data.get(position).Type)){
				 if("0".equals(data.get(position).Respond)){//未响应
					 holder.tyes.setVisibility(View.GONE);
					 holder.yes.setText("接受");
					 holder.yes.setVisibility(View.VISIBLE);
				 }else if("1".equals(data.get(position).Respond)){//已响应
					 holder.yes.setVisibility(View.GONE);
					 if("1".equals(data.get(position).RespondValue)){//响应为同意
						 holder.tyes.setVisibility(View.VISIBLE);
						 holder.tyes.setText("已接受");
					 }else{//响应为拒绝
						 holder.tyes.setVisibility(View.VISIBLE);
						 holder.tyes.setText("已拒绝");
					 }
				 }
			 }else if("2".equals(data.get(position).Type)){
				 if("0".equals(data.get(position).Respond)){//未响应
					 holder.tyes.setVisibility(View.GONE);
					 holder.yes.setText("同意");
					 holder.yes.setVisibility(View.VISIBLE);
				 }else if("1".equals(data.get(position).Respond)){//已响应
					 holder.yes.setVisibility(View.GONE);
					 if("1".equals(data.get(position).RespondValue)){//响应为同意
						 holder.tyes.setVisibility(View.VISIBLE);
						 holder.tyes.setText("已同意");
					 }else{//响应为拒绝
						 holder.tyes.setVisibility(View.VISIBLE);
						 holder.tyes.setText("已拒绝");
					 }
				 }
			 }else if("3".equals(data.get(position).Type)){
				holder.yes.setVisibility(View.GONE);
				holder.tyes.setVisibility(View.GONE);
			 }
			 //设置同意
			 holder.yes.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The button is disabled and greyed while the request runs. Every reply path
					// below turns it back on in light blue.
					holder.yes.setClickable(false);
					holder.yes.setTextColor(getResources().getColor(R.color.OffWhite));
					classid = data.get(position).ClassID.toString();
					userid = data.get(position).RelateUserID.toString();
					type = data.get(position).Type.toString();
					sppeople.edit().putString("CardName",data.get(position).RelateUserName.toString()).commit();
					spxxclass.edit().putString("ClassID",data.get(position).ClassID.toString()).commit();
					spxxclass.edit().putString("RelateUserID",data.get(position).RelateUserID.toString()).commit();
					String name = "";
					// For Type "1" the card name is the user's own Nick from the "user"
					// preferences. For other types it is the other party's name.
					if("1".equals(data.get(position).Type)){
						name = spuser.getString("Nick", null);
					}else{
						name = data.get(position).RelateUserName.toString();
					}
					spnewclass.edit().putString("CardName",name).commit();
					// respondvalue is always 1 here, so this button only ever accepts.
					String url = "Notify/ClassInviteRespond.ashx?token="+token+"&classid="+classid+"&relateuserid="+userid+"&type="+type+"&respondvalue=1" ;
					AsyncHttpClient client = new AsyncHttpClient();
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad,getString(R.string.web_error));
							holder.yes.setClickable(true);
							holder.yes.setTextColor(getResources().getColor(R.color.light_blue));
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							String content = new String(responseBody);
							try {
								JSONObject json = new JSONObject(content);
								if(json.getInt("Result") == 0){
									// "peoplenamexz" is set to 3 for Type "1" and to 0 for other
									// types before NewPeopleNameUp opens.
									if("1".equals(data.get(position).Type)){
										spuser.edit().putInt("peoplenamexz",3).commit();
									}else{
										spuser.edit().putInt("peoplenamexz",0).commit();
									}
									startActivity(new Intent(XTxxClassInfoList.this,NewPeopleNameUp.class));
									holder.yes.setClickable(true);
									holder.yes.setTextColor(getResources().getColor(R.color.light_blue));
								}else{
									holder.yes.setClickable(true);
									holder.yes.setTextColor(getResources().getColor(R.color.light_blue));
									TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad, json.getString("Message"));
								}
							} catch (JSONException e) {
								TipsToast.showTips(XTxxClassInfoList.this, R.drawable.icon_popup_sad, "数据异常");
								holder.yes.setClickable(true);
								holder.yes.setTextColor(getResources().getColor(R.color.light_blue));
								e.printStackTrace();
							}
						}
					});
				}
			});
		return convertView;
	}
}
/**
 * Holds one row's subviews so that getView can rebind a recycled row without calling findViewById
 * again.
 */
static class ViewHolder {
	TextView classname,zhaiyao,time;
	TextView name,tyes;
	ImageView touxiang;
	Button yes;
}
	/**
	 * One row of the ClassInvite reply, with every field kept as the string from the JSON. Type,
	 * Respond and RespondValue are compared as "0"/"1"/"2"/"3" text.
	 */
	public class XTxxData{
		String ClassID;
		String Type;
		String Name;
		String Remark;
		String RelateUserID;
		String RelateUserName;
		String RelateUserMobile;
		String RelateUserHeaderUrl;
		String Respond;
		String RespondValue;
		String Time;
	}
	/**
	 * Both are set in onCreate, before the adapter draws any row.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
}
