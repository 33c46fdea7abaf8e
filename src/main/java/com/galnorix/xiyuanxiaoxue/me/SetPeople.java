/*
 * Shows the members of the current class, fetched from the server, and lets the user change a
 * member's admin flag, open identity editing, or remove the member. onResume calls getData, which
 * downloads and gunzips the list, parses it into maps, stores them in data and posts
 * LOAD_DATA_SUCCESS to handler. handler then builds MyAdapter and binds row clicks. A row click
 * copies that member's fields into the "people" preferences, and SetDlog and itemsOnClick later
 * read them back from there rather than from the row. The label peoplenum shows the remaining
 * slots, MaxUserCount minus UserCount from the "class" preferences.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.DialogActivity;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.pop.BlackPOP;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPeople extends Activity {

	/**
	 * Created at the end of onCreate and dismissed by handler whether the load succeeds or fails.
	 */
	private ProgressDialog pd;
	private View view;
	/**
	 * Stays null until the first successful load. getData replaces it as a whole, MyAdapter reads
	 * it on every call, and deleteItem removes single rows from it.
	 */
	private List<Map<String, Object>> data; // 定义数据
	int classid;
	private Animation animation;
	/**
	 * Position of the last clicked row; with view, it tells the delete action which row to animate
	 * and remove.
	 */
	private int poin;
	private ListView lv;
	String userid; // 定义改变成员属性
	/**
	 * max and user are read from the "class" preferences, and jieguo = max - user; for example,
	 * max 50 and user 48 give "还可以添加2人".
	 */
	int max;
	MyAdapter adapter; // 定义适配器
	SharedPreferences spuser, spclass; // 班级的共享参数
	int user, jieguo;
	protected ImageLoader imageLoader;
	DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	TextView peoplenum;
	/**
	 * handler treats any other what value as a failure; getData sends 0 for that.
	 */
	public final int LOAD_DATA_SUCCESS = 1;
	SharedPreferences sppeople;
	BlackPOP bp;
	String token,url;
	Context context;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each successful load builds a new adapter over the current data and sets the item
			// listener again.
			if (msg.what == LOAD_DATA_SUCCESS) {
				pd.dismiss();
				adapter = new MyAdapter(SetPeople.this);

				 lv.setAdapter(adapter);
				
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SetPeople.this.view = view;
						poin = position;
						Map<String, Object> sj = (Map<String, Object>) lv
								.getItemAtPosition(position);
						// SetDlog's constructor reads Popem and itemsOnClick reads UserID and
						// Popem from these preferences, so all of them must be committed before
						// menuWindow is built below.
						sppeople.edit().putString("UserID", sj.get("UserID").toString()).commit();
						sppeople.edit().putString("Nick", sj.get("Nick").toString()).commit();
						sppeople.edit().putString("Mobile", sj.get("Mobile").toString()).commit();
						sppeople.edit().putString("HeaderUrl", sj.get("HeaderUrl").toString()).commit();
						sppeople.edit().putString("CardName", sj.get("CardName").toString()).commit();
						sppeople.edit().putString("Popem", sj.get("Popem").toString()).commit();
						sppeople.edit().putString("CreateTime", sj.get("CreateTime").toString()).commit();
						// BlackPOP is shown first so SetDlog sits above it; both are anchored to
						// the bottom of R.id.main, and itemsOnClick dismisses both.
						bp=new BlackPOP(SetPeople.this);
						bp.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
						menuWindow = new SetDlog(SetPeople.this, itemsOnClick);
						menuWindow.showAtLocation((View) findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						
				}
				});
			} else {
				pd.dismiss();
				TipsToast.showTips(SetPeople.this, R.drawable.icon_popup_sad,
						"服务器连接异常");
			}
		}
	};
	SetDlog menuWindow;
	/**
	 * Shared by every clickable TextView in SetDlog. Any click closes both popups first, and
	 * goneTv's id matches no case, so clicking it only closes them.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			bp.dismiss();
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.setguanli:
				userid = sppeople.getString("UserID", null);
				// Toggles the flag: a member with Popem "0" is sent popem=1, and any other value
				// is sent popem=0. SetDlog hides this action for Popem "2".
				if ("0".equals(sppeople.getString("Popem", null))) {
					url = "Personal/ClassUserSetPopem.ashx?token="
							+ token + "&classID="
							+ classid + "&userID="
							+ userid + "&popem=1";
				}else {
					url = "Personal/ClassUserSetPopem.ashx?token="
							+ token + "&classID="
							+ classid + "&userID="
							+ userid + "&popem=0";
				}

				AsyncHttpClient client = new AsyncHttpClient();
				// The timeout comes from a string resource parsed as an int; a non-numeric value
				// throws NumberFormatException.
				int webtime = Integer.valueOf(getString(R.string.short_time));

				client.setTimeout(webtime);// 设置超时
				client.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								TipsToast.showTips(SetPeople.this,
										R.drawable.icon_popup_sad,
										getString(R.string.web_error));
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// Decoded as plain text with the platform charset, unlike the list
								// response, which goes through MessageGZIP.
								String content = new String(responseBody);
								try {
									JSONObject json = new JSONObject(content);
									int Result = json.getInt("Result");
									// Result 0 means success; the list is reloaded so the row
									// shows its new role.
									if (Result == 0) {
										TipsToast.showTips(SetPeople.this,
												R.drawable.icon_popup_happy,
												json.getString("Message"));

										getData();
									} else {
										TipsToast.showTips(SetPeople.this,
												R.drawable.icon_popup_sad,
												json.getString("Message"));
									}

								} catch (JSONException e) {
									// Malformed JSON is only printed, and no toast is shown.
									e.printStackTrace();
								}

							}
						});
				break;
				
			case R.id.setshenfen:
				startActivity(new Intent(SetPeople.this,PeopleName.class));
				break;
			case R.id.Del:
				// Sets the label from the current jieguo before the request is sent; it is
				// recomputed on success.
				peoplenum.setText("还可以添加"+jieguo+"人");
				// The row animates out and leaves data right away, before the server answers, so
				// after a failure it stays hidden until the next getData.
				deleteItem(view,poin);
				
				userid = sppeople.getString("UserID", null);
				url = "Personal/ClassUserRemove.ashx?token="
						+ token + "&classID="
						+ classid + "&userID=" + userid;
				
				AsyncHttpClient clients = new AsyncHttpClient();
				int wetime = Integer.valueOf(getString(R.string.short_time));
				clients.setTimeout(wetime);// 设置超时
				clients.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								TipsToast.showTips(SetPeople.this,
										R.drawable.icon_popup_sad,
										getString(R.string.web_error));
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String content = new String(responseBody);
								try {
									JSONObject json = new JSONObject(content);
									int Result = json.getInt("Result");
									if (Result == 0) {
										spuser.edit().putInt("myclasslistup", 0)
												.commit(); // 退出班级，更新
										TipsToast.showTips(SetPeople.this,
												R.drawable.icon_popup_happy,
												json.getString("Message"));
										// Decrements the stored count from the field, then reads
										// it back. With max 50 and user 48, 47 is stored and the
										// label reads 3.
										spclass.edit()
												.putInt("UserCount",
														user - 1).commit();
										user = spclass.getInt("UserCount", 0);
										jieguo = max - user;
										peoplenum.setText("还可以添加" + jieguo + "人");

									} else {
										TipsToast
												.showTips(SetPeople.this,
														R.drawable.icon_popup_sad,
														json.getString("Message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Three preference files are used: "people" holds the selected member, "user" holds the
		// token, class id and back flag, and "class" holds the member counts.
		sppeople = getSharedPreferences("people", Context.MODE_APPEND);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", "0");
		classid = spuser.getInt("ClassID", 0);
		spclass = getSharedPreferences("class", Context.MODE_APPEND);
		setContentView(R.layout.layout_setpeople);
		AppManager.getAppManager().addActivity(this);
		peoplenum = (TextView) findViewById(R.id.peoplenum);
		user = spclass.getInt("UserCount", 0);
		max = spclass.getInt("MaxUserCount", 0);
		jieguo = max - user;
		peoplenum.setText("你还可以添加" + jieguo + "人");

		Button back = (Button) findViewById(R.id.back_me);
		lv = (ListView) findViewById(R.id.lvmypeople);
		
		// Set to 1 so the first onResume loads the list.
		spuser.edit().putInt("back", 1).commit();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()//
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.header_none)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.header_none)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.header_none)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.build();// 构建完成

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		// Stays up until handler handles the first getData result triggered from onResume.
		pd = ProgressDialog.show(SetPeople.this, "提示", "加载中，请稍后……");

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetPeople");
		MobclickAgent.onResume(this);
		// Reloads only when back is 1, which is also the default. Any other value skips this one
		// reload and resets the flag to 1.
		if (spuser.getInt("back", 1) == 1) {
			getData();
		}else {
			spuser.edit().putInt("back", 1).commit();
		}
	}

	/**
	 * The token and class id are read fresh from preferences into locals that shadow the fields. A
	 * missing token is concatenated as the text "null", giving "token=null".
	 */
	private List<Map<String, Object>> getData() {
		// The rows are filled on the async callback and replace data only once all are read, so the
		// shown list keeps its rows meanwhile; the returned list is empty when this method returns.
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// 得到token
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		String token = spuser.getString("Token", null);
		int classid = spuser.getInt("ClassID", 0);
		String url = "Personal/ClassUserListV3.ashx?token=" + token
				+ "&classID=" + classid;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));

		client.setTimeout(webtime);// 设置超时
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(0);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The list response is gzip-compressed and is decoded through MessageGZIP before
				// parsing.
				String content = MessageGZIP.uncompressToString(responseBody);

				try {
					JSONObject ja = new JSONObject(content);
					System.out.println(ja);
					JSONArray json = ja.getJSONArray("List");

					// Every element must hold all seven keys. A missing key makes getString throw,
					// the catch below reports failure, and data keeps its old rows.
					for (int i = 0; i < json.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("UserID", json.getJSONObject(i).getString(
								"UserID"));
						map.put("Nick",
								json.getJSONObject(i).getString("Nick"));
						map.put("Mobile",
								json.getJSONObject(i).getString("Mobile"));
						map.put("HeaderUrl",
								json.getJSONObject(i).getString("HeaderUrl"));

						map.put("CardName",
								json.getJSONObject(i).getString("CardName"));
						map.put("Popem", json.getJSONObject(i)
								.getString("Popem"));
						map.put("CreateTime",
								json.getJSONObject(i).getString("CreateTime"));
						rows.add(map);
					}
					data = rows;
					handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}

			}
		});

		return rows;
	}

	/**
	 * Needs the animation loaded by MyAdapter's constructor. The row is removed only in
	 * onAnimationEnd, and position is the index captured when the row was clicked.
	 */
	public void deleteItem(View view, final int position) {
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetPeople");
		MobclickAgent.onPause(this);

	}

	/**
	 * Reads the data field live rather than a copy, so replacing or shrinking data followed by
	 * notifyDataSetChanged updates the list.
	 */
	public class MyAdapter extends BaseAdapter { // 继承BaseAdapter

		private LayoutInflater mInflater = null; // 实例化缓存器

		public MyAdapter(Context context) {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.push_out);
			// 缓存器
			mInflater = LayoutInflater.from(context);
		}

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
			// Item ids are just positions, so they shift after a removal.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.setpeople_item, null);
				holder.HeaderUrl = (ImageView) convertView.findViewById(R.id.peopleicon);
				holder.CardName = (TextView) convertView.findViewById(R.id.name);
				holder.Popem = (TextView) convertView.findViewById(R.id.shuxing);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.button = (Button)convertView.findViewById(R.id.del);
				holder.lin=(View)convertView.findViewById(R.id.lin);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			imageLoader.displayImage(data.get(position).get("HeaderUrl")+"@2x.jpg", holder.HeaderUrl, options);
			// The divider is hidden only on the last row and shown again otherwise, because a
			// recycled view may carry the hidden state.
			if (position==data.size()-1) {
				holder.lin.setVisibility(View.GONE);
			}else {
				holder.lin.setVisibility(View.VISIBLE);
			}
			holder.CardName.setText((String) data.get(position).get("CardName"));
			holder.txt_name.setText((String) data.get(position).get("CreateTime"));
			// "0" is a member in gray, "1" an admin and "2" the creator, both in green. Any other
			// value leaves the text and colour of the recycled view unchanged.
			if ("0".equals(data.get(position).get("Popem"))) {
				holder.Popem.setTextColor(getResources().getColor(R.color.Gray));
				holder.Popem.setText("成员");
			}else if ("1".equals(data.get(position).get("Popem"))) {
				holder.Popem.setTextColor(getResources().getColor(R.color.PeaGreen));
				holder.Popem.setText("管理员");
			}else if ("2".equals(data.get(position).get("Popem"))) {
				holder.Popem.setTextColor(getResources().getColor(R.color.PeaGreen));
				holder.Popem.setText("创建人");
			}
			
			holder.HeaderUrl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in=new Intent(SetPeople.this,DialogActivity.class);
						in.putExtra("type", "1");
						// Passes the raw HeaderUrl, without the @2x suffix used for the thumbnail.
						in.putExtra("url", (String) data.get(position).get("HeaderUrl"));
						startActivity(in);
						
					}
				});
			
			return convertView;
			}
		}

	/**
	 * Builds the bottom action sheet. Which actions appear depends on the Popem of the selected
	 * member, read from the "people" preferences, with "6" when it is absent, which shows every
	 * action with its default label.
	 */
	public class SetDlog extends PopupWindow {

		private TextView setguanli,setshenfen,del,title;
		private TextView goneTv;   //消失的textview
		private View mMenuView,xian,xians;

		@SuppressWarnings("deprecation")
		public SetDlog(Activity context, OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_setpeoplet_log, null);
			setguanli = (TextView) mMenuView.findViewById(R.id.setguanli);
			setshenfen = (TextView) mMenuView.findViewById(R.id.setshenfen);
			del = (TextView) mMenuView.findViewById(R.id.Del);
			title = (TextView) mMenuView.findViewById(R.id.title);
			xian = mMenuView.findViewById(R.id.xian);
			xians = mMenuView.findViewById(R.id.xians);
			goneTv=(TextView)mMenuView.findViewById(R.id.gone);
			
			String quanxian = sppeople.getString("Popem", "6");		
			// For the creator only the identity action and the close text remain, under a changed
			// title.
			if ("2".equals(quanxian)) {
				title.setText("修改班级身份");
				setguanli.setVisibility(View.GONE);
				xian.setVisibility(View.GONE);
				del.setVisibility(View.GONE);
				xians.setVisibility(View.GONE);
			}else if ("1".equals(quanxian)) {
				// For an admin the toggle is relabelled to cancel admin; the request side in
				// itemsOnClick sends popem=0 for this case.
				setguanli.setText("取消管理员");
			}
			
			
			goneTv.setOnClickListener(itemsOnClick);
			setguanli.setOnClickListener(itemsOnClick);
			setshenfen.setOnClickListener(itemsOnClick);
			del.setOnClickListener(itemsOnClick);

			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(null);
		}

	}
	/**
	 * Stored as each row's tag, so getView looks up child views once per inflated row.
	 */
	static class ViewHolder{
		public TextView CardName,Popem,txt_name;// 姓名
		public ImageView HeaderUrl; // 头像
		public Button button;
		View lin;
	}

}
