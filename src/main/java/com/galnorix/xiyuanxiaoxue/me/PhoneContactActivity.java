/*
 * Lets the user pick phone numbers from the device address book and post them as a class
 * invitation request. onCreate builds the views, reads contacts into mContactList sorted and
 * grouped by the first pinyin letter, then copies them into mFilterList, which the adapter
 * displays. Row check boxes add or remove numbers in checkPhone. The button joins those numbers,
 * compresses and Base64-encodes them, and posts them with the stored token and class ID. A Result
 * of 0 opens AddYes and closes this screen; the floating letter overlay added in initView is
 * removed in onDestroy.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.bean.Contact;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;
import com.galnorix.xiyuanxiaoxue.utils.PhoneUtils;
import com.galnorix.xiyuanxiaoxue.utils.PingYinUtil;
import com.galnorix.xiyuanxiaoxue.utils.ProgressDialog;
import com.galnorix.xiyuanxiaoxue.utils.T;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoneContactActivity extends Activity {

	private ListView lv_qunfriend;
	private Button btn_chosefriend;
	/**
	 * Every contact row read by getPhoneContacts, in the provider's sort order, with its catalog
	 * letter already adjusted.
	 */
	private final ArrayList<Contact> mContactList = new ArrayList<Contact>();
	/**
	 * Numbers currently ticked; only the row check box listeners change it, and the send button
	 * reads it.
	 */
	private final ArrayList<String> checkPhone = new ArrayList<String>();
	/**
	 * The very instance handed to ContactAdapter, so filling it after initView still reaches the
	 * adapter.
	 */
	private final ArrayList<Contact> mFilterList = new ArrayList<Contact>();
	
	private ContactAdapter contactAdapter;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private SideBar sideBar;
	private String qunid;
	private int mAction;
	
   private ProgressDialog xnwDialog;

	

	/**
	 * Column order here must match the *_INDEX constants below; column 2 is fetched but not read.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/** 联系人的ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Request code that onActivityResult matches to decide whether to close.
	 */
	private static final int INVITE_QUN = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		AppManager.getAppManager().addActivity(this);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		xnwDialog = new ProgressDialog(this, "");
		
		// initView binds the adapter to the still-empty mFilterList; the list is filled before the
		// first layout pass, so rows show without a notify call.
		initView();

		qunid = getIntent().getStringExtra("qunid");
		getPhoneContacts();
		mFilterList.addAll(mContactList);
		System.out.println("_____"+mFilterList);

	}

	@SuppressLint("DefaultLocale") private void initView() {
		btn_chosefriend = (Button) findViewById(R.id.btn_chosefriend);
		lv_qunfriend = (ListView) findViewById(R.id.lv_qunfriend);
		sideBar = (SideBar) findViewById(R.id.sideBar);

		// The list height is only known after layout, so the side bar setup is deferred with post.
		sideBar.post(new Runnable() {

			@Override
			public void run() {
				int height = lv_qunfriend.getHeight();
				sideBar.setListView(lv_qunfriend, height / 28);
			}
		});

		

		contactAdapter = new ContactAdapter(this, mFilterList);
		lv_qunfriend.setAdapter(contactAdapter);

		// Toggling the row's check box fires its listener, which updates checkPhone; the Contact's
		// own checked flag is kept in step but getView reads checkPhone instead.
		lv_qunfriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = lv_qunfriend.getItemAtPosition(position);
				if (obj != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					Contact content = (Contact) obj;
					if (content.isChecked()) {
						holder.cb.setChecked(false);
						content.setChecked(false);
					} else {
						holder.cb.setChecked(true);
						content.setChecked(true);
					}
				}

			}
		});

		// The letter overlay is added straight to the window manager, not focusable or touchable,
		// so touches pass through to the list; SideBar writes the current letter into it.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.qun_friend_dialog, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		sideBar.setTextView(mDialogText);
		mDialogText.setVisibility(View.INVISIBLE);

		btn_chosefriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing token gives null and a missing class ID gives 0.
				SharedPreferences spuser = getSharedPreferences("user",
						MODE_PRIVATE);
				String token = spuser.getString("Token", null);
				int classid = spuser.getInt("ClassID", 0);

				// Builds a comma list with a trailing comma, e.g. checked "111" and "222" give
				// "111,222,".
				StringBuffer phone = new StringBuffer();
				for (int i = 0; i < checkPhone.size(); i++) {
					phone = phone.append(checkPhone.get(i) + ",");
					System.out.println("**********" + phone);
				}
				if (!T.valid(checkPhone)) {
					TipsToast.showTips(PhoneContactActivity.this,
							R.drawable.icon_popup_sad, "没有选择成员");
				} else {
					
					// Removes every space and every "+86", so "+86 111 2222," becomes "1112222,";
					// the result is compressed by MessageGZIP and Base64-encoded (DEFAULT wraps
					// long output with line breaks).
					String phones = phone.toString().replaceAll(" ", "").replace("+86", "");
					String jiamiphone=new String(Base64.encode(MessageGZIP.compressToByte(phones) , Base64.DEFAULT));
					
					String url = "Personal/ClassUserInviteV3.ashx?";
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("classID", classid);
					params.put("mobiles", jiamiphone);
					System.out.println(ServiceHelper.URL(url));
					AsyncHttpClient client = new AsyncHttpClient();
					// The timeout comes from a string resource; a non-numeric value would throw
					// NumberFormatException here.
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.post(ServiceHelper.URL(url), params,new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									TipsToast.showTips(
											PhoneContactActivity.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// The body is decoded with the platform default charset; JSON
									// errors, including a missing Result key, are only printed and
									// the user sees nothing.
									String content = new String(responseBody);
									try {
										JSONObject json = new JSONObject(content);
										int Result = json.getInt("Result");
										// Result 0 means success; any other value shows the
										// server's Message text.
										if (Result == 0) {
											
											startActivity(new Intent(PhoneContactActivity.this,AddYes.class));
											 finish();
											} else {
											TipsToast.showTips(PhoneContactActivity.this,R.drawable.icon_popup_sad,json.getString("Message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

				}

			}
		});
	}

	/**
	 * Produces one Contact per phone row, so a person with two numbers appears twice.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null,Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		if (phoneCursor != null) {
			mContactList.clear();
			char last = ' ';
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Each number goes through PhoneUtils.mobileIt; rows where that yields null or
				// empty are dropped.
				phoneNumber = PhoneUtils.mobileIt(phoneNumber);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				Contact contact = new Contact();
				contact.number = phoneNumber;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				contact.name = contactName;

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				contact.id = contactid;

				// A blank name becomes a single space so the pinyin lookup and catalog steps still
				// get a string.
				if (!T.valid(contact.name)) {
					contact.name = " ";
				}
				contact.pinyin = PingYinUtil.getPingYin(contact.name);
				if (!T.valid(contact.pinyin)) {
					contact.pinyin = " ";
				}

				contact.catalog = "#";
				if (T.valid(contact.pinyin)) {
					// The catalog is the first pinyin character upper-cased in Locale.US, so
					// letters compare as plain ASCII.
					contact.catalog = contact.pinyin.substring(0, 1)
							.toUpperCase(Locale.US);
				}

				// The provider order can disagree with pinyin initials; this keeps catalog letters
				// non-decreasing down the list. If the new letter is smaller and the name has a
				// single reading, earlier rows with larger letters are relabelled, e.g. A, C, C
				// then B turns both Cs into B. If the name has several readings, this row takes
				// the previous letter instead, so A, C then B labels it C.
				char first = contact.catalog.charAt(0);
				if (first < last) {
					if (mContactList.size() > 0) {
						if (!PingYinUtil.isMultiPinYin(contact.name)) {
							for (int i = mContactList.size() - 1; i >= 0; i--) {
								Contact ct = mContactList.get(i);
								char c = ct.catalog.charAt(0);
								if (c > first) {
									ct.catalog = first + "";
								} else {
									break;
								}
							}
						} else {
							first = last;
							contact.catalog = first + "";
						}
					}
				}
				// The next row is compared against the adjusted letter, not the raw one.
				last = first;

				mContactList.add(contact);
			}
			phoneCursor.close();
			
				}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INVITE_QUN:
				// Closes only when the returned result carries invite_qun_flag equal to 1.
				if (data.getIntExtra("invite_qun_flag", 0) == 1) {
					
					finish();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the overlay added in initView; leaving it attached would leak the window.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Cached row views stored as the row's tag; onItemClick reads the same holder back.
	 */
	private static class ViewHolder {
		TextView fienditem_catalog;
		TextView friend_nick;
		TextView friend_phonenumber;
		CheckBox cb;
	}

	/**
	 * 好友的适配器
	 */
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext;
		/**
		 * Shadows the outer field but holds the same list instance passed in from initView.
		 */
		private ArrayList<Contact> mFilterList;

		public ContactAdapter(Context context, ArrayList<Contact> filterList) {
			mContext = context;
			mFilterList = filterList;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			// Returns 0 both for a null list and an empty one.
			return (mFilterList != null && mFilterList.size() > 0) ? mFilterList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null, which onItemClick checks for.
			return (position >= 0 && position < mFilterList.size()) ? mFilterList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids carry no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.select_contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.fienditem_catalog = (TextView) convertView
						.findViewById(R.id.frienditem_catalog);
				viewHolder.friend_nick = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.friend_phonenumber = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Contact contact = (Contact) getItem(position);
			String contactname = contact.name;
			char catalog = contact.catalog.charAt(0);
			boolean showCatalog = false;
			// A header shows on the first row and wherever the letter changes from the row above,
			// e.g. B, B, C shows headers on the first B and on C; letters outside '#' to 'Z' never
			// get one.
			if (catalog >= '#' && catalog <= 'Z') {
				if (position == 0) {
					showCatalog = true;
				} else {
					Contact nextContact = (Contact) getItem(position - 1);
					char lastCatalog = nextContact.catalog.charAt(0);
					if (catalog != lastCatalog) {
						showCatalog = true;
					}
				}
			}

			if (showCatalog) {
				viewHolder.fienditem_catalog.setVisibility(View.VISIBLE);
				viewHolder.fienditem_catalog.setText(catalog + "");
			} else {
				viewHolder.fienditem_catalog.setVisibility(View.GONE);
			}
			viewHolder.friend_nick.setText(contactname);
			viewHolder.friend_phonenumber.setText(contact.number);

			final String phoneNumber = contact.number;
			// The listener is cleared before setChecked so binding a recycled row to another
			// contact does not add or remove numbers in checkPhone.
			viewHolder.cb.setOnCheckedChangeListener(null);
			boolean isChecked = checkPhone.contains(phoneNumber);
			viewHolder.cb.setChecked(isChecked);

			viewHolder.cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The closure holds this row's number, so a recycled view never
							// updates the previous contact's entry.
							if (isChecked) {
								checkPhone.add(phoneNumber);
							} else {
								checkPhone.remove(phoneNumber);
							}
						}
					});
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan returning the first row whose letter is at or past the section code,
			// e.g. section 'D' over A, B, E gives 2; -1 if none.
			for (int i = 0; i < getCount(); i++) {
				Contact contact = (Contact) getItem(i);
				char catalog = contact.catalog.charAt(0);
				if (catalog >= section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns a fixed 0 for every position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// No section array is supplied.
			return null;
		}
	}

	/**
	 * Its View parameter lets it serve as a click handler; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}
	
	@Override
	   protected void onResume() {
		
		 super.onResume();
		 // Page and session tracking is paired with the matching end calls in onPause.
		 MobclickAgent.onPageStart("PhoneContactActivity");
		 MobclickAgent.onResume(this);
	}

	@Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("PhoneContactActivity");
	    MobclickAgent.onPause(this);
	 }
}
