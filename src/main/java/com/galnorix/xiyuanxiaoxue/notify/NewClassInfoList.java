/*
 * Shows one class's notices as a paged, pull-to-refresh list and offers per-notice actions.
 * onCreate reads the token, class id and caption from preferences and sets the "back" flag, so
 * onResume calls getData for page 1. getData fetches one page, gunzips and parses it into
 * ClassData rows, and posts the rows to handler, which replaces data on page 1 or appends
 * otherwise. Pageid, MaxPadeId, data, pois, ArticleIDs and actionID are shared by the list
 * callbacks, the pop-up listeners and the network callbacks. The QR actions run fsweb, then either
 * logAgin or a scan whose result reaches loginWebDialog through onActivityResult.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.galnorix.xiyuanxiaoxue.discover.CaptureActivity;
import com.galnorix.xiyuanxiaoxue.discover.ResultOKActivity;
import com.galnorix.xiyuanxiaoxue.discover.SchoolActivity;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.MyProgressBar;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.pop.BlackPOP;
import com.galnorix.xiyuanxiaoxue.pop.SelectNotifyAddPOP;
import com.galnorix.xiyuanxiaoxue.pop.SelectNotifyPOP;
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

public class NewClassInfoList extends Activity{

	protected static final String TAG = "NewClassInfoList";
	/**
	 * "newclass" preferences: the source of ClassID, Popem and Caption, and the place del writes
	 * the Sxx flag.
	 */
	SharedPreferences spnewclass;
	String classid;
	TextView text;
	ImageView image;
	/**
	 * Rows behind the adapter; handler swaps in a new list for page 1 and appends later pages, so
	 * the adapter always reads this field, not a copy.
	 */
	List<ClassData> data;
	/**
	 * 1-based page that getData asks for next: refresh sets it to 1, load-more raises it, and a
	 * failed load above page 1 lowers it again.
	 */
	int Pageid = 1;
	int PageSize = 10;
	/**
	 * Page count from the last successful response; it is 0 until then, so a load-more before any
	 * reply finds 0 >= Pageid false and turns loading off.
	 */
	int MaxPadeId = 0;
	XListView lv;
	MyAdapter adapter;
	Button set;
	Button add;
	Button back;
	Button go;
	Animation animation;
	String token;
	SharedPreferences spuser;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	LinearLayout l_null;
	Handler mHandler;
	MyProgressBar footerquan;
	TextView footertv;
	ProgressDialog pd;
	SelectNotifyPOP notifypop;
	BlackPOP bp;
	int moren;
	/**
	 * Index into data of the row whose menu was last opened; itemsOnClicks and del use it.
	 */
	int pois;
	/**
	 * Action code sent with the QR requests: 101 and 104 from the add menu, 102 from the row menu.
	 */
	private int actionID;
	/**
	 * Row article id for menu actions, or the class id parsed to int for the add-menu actions;
	 * sent as params or articleID.
	 */
	int ArticleIDs;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_classinfo_list);
		AppManager.getAppManager().addActivity(this);
		add=(Button) findViewById(R.id.add);
		go=(Button) findViewById(R.id.go);
		back=(Button) findViewById(R.id.back);
		set=(Button) findViewById(R.id.set);
		TextView tilte=(TextView) findViewById(R.id.tilte);
		lv=(XListView) findViewById(R.id.lv_news);
		spuser = getSharedPreferences("user", Activity.MODE_PRIVATE);
		spnewclass=getSharedPreferences("newclass", Activity.MODE_PRIVATE);
		l_null=(LinearLayout) findViewById(R.id.l_null);
		// l_down is a field declared further down; it is hidden below when Popem is "0".
		l_down=(LinearLayout) findViewById(R.id.l_down);
		data=new ArrayList<ClassData>();
		// Both gestures start enabled; getData turns load-more off once the last page has arrived.
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		mHandler = new Handler();
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		lv.setRefreshTime(time);
		lv.setDividerHeight(0);
		
		image=(ImageView) findViewById(R.id.image);

		text=(TextView) findViewById(R.id.text);
		// The adapter is attached only when the first page arrives in handler, not here.
		adapter = new MyAdapter(this);
		token=spuser.getString("Token", null);
		classid=spnewclass.getString("ClassID", null);
		// Missing keys give null, and concatenation writes null into request URLs as the text
		// "null".
		String popem=spnewclass.getString("Popem", null);
		tilte.setText(spnewclass.getString("Caption", null));
		// Setting "back" to 1 makes the onResume that follows load page 1; onResume then writes 0,
		// so later resumes skip reloading until the flag is 1 again.
		spuser.edit().putInt("back", 1).commit();
		
		

		imageLoader = ImageLoader.getInstance();
		// Loading, empty and failed images all show the SmokyGray color; bitmaps are cached in
		// memory and on disk and decoded as RGB_565 to halve the bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.SmokyGray) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.color.SmokyGray)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.color.SmokyGray) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
		.displayer(new RoundedBitmapDisplayer(100))//是否设置为圆角，弧度为多少
		.displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
		.build();//构建完成
		// Only the exact string "0" hides l_down; null or any other value keeps it visible.
		if("0".equals(popem))
		{
			l_down.setVisibility(View.GONE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(NewClassInfoList.this,NoticeTouX.class);
				startActivity(in);

			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bp is created and shown before the add pop-up, because itemsOnClick dismisses
				// both and needs bp set.
				bp = new BlackPOP(NewClassInfoList.this);
				bp.showAtLocation((View) findViewById(R.id.ll_class_message), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
				notifyaddpop=new SelectNotifyAddPOP(NewClassInfoList.this, itemsOnClick);
				notifyaddpop.showAtLocation((View) findViewById(R.id.ll_class_message),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewClassInfoList.this,SaveMessageActivity.class));
			}
		});
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Posting with zero delay runs the reload on a later turn of the main loop, after
				// the list has finished its own gesture handling.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
						String time = sdf.format(new Date());
						lv.setRefreshTime(time);
						// Resetting to page 1 makes handler replace data instead of appending to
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
						// Example: PageCount 3 and Pageid 2 gives 3 >= 2, so Pageid becomes 3 and
						// that page is fetched; its success sees 3 >= 3 and turns load-more off.
						if(MaxPadeId >= Pageid)
						{
							Pageid++;
							// This only redraws the rows already present; the new page is added
							// later by handler.
							adapter.notifyDataSetChanged();
							getData();
						}else{

							lv.setPullLoadEnable(false);
							lv.stopLoadMore();
						
						}

					}
				}, 0);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any failure in this block, such as an index outside data for a tap that is not
				// on a row, is logged and the tap is ignored.
				try
				{
				// List positions are treated as one ahead of data indexes: position 1 maps to
				// data.get(0).
				int po=position-1;
				// Type 6 rows open the survey screen only if not yet joined; a joined survey shows
				// a tip and opens nothing.
				if(data.get(po).Type == 6){
					if(data.get(po).IsJoin > 0) {
						TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, "你已参加过此调查");
					} else {
						data.get(po).IsRead = 1;
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(NewClassInfoList.this, NotifySurveyShow.class);
						intent.putExtra("ArticleID",data.get(po).ArticleID);
						startActivity(intent);
					}
				}else{
					String url = data.get(po).PageUrl;
					Intent intent = new Intent(NewClassInfoList.this,NotifyShow.class);
					// A "0" badge only needs marking read when unread; any other badge is cleared
					// to "0" so the redraw hides the txt_num icon.
					if(data.get(po).BadgeCommentCount.equals("0"))
					{
					if(data.get(po).IsRead==0)
					{
						data.get(po).IsRead = 1;
						adapter.notifyDataSetChanged();
					}
					}else{
					data.get(po).IsRead = 1;
					data.get(po).BadgeCommentCount="0";
					adapter.notifyDataSetChanged();
					}
					// Token and version are joined with "&" only; no "?" is added here, so PageUrl
					// must already carry a query string.
					intent.putExtra("url", url + "&token="+token + "&version=1");
					Log.e("URLLLLL", url);
					intent.putExtra("ArticleID", data.get(po).ArticleID);
					intent.putExtra("ReportUrl", data.get(po).ReportUrl);
					intent.putExtra("IsComment", data.get(po).IsComment);
					intent.putExtra("CanDelete", data.get(po).CanDelete);
					intent.putExtra("CanReport", data.get(po).CanReport);
					intent.putExtra("CanTurn", data.get(po).CanTurn);
					startActivity(intent);
				}
				}catch(Exception e)
				{
					Log.e(TAG, "异常");
				}
			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start, matched by onPageEnd in onPause.
		MobclickAgent.onPageStart("NewClassInfoList"); 
		MobclickAgent.onResume(this);          

		// A missing flag reads as 3, so only an explicit 1 triggers the load.
		int i=spuser.getInt("back", 3);

		if(i==1)
		{
			Pageid=1;
			// pd is shown only here; handler, or the parse failure in getData, dismisses it.
			pd = ProgressDialog.show(NewClassInfoList.this,
					"提示", "加载中，请稍后……");
			getData();
			spuser.edit().putInt("back", 0).commit();
		}

	}
	
public void getData(){
		
		// One list per request, captured by both callbacks and handed to handler in Message.obj;
		// on failure it is still empty.
		final List<ClassData> list=new ArrayList<ClassData>();
	
		// Pageid and classid are read when the URL is built, so Pageid must be set before calling.
		String url="Notify/ClassNotifyListV3.ashx?token="+token+"&classID="+classid+"&pageID="+Pageid+"&pageSize="+PageSize;
		Log.d("FILENAME", "classID="+classid+"&pageID="+Pageid+"&pageSize="+PageSize);
		AsyncHttpClient client=	new AsyncHttpClient();
		 // The timeout comes from the short_time string resource parsed as an int (milliseconds in
		 // AsyncHttpClient); a non-numeric value throws here.
		 int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
				// A page that did not come is asked for again by the next load-more.
				if (Pageid > 1) {
					Pageid--;
				}
				//加载结束
				Message message = Message.obtain();
				// what 2 only makes handler dismiss pd and stop the refresh and load indicators;
				// data is left unchanged.
				message.what = 2;
				message.obj = list;
				handler.sendMessageDelayed(message, 0);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				
				// The body is gzip-decompressed before parsing, unlike the other requests here,
				// which decode the raw bytes.
				String content = MessageGZIP.uncompressToString(responseBody);
					try {
						Log.d("FILENAME","--noticeinfo---"+content);
						JSONObject js=new JSONObject(content);
						// MaxPadeId is updated before the check below so that onLoadMore compares
						// against the newest count.
						MaxPadeId = js.getInt("PageCount");
						 // Example: PageCount 2 with Pageid 2 turns load-more off; with Pageid 1
						 // it keeps it on.
						 if (Pageid >= MaxPadeId) {
							 Log.d("NewClassInfoList", "xiaoshi");
							 lv.setPullLoadEnable(false);
							 lv.stopLoadMore();
						 } else {
							 lv.setPullLoadEnable(true);
						 }
						// Every key is read strictly with getInt or getString; one missing or
						// mistyped key throws and sends the whole page to the catch, so no rows
						// are shown.
						JSONArray json=js.getJSONArray("List");
						// x stays 1 only when List is empty; the check runs for every page, and an
						// empty one shows l_null and hides the list.
						int x = 1;
						for(int i=0;i<json.length();i++)
						{
							ClassData cd=new ClassData();
							cd.ArticleID=json.getJSONObject(i).getInt("ArticleID");
							cd.Type=json.getJSONObject(i).getInt("Type");
							cd.CommentCount=json.getJSONObject(i).getInt("CommentCount");
							cd.IsComment=json.getJSONObject(i).getInt("IsComment");
							cd.IsRead=json.getJSONObject(i).getInt("IsRead");
							cd.IsJoin=json.getJSONObject(i).getInt("IsJoin");
							cd.CanDelete=json.getJSONObject(i).getInt("CanDelete");
							cd.CanReport=json.getJSONObject(i).getInt("CanReport");
							cd.Title=json.getJSONObject(i).getString("Title");
							cd.IsAnnex=json.getJSONObject(i).getInt("IsAnnex");
							cd.Sender=json.getJSONObject(i).getString("Sender");
							cd.Text=json.getJSONObject(i).getString("Text");
							cd.ThumbUrl=json.getJSONObject(i).getString("ThumbUrl");
							cd.PageUrl=json.getJSONObject(i).getString("PageUrl");
							cd.ReportUrl=json.getJSONObject(i).getString("ReportUrl");
							cd.Extra=json.getJSONObject(i).getString("Extra");
							cd.Time=json.getJSONObject(i).getString("Time");
							cd.BadgeCommentCount=json.getJSONObject(i).getString("BadgeCommentCount");
							cd.CanTurn=json.getJSONObject(i).getInt("CanTurn");
							cd.ReadCount=json.getJSONObject(i).getInt("ReadCount");
							list.add(cd);
							x=2;
						}
						if (x == 1) {
							l_null.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							lv.setVisibility(View.VISIBLE);
							l_null.setVisibility(View.GONE);
						}
					
						//加载结束
						Message message = Message.obtain();
						message.what = 1;
						message.obj = list;
						handler.sendMessageDelayed(message, 0);
				
					} catch (Exception e) {
						// On a parse failure no message is posted, so handler does not stop the
						// refresh or load indicators.
						pd.dismiss();
						TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, "数据异常");
						e.printStackTrace();
					}
				}
		});
	}
	/**
	 * 处理列表数据加载结果
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			// Every message, success or failure, dismisses pd and stops both list indicators
			// before any data handling.
			pd.dismiss();
			lv.stopRefresh();
			lv.stopLoadMore();
			if(msg.what==1)
			{
				// Page 1 replaces the data field and reattaches the adapter, which shows the list
				// from its top; later pages are appended and redrawn in place.
				if(Pageid==1)
				{
					data=(ArrayList<ClassData>) msg.obj;
					lv.clearFocus();
					lv.setAdapter(adapter);

				}else{
					data.addAll((ArrayList<ClassData>) msg.obj);
					adapter.notifyDataSetChanged();
				}

			}
		};
	};
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater=null;

		private MyAdapter(Context context)
		{
			// Loads the push_out animation into the activity's animation field.
			animation = AnimationUtils.loadAnimation(context,
					R.anim.push_out);
		mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
		// Reads the data field each time, so the count follows the list handler has installed.
		return data.size();
			}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map=(Map<String, Object>) data.get(position);
		return map;
		}

		@Override
		public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder= null;
			// The first time a row view is built its children are looked up once and kept in a
			// ViewHolder tag; recycled views reuse the tag.
			if (convertView == null) {
				holder=new ViewHolder();    
				convertView = mInflater.inflate(R.layout.classtz_item, null);
				holder.biaoti = (TextView)convertView.findViewById(R.id.biaoti);
				holder.people = (TextView)convertView.findViewById(R.id.people);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.l_wenjuan = (LinearLayout)convertView.findViewById(R.id.l_wenjuan);
				holder.l_pic = (LinearLayout)convertView.findViewById(R.id.l_pic);
				holder.l_nr = (LinearLayout)convertView.findViewById(R.id.l_nr);
				holder.l_down = (LinearLayout)convertView.findViewById(R.id.l_down);
				holder.l_fujia = (LinearLayout)convertView.findViewById(R.id.l_fujia);
				holder.l_more = (RelativeLayout)convertView.findViewById(R.id.l_more);
				holder.txt_fujia = (TextView)convertView.findViewById(R.id.txt_fujia);
				holder.txt_wj_fujia = (TextView)convertView.findViewById(R.id.txt_wj_fujia);
				holder.txt_nr = (TextView)convertView.findViewById(R.id.txt_nr);
				holder.txt_pl = (TextView)convertView.findViewById(R.id.txt_pl);
				holder.txt_num=(ImageView) convertView.findViewById(R.id.txt_num);
				holder.txt_pl_num = (TextView)convertView.findViewById(R.id.txt_pl_num);
				holder.image_pic = (ImageView)convertView.findViewById(R.id.image_pic);
				holder.image_video = (ImageView)convertView.findViewById(R.id.image_video);
				holder.image_fj = (ImageView)convertView.findViewById(R.id.image_fj);
			    holder.image_wenjuan = (ImageView)convertView.findViewById(R.id.image_wenjuan);
				holder.txt_yd = (TextView)convertView.findViewById(R.id.txt_yd);
				holder.txt_yd_num = (TextView)convertView.findViewById(R.id.txt_yd_num);
				holder.txt_qw = (TextView)convertView.findViewById(R.id.txt_qw);
				
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Image height is 5/9 of the screen width minus 20 px, using integer division: width
			// 1080 gives W 1060, 1060/9 = 117, times 5 = 585.
			int W = getWindowManager().getDefaultDisplay().getWidth()-20;
			ViewGroup.LayoutParams para = holder.image_pic.getLayoutParams();
			para.height = W/9*5;
			holder.image_pic.setLayoutParams(para);
			holder.biaoti.setText(data.get(position).Title);
			holder.people.setText(data.get(position).Sender);
			holder.time.setText(data.get(position).Time);
			// Read notices show the title in Dark, unread ones in PeaGreen.
			if(data.get(position).IsRead>0) {
				 holder.biaoti.setTextColor(getResources().getColor(R.color.Dark));
			} else {
				holder.biaoti.setTextColor(getResources().getColor(R.color.PeaGreen));			}
			
				if(data.get(position).BadgeCommentCount.equals("0"))
				{
					
						holder.txt_num.setVisibility(View.GONE);				
				}else
				{
						holder.txt_num.setVisibility(View.VISIBLE);	
					}
				// The comment label and count appear only when IsComment is exactly 1.
				if(data.get(position).IsComment==1)
				{
					holder.txt_pl.setVisibility(View.VISIBLE);
					holder.txt_pl_num.setVisibility(View.VISIBLE);
				}else
				{
					holder.txt_pl.setVisibility(View.GONE);
					holder.txt_pl_num .setVisibility(View.GONE);
				}
			// Rows are recycled, so each branch must set the visibility of every view it relies
			// on; views a branch leaves untouched keep whatever state that view last had.
			switch (data.get(position).Type) {// 2图片 4视频 6调查
			// Image notice: the thumbnail is loaded, the text and extra blocks appear only when
			// non-empty, the annex icon appears when IsAnnex > 0, and the video mark is hidden.
			case 2:
				imageLoader.displayImage(data.get(position).ThumbUrl, holder.image_pic,options);
				if(data.get(position).Text.equals(""))
				{
					holder.l_nr.setVisibility(View.GONE);
				}else
				{
					holder.l_nr.setVisibility(View.VISIBLE);
					holder.txt_nr.setText(data.get(position).Text);

				}
				if(data.get(position).Extra.equals(""))
				{

					holder.l_fujia.setVisibility(View.GONE);
				}else
				{
					holder.l_fujia.setVisibility(View.VISIBLE);
					holder.txt_fujia.setText(data.get(position).Extra);

				}
				if(data.get(position).IsAnnex>0)
				{
					holder.image_fj.setVisibility(View.VISIBLE);

				}else
				{
					holder.image_fj.setVisibility(View.GONE);
				}
				holder.txt_nr.setText(data.get(position).Text);
				holder.txt_pl_num.setText("("+data.get(position).CommentCount+")");
				holder.txt_yd.setText("已读");
				holder.txt_yd_num.setText("("+data.get(position).ReadCount+")");
				holder.image_video.setVisibility(View.GONE);
				holder.l_wenjuan.setVisibility(View.GONE);
				holder.l_pic.setVisibility(View.VISIBLE);
				holder.l_down.setVisibility(View.VISIBLE);
				holder.txt_qw.setVisibility(View.VISIBLE);
				
				
				break;
			
			// Same as case 2 except the video mark over the thumbnail is shown.
			case 4:
				imageLoader.displayImage(data.get(position).ThumbUrl, holder.image_pic,options);
				if(data.get(position).Text.equals(""))
				{
					holder.l_nr.setVisibility(View.GONE);
				}else
				{
					holder.l_nr.setVisibility(View.VISIBLE);
					holder.txt_nr.setText(data.get(position).Text);

				}
				if(data.get(position).Extra.equals(""))
				{
					holder.l_fujia.setVisibility(View.GONE);
				}else
				{
					holder.l_fujia.setVisibility(View.VISIBLE);
					holder.txt_fujia.setText(data.get(position).Extra);

				}
				if(data.get(position).IsAnnex>0)
				{
					holder.image_fj.setVisibility(View.VISIBLE);

				}else
				{
					holder.image_fj.setVisibility(View.GONE);
				}
				holder.txt_nr.setText(data.get(position).Text);
				holder.txt_pl_num.setText("("+data.get(position).CommentCount+")");
				holder.txt_yd.setText("已读");
				holder.txt_yd_num.setText("("+data.get(position).ReadCount+")");
				holder.image_video.setVisibility(View.VISIBLE);
				holder.l_wenjuan.setVisibility(View.GONE);
				holder.l_pic.setVisibility(View.VISIBLE);
				holder.l_down.setVisibility(View.VISIBLE);
				holder.txt_qw.setVisibility(View.VISIBLE);
				
				break;
			
			// Survey notice: the picture and text blocks are hidden, Extra goes in the survey
			// block, and the icon shows the joined or join drawable by IsJoin.
			case 6:
				holder.l_nr.setVisibility(View.GONE);
				holder.l_wenjuan.setVisibility(View.VISIBLE);
				holder.l_pic.setVisibility(View.GONE);
				holder.txt_wj_fujia.setText(data.get(position).Extra);
				holder.image_fj.setVisibility(View.GONE);
				holder.txt_qw.setVisibility(View.GONE);
				
				if(data.get(position).IsJoin > 0) {
				holder.image_wenjuan.setImageDrawable(getResources().getDrawable(R.drawable.notify_inquire_passed));
				} else {
					holder.image_wenjuan.setImageDrawable(getResources().getDrawable(R.drawable.notify_inquire_join));
				}
				holder.txt_yd.setText("已参与");
				holder.txt_yd_num.setText("("+data.get(position).ReadCount+")");
				break;
			

			// Any other type is shown as text only, with no picture block.
			default:
				holder.txt_nr.setText(data.get(position).Text);
				holder.txt_pl_num.setText("("+data.get(position).CommentCount+")");
				holder.txt_yd.setText("已读");
				holder.txt_yd_num.setText("("+data.get(position).ReadCount+")");
				if(data.get(position).IsAnnex>0)
				{
					holder.image_fj.setVisibility(View.VISIBLE);

				}else
				{
					holder.image_fj.setVisibility(View.GONE);
				}
				holder.txt_qw.setVisibility(View.VISIBLE);
				holder.l_nr.setVisibility(View.VISIBLE);
				holder.l_wenjuan.setVisibility(View.GONE);
				holder.l_pic.setVisibility(View.GONE);
				holder.l_down.setVisibility(View.VISIBLE);
					
				break;
			}
		
			// The listener is rebound on each getView, so it captures this row's position; it
			// records pois and ArticleIDs before opening the menu, which gets the row's report,
			// delete and forward flags.
			holder.l_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pois=position;
					ArticleIDs=data.get(position).ArticleID;
					bp=new BlackPOP(NewClassInfoList.this);
					bp.showAtLocation((View) findViewById(R.id.ll_class_message),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
					notifypop=new SelectNotifyPOP(NewClassInfoList.this, itemsOnClicks,data.get(position).CanReport,data.get(position).CanDelete,data.get(position).CanTurn);
					notifypop.showAtLocation((View) findViewById(R.id.ll_class_message),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			return convertView;
		}
	
	}
	/**
	 * Child views of one classtz_item row, cached so getView does not look them up again.
	 */
	static class ViewHolder {
		TextView biaoti;
		TextView people;
		TextView time;
		TextView txt_fujia;
		TextView txt_wj_fujia;
		TextView txt_nr;
		TextView txt_pl;
		ImageView txt_num;
		TextView txt_pl_num;
		TextView txt_yd;
		TextView txt_yd_num;
		TextView txt_qw;
		ImageView image_pic;
		ImageView image_video;
		ImageView image_fj;
		ImageView image_wenjuan;
		LinearLayout l_wenjuan;
		LinearLayout l_pic;
		LinearLayout l_nr;
		LinearLayout l_down;
		LinearLayout l_fujia;
		RelativeLayout l_more;

	}
	
	/**
	 * One notice parsed in getData; the flags are ints from the JSON, and BadgeCommentCount is
	 * kept as text and compared with "0".
	 */
	public class ClassData{
		
		int  ArticleID;
		int  Type;
		int  CommentCount;
		int  IsComment;
		int  IsRead;
		int  IsJoin;
		int  CanDelete;
		int  CanReport;
		int  IsAnnex;
		int CanTurn;
		int ReadCount;
		String Title;
		String Sender;
		String Text;
		String ThumbUrl;
		String PageUrl;
		String ReportUrl;
		String Extra;
		String Time;
		String BadgeCommentCount;
		
		
	}
	
	
	LinearLayout l_down;
	SelectNotifyAddPOP notifyaddpop;
	//为弹出窗口关联listener
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		// Both pop-ups are dismissed first, then the action is chosen by the id of the tapped
		// view.
		@Override
		public void onClick(View v) {

			notifyaddpop.dismiss();//销毁弹出框
			bp.dismiss();
			switch (v.getId()) {
			case R.id.video_go:
				Intent in=new Intent(NewClassInfoList.this,SaveMessageVideoActivity.class);
				startActivity(in);
				break;
			case R.id.web_go:
				actionID=101;
				// classid must be numeric text here or parseInt throws; the class id, not a row
				// id, becomes the params value.
				ArticleIDs=Integer.parseInt(classid);
				fsweb();
				break;
			case R.id.diaocha_go:
				actionID=104;
				ArticleIDs=Integer.parseInt(classid);
				fsweb();
				break;

			default:
				break;
			}
		}
		};
	private View.OnClickListener itemsOnClicks = new View.OnClickListener(){
			// Acts on the row recorded in pois by the menu listener in getView.
			@Override
			public void onClick(View v) {

				notifypop.dismiss();//销毁弹出框
				bp.dismiss();
				switch (v.getId()) {
				case R.id.weblook:
					// Action 102 is sent with the row's ArticleIDs.
					actionID=102;
					fsweb();
					break;
				case R.id.lookbg:
					Intent in=new Intent(NewClassInfoList.this,SchoolActivity.class);
					// The report page gets the token appended with "&", like the notice URL.
					in.putExtra("url", data.get(pois).ReportUrl+"&token="+token);
					in.putExtra("name", "通知反馈报告");
					startActivity(in);
					break;
				case R.id.setreply:
					Intent intents=new Intent(NewClassInfoList.this,SetReply.class);
					intents.putExtra("ArticleID", data.get(pois).ArticleID);
					intents.putExtra("IsComment", data.get(pois).IsComment);
					startActivity(intents);

					break;
				case R.id.zhuanfa:
					Intent intent = new Intent(NewClassInfoList.this,ForwardingClassList.class);
					intent.putExtra("ArticleID", data.get(pois).ArticleID);
					startActivity(intent);
					break;
				case R.id.del:
					del();
					break;
				default:
					break;
				}
			}
			};

	/**
	 * Called only after fsweb's Online check returns 0; it sends actionID and ArticleIDs, opens
	 * the result screen on Result 0, and otherwise sets EWM to 1 and starts a scan with request
	 * code 0.
	 */
	protected void logAgin() {
		SharedPreferences spuser= getSharedPreferences("user", Activity.MODE_APPEND);
		SharedPreferences spnewuser= getSharedPreferences("newclass", Activity.MODE_APPEND);
		// The token is read again from preferences with default "0", not from the token field.
		String token=spuser.getString("Token", "0");
		spnewuser.getString("ClassID", "0");
		String url="QrCode/Execute.ashx?token="+token+"&action="+actionID+"&params="+ArticleIDs;
		Log.d(TAG, "articleid111111: "+ArticleIDs);
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
					// Decoded with the platform default charset and not decompressed.
					String content=new String(responseBody);
					try {
						JSONObject json=new JSONObject(content);
						int Result=json.getInt("Result");
						if(Result==0)
						{
							//跳转到结果界面
							Intent i=new Intent(NewClassInfoList.this,ResultOKActivity.class);
							i.putExtra("message", json.getString("Message"));
							startActivity(i);
						}else
						{
							spuser.edit().putInt("EWM", 1).commit();
							Intent intent = new Intent(NewClassInfoList.this,CaptureActivity.class);
							intent.putExtra("message", json.getString("Message"));
							startActivityForResult(intent, 0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	
		
	}
	
	
	/**
	 * First step of every QR action: on Result 0 it continues with logAgin; otherwise it sets EWM
	 * to 1 and starts a scan whose result comes back in onActivityResult.
	 */
	private void fsweb(){
		SharedPreferences spuser= getSharedPreferences("user", Activity.MODE_APPEND);
		getSharedPreferences("newclass", Activity.MODE_APPEND);
		String token=spuser.getString("Token", "0");
		String url="QrCode/Online.ashx?token="+token;
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
					String content=new String(responseBody);
					try {
						final JSONObject json=new JSONObject(content);
						int Result=json.getInt("Result");
						if(Result==0)
						{
							logAgin();
						}else
						{
							spuser.edit().putInt("EWM", 1).commit();
							Intent intent = new Intent(NewClassInfoList.this,CaptureActivity.class);
							intent.putExtra("message", json.getString("Message"));
							startActivityForResult(intent, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	/**
	 * Text of the last successful scan; loginWebDialog reads it.
	 */
	String s;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	     if(resultCode == RESULT_OK){ 
	         s= data.getExtras().getString("result"); 
	        
			//扫码登录电脑
			loginWebDialog();
	     } 
	}

	/**
	 * True only when the URL parses with a host equal, ignoring case, to the host of
	 * ServiceHelper.URL(""); null or hostless input gives false.
	 */
	private static boolean isServiceUrl(String url)
	{
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String serviceHost = Uri.parse(ServiceHelper.URL("")).getHost();
		return host != null && host.equalsIgnoreCase(serviceHost);
	}

	private void loginWebDialog()
	{
		// Before the token is appended, the scanned text must point at the service host, or a tip
		// is shown and nothing is sent.
		if (!isServiceUrl(s)) {
			TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			return;
		}
		SharedPreferences spuser= getSharedPreferences("user", Activity.MODE_APPEND);
		getSharedPreferences("newclass", Activity.MODE_APPEND);
		String token=spuser.getString("Token", "0");
		// Parameters are joined with "&", so the scanned URL must already carry a query string.
		String url=s+"&token="+token+"&action="+actionID+"&params="+ArticleIDs;
		Log.d(TAG, "articleid111111: "+ArticleIDs);
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		// The absolute scanned URL is used as is, not passed through ServiceHelper.URL.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
					String content=new String(responseBody);
					try {
						JSONObject json=new JSONObject(content);
						int Result=json.getInt("Result");
						// Both outcomes open ResultOKActivity with the server message; they differ
						// only in the tip icon.
						if(Result==0)
						{
							TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_happy, json.getString("Message"));
							Intent intent=new Intent(NewClassInfoList.this,ResultOKActivity.class);
							intent.putExtra("message", json.getString("Message"));
							startActivity(intent);
						}else{
							TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, json.getString("Message"));
							Intent intent=new Intent(NewClassInfoList.this,ResultOKActivity.class);
							intent.putExtra("message", json.getString("Message"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}

	private void del()
	{
		// Uses the token field read in onCreate and the ArticleIDs set when the row menu opened.
		final String url="Notify/ClassNotifyDeleteV2.ashx?token="+token+"&articleID="+ArticleIDs;
		Log.d(TAG, "articleid111111: "+ArticleIDs);
		AsyncHttpClient client=	new AsyncHttpClient();
		 int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try
				{
					String content=new String(responseBody);
					JSONObject json=new JSONObject(content);
					int Result=json.getInt("Result");
					if(Result==0)
					{
						// Only after the server reports success is the row at pois removed from
						// the local list, with no refetch.
						data.remove(pois);
						adapter.notifyDataSetChanged();
						// Sxx is set to true in the "newclass" preferences after each successful
						// delete.
						spnewclass.edit().putBoolean("Sxx", true).commit();
						TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_happy, json.getString("Message"));
					}else
					{
						TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad, json.getString("Message"));
					}
				}catch(JSONException e)
				{
					TipsToast.showTips(NewClassInfoList.this,R.drawable.icon_popup_sad,"数据异常");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Its public void (View) signature fits an android:onClick handler; it closes the screen just
	 * like the back button.
	 */
	public void back (View v) {
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume.
		MobclickAgent.onPageEnd("NewClassInfoList"); 
		MobclickAgent.onPause(this);
	}
}
