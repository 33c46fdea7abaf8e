/*
 * Lets the user tick class members as message receivers and hands the ticked set back to the
 * activity that started it. onCreate runs initview first, which reads the token and class id from
 * preferences and any earlier selection from the RECEIVER_SELECTED extra. Then listData posts to
 * the class-members endpoint and fills mFilterList, which the adapter shows. Row taps flip a
 * Receiver's checked flag and add it to or remove it from receiverSelected, and the confirm button
 * returns that list as the result. initview must run before listData, because the request needs
 * token and classid and the reply needs the adapter.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.bean.Receiver;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.utils.T;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChooseActivity extends Activity implements View.OnClickListener
{
	private ReceiverAdapter receiverAdapter;
	private ListView list;
	private TextView classnum, title;
	
	private final ArrayList<String> checkNick = new ArrayList<String>();
	/**
	 * Every member parsed from the reply, in reply order; its contents are copied into mFilterList
	 * only after the whole array parses.
	 */
	private final ArrayList<Receiver> receiverList = new ArrayList<Receiver>();
	/**
	 * Backing list of the adapter, which holds this same instance, so filling it and calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private final ArrayList<Receiver> mFilterList = new ArrayList<Receiver>();
	/**
	 * Static, so entries added by one instance stay for later instances of this activity in the
	 * same process; filled from the comma-separated checkList extra.
	 */
	private static ArrayList<String> checkList = new ArrayList<String>();
	
	/**
	 * Scratch values, overwritten for each member while the reply is parsed.
	 */
	private String nickName;
	private int userID;
	private String userIDn;
	
	private Button yes;
	
	SharedPreferences sp;
	String classid, token;
	
	/**
	 * Current selection returned to the caller; after initview it holds the incoming extra or a
	 * new empty list.
	 */
	private ArrayList<Receiver> receiverSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classxinx);
		initview();
		listData();
		Log.i("luas", "onCreate is run");
	}

	private void initview()
	{
		AppManager.getAppManager().addActivity(this);
		sp = getSharedPreferences("user", MODE_PRIVATE);
		token = sp.getString("Token", "0");
		
		String checkStr = this.getIntent().getStringExtra("checkList");
		receiverSelected = (ArrayList<Receiver>)this.getIntent().getSerializableExtra("RECEIVER_SELECTED");
		// A missing or invalid extra is replaced by an empty list, so the later add, remove and
		// contains calls have a list to work on.
		if (!T.valid(receiverSelected))
		{
			receiverSelected = new ArrayList<Receiver>();
		}
		for(Receiver receiver : receiverSelected)
		{
			System.out.println(receiver);
			Log.i("luas", receiver.nickName);
			Log.i("luas", receiver.userIDn);
			Log.i("luas", String.valueOf(receiver.isChecked()));
		}
		if (checkStr!=null)
		{
			// For example "12,34" adds "12" and "34"; an empty string still adds one empty entry,
			// since split returns a single element for it.
			String[] CheckItem = checkStr.split(",");
			for (int i = 0; i < CheckItem.length; i++)
			{
				checkList.add(CheckItem[i]);
			}
		}
		
		SharedPreferences spnc;
		spnc = getSharedPreferences("newclass", MODE_PRIVATE);
		// The class whose members are listed; "0" when none was stored.
		classid = spnc.getString("ClassID", "0");
		
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.choose_Receiver);
		classnum = (TextView)findViewById(R.id.classnum);
		classnum.setVisibility(View.GONE);
		list = (ListView)findViewById(R.id.lvclassxinx);
		list.setBackgroundColor(Color.rgb(235, 235, 235));
		yes = (Button)findViewById(R.id.yes);
		yes.setVisibility(View.VISIBLE);
		yes.setOnClickListener(this);
		
		receiverAdapter = new ReceiverAdapter(ChooseActivity.this, mFilterList);
		list.setAdapter(receiverAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3)
			{
				Object obj = list.getItemAtPosition(arg2);
				Receiver content = (Receiver)obj;
				if(null != obj)
				{
					// The tag is the ViewHolder set in getView, so the visible checkbox is flipped
					// directly instead of rebinding the row.
					ViewHolder holder = (ViewHolder)view.getTag();
					// Model, row and receiverSelected are updated together so the returned list
					// matches what is ticked on screen.
					if(content.isChecked())
					{
						content.setChecked(false);
						holder.cb.setChecked(false);
						receiverSelected.remove(content);
					}
					else
					{
						content.setChecked(true);
						holder.cb.setChecked(true);
						receiverSelected.add(content);
					}
				}
			}
		});
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.yes:
				Intent intent = new Intent(ChooseActivity.this, SaveMessageActivity.class);
				// The caller reads the list from the result extras under RECEIVER_SELECTED.
				intent.putExtra("RECEIVER_SELECTED", receiverSelected);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}
	
	/**
	 * Posts the token and class id and fills the list from the "List" array of the reply; a failed
	 * request leaves the list empty and shows a tip.
	 */
	private void listData()
	{
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("classID", classid);
		final String url = "Notify/ClassDetailUsers.ashx?";
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource parsed as an int, so the resource must hold
		// digits only or valueOf throws.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content = new String(arg2);
						JSONArray json;
						try {
							// Each element needs an int UserID and a string CardName; a missing
							// key throws JSONException, and members parsed before it stay in
							// receiverList but never reach mFilterList, so the screen stays empty.
							json = new JSONObject(content).getJSONArray("List");
							System.out.println("列表返回" + content);
							for (int i = 0; i < json.length(); i++) {
								userID = json.getJSONObject(i).getInt("UserID");
								userIDn = String.valueOf(userID);
								System.out.println("_________userID"+userIDn);
								nickName = json.getJSONObject(i).getString(
										"CardName");
								System.out.println("nickName_____"+nickName);
								Receiver receiver = new Receiver();
								receiver.userIDn = userIDn;
								receiver.nickName = nickName;
								// Members already in the incoming selection start ticked, so
								// reopening this screen shows the earlier choice.
								if(null != receiverSelected && receiverSelected.contains(receiver))
								{
									receiver.setChecked(true);
								}
								receiverList.add(receiver);
								System.out.println("*****************receiverList"+String.valueOf(receiverList));
							}
							mFilterList.addAll(receiverList);
							receiverAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							TipsToast.showTips(ChooseActivity.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(ChooseActivity.this, R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}

				});
	}
	
	/**
	 * Closes without calling setResult, so a caller that started this for a result gets
	 * RESULT_CANCELED.
	 */
	public void findpw_click(View v)
	{
		finish();
	}
	
	/**
	 * Binds each Receiver to a row showing its nickname and a checkbox reflecting its checked
	 * flag.
	 */
	private class ReceiverAdapter extends BaseAdapter
	{
		private ArrayList<Receiver> mFilterList;
		private Context mContext;
		
		public ReceiverAdapter(Context c, ArrayList<Receiver> filterList)
		{
			mContext = c;
			mFilterList = filterList;
		}
		
		@Override
		public int getCount()
		{
			return (null != mFilterList && mFilterList.size() > 0) ? mFilterList.size() : 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			return (position >= 0 && position < mFilterList.size()) ? mFilterList.get(position) : null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; rows are looked up by position, not by id.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Inflates a row only when there is none to recycle, keeping its views in a ViewHolder
			// tag so reused rows skip findViewById.
			if(null == convertView)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_receiver, null);
				viewHolder.nick = (TextView)convertView.findViewById(R.id.tv_phone);
				viewHolder.cb = (CheckBox)convertView.findViewById(R.id.cb);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Receiver receiver = (Receiver)getItem(position);
			String nick = receiver.nickName;
			String userIDn = receiver.userIDn;
			
			viewHolder.nick.setText(nick);
			// Set on every bind, so a recycled row never keeps the tick of the member it showed
			// before.
			viewHolder.cb.setChecked(receiver.isChecked());

			return convertView;
		}
	}
	
	static class ViewHolder
	{
		public TextView nick;
		public CheckBox cb;
	}
	
	@Override
	protected void onDestroy()
	{
		Log.i("luas", "onDestroy is run");
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the calls in onPause so the analytics library can time this screen.
		MobclickAgent.onPageStart("ChooseActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ChooseActivity");
		MobclickAgent.onPause(this);
	}
}
