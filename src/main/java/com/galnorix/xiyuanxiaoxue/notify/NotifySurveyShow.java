/*
 * Loads a class-notice survey from the server, shows its questions one at a time, collects the
 * answers and posts them back. getData fetches the questions for articleID with the stored token
 * and fills tidata; addnum then builds the numbered strip along the top and SetData shows the
 * first question. The next and previous buttons drive the flow: nextQues checks the answer and
 * stores a QuestionRes at the current position, next and lastQues move dangqian and restyle the
 * strip, and SetData switches between the text box and the option list drawn by MyAdapter. Option
 * choices land in singleList or numList; inquireAnswer turns every stored answer into a
 * question<ID> parameter.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.bean.QuestionRes;
import com.galnorix.xiyuanxiaoxue.bean.TiData;
import com.galnorix.xiyuanxiaoxue.bean.XxData;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NotifySurveyShow
 * @Description: 问卷调查展示
 */
public class NotifySurveyShow extends Activity implements View.OnClickListener {
	/**
	 * bt_xia doubles as the submit button: its label and background change once the last question
	 * is reached. bt_shang stays hidden while the first question is shown.
	 */
	Button bt_xia;
	Button bt_shang;
	EditText editText1;
	String token;
	SharedPreferences spuser;
	private String articleID;
	TextView txt_biaoti;

	/**
	 * dangqian is a 1-based position into tidata; the strip marker for it is map key dangqian - 1.
	 * num comes from the server's Count and sets both the strip length and when bt_xia becomes
	 * submit.
	 */
	int dangqian;
	int num;
	/**
	 * Strip markers keyed 0..num-1; the divider views between them are not stored here.
	 */
	HashMap<Integer, TextView> map;
	/**
	 * tidata holds every question; data holds the options of the question on screen and is what
	 * MyAdapter and the item listener read.
	 */
	List<TiData> tidata;
	List<XxData> data;
	MyAdapter adapter;
	ListView lv;

	LinearLayout top_layout;
	private String quesID;
	private List<String> listNum;
	private List<String> listSingle;

	/**
	 * ID of the question on screen, set by SetData and copied into each QuestionRes.
	 */
	private String questionID;

	private String content;

	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_survey_show);
		// 获取token票据值
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		// 获取articleID
		int article = getIntent().getIntExtra("ArticleID", 0);
		articleID = article + "";
		iniview();
	}

	/**
	 * One answer per question, at the question's position: nextQues stores it on every tap of the
	 * next/submit button, and inquireAnswer sends them all in order.
	 */
	List<QuestionRes> quesList = new ArrayList<QuestionRes>();

	@SuppressLint("UseSparseArrays")
	private void iniview() {
		// 顶部数字
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		bt_xia = (Button) findViewById(R.id.bt_xia);
		bt_shang = (Button) findViewById(R.id.bt_shang);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		bt_xia.setOnClickListener(this);
		bt_shang.setOnClickListener(this);
		editText1 = (EditText) findViewById(R.id.editText1);
		txt_biaoti = (TextView) findViewById(R.id.txt_biaoti);
		map = new HashMap<Integer, TextView>();
		lv = (ListView) findViewById(R.id.listView1);
		tidata = new ArrayList<TiData>();
		data = new ArrayList<XxData>();
		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		adapter = new MyAdapter(NotifySurveyShow.this);
		// Hidden until next() first moves past question 1.
		bt_shang.setVisibility(Button.INVISIBLE);
		dangqian = 1;

		// The request is asynchronous; the strip and first question are built in its callback.
		getData();
	}

	/**
	 * @Title: getData
	 * @Description: 链接网络获取arrayList
	 * @return: void
	 */
	private void getData() {
		String url = "Notify/ClassNotifyInquire.ashx?token=" + token
				+ "&articleID=" + articleID;

		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout resource must parse as an int, or this throws before any request is sent.
		int time = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(time);

		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				Log.d("DIAOCHA", str);
				try {
					JSONObject object = new JSONObject(str);
					// Only Passed == 0 shows the survey; any other value hides the content and
					// closes the screen.
					int passed = object.getInt("Passed");
					// Count, not the length of Questions, decides how many markers are drawn and
					// when the button turns into submit.
					num = object.getInt("Count");
					if (passed == 0) {
						JSONArray array = object.getJSONArray("Questions");
						for (int i = 0; i < array.length(); i++) {
							TiData t = new TiData();
							t.setType(array.getJSONObject(i).getString("Type"));
							t.setName(array.getJSONObject(i).getString("Name"));
							t.setQuestionID(array.getJSONObject(i).getInt(
									"QuestionID")
									+ "");
							JSONArray items = array.getJSONObject(i)
									.getJSONArray("Items");
							List<XxData> datass = new ArrayList<XxData>();
							// A question with no items still gets one placeholder option with text
							// "null" and no item ID.
							if (items.length() != 0) {
								for (int j = 0; j < items.length(); j++) {
									XxData d = new XxData();
									d.setText(items.getJSONObject(j).getString(
											"Text"));
									d.setItemID(items.getJSONObject(j).getInt(
											"ItemID")
											+ "");
									// Each option carries its question's Type so the adapter and
									// click listener can choose radio or checkbox per row.
									d.setType(t.Type);
									datass.add(d);
								}
							} else {
								XxData d = new XxData();
								d.setText("null");
								datass.add(d);
							}

							t.setDatas(datass);

							tidata.add(t);
						}
						if (tidata.size() == 0) {
							TipsToast.showTips(NotifySurveyShow.this,
									R.drawable.icon_popup_sad, "问卷数据异常");
							AppManager.getAppManager().finishActivity(
									NotifySurveyShow.this);
						} else {
							addnum(num);
							SetData(dangqian);
						}

					} else {
						top_layout.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
						TipsToast.showTips(NotifySurveyShow.this,
								R.drawable.icon_popup_sad, "你已参与过此问卷调差");
						AppManager
								.getAppManager().finishActivity(
										NotifySurveyShow.this);
					}
				} catch (JSONException e) {
					// On malformed JSON only a tip is shown; the activity stays open.
					e.printStackTrace();
					TipsToast.showTips(NotifySurveyShow.this,
							R.drawable.icon_popup_sad, "问卷数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				TipsToast.showTips(NotifySurveyShow.this,
						R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
		});
	}

	/**
	 * Shows the question at 1-based position dangqian: type 3 uses the text box, every other type
	 * the option list.
	 */
	private void SetData(int dangqian) {
		txt_biaoti.setText(tidata.get(dangqian - 1).Name);
		questionID = tidata.get(dangqian - 1).QuestionID;
		if (Integer.parseInt(tidata.get(dangqian - 1).Type) == 3) {
			// 如果问题类型等于3，是文本
			editText1.setText("");
			editText1.setVisibility(EditText.VISIBLE);
			lv.setVisibility(ListView.GONE);
			bt_xia.setVisibility(Button.VISIBLE);
		} else {
			// 如果类型不是文本，显示listView，编辑框设为隐藏
			editText1.setVisibility(EditText.GONE);
			lv.setVisibility(ListView.VISIBLE);
			data = tidata.get(dangqian - 1).datas;
			// Fresh lists for each option question, so the adapter starts with nothing selected;
			// these are the lists nextQues later stores.
			singleList = new ArrayList<String>();
			numList = new ArrayList<String>();
			// Setting the adapter again makes the list redraw from the new data.
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					int s = Integer.parseInt(data.get(position).Type);
					Object object = lv.getItemAtPosition(position);
					// The holder comes from the tag getView put on the row.
					ViewHolder holder = (ViewHolder) v.getTag();
					XxData data = (XxData) object;
					if (object != null) {
						// Single choice only records the row and redraws; getView then puts that
						// row's item ID in singleList as its only entry.
						if ((s == 1)) {
							danxuan = position;
							adapter.notifyDataSetChanged();
						}else{
							// Multiple choice flips the checkbox, whose listener adds or removes
							// the item ID in numList; the XxData flag is toggled alongside.
							if (data.isChecked()) {
								holder.box_xuanxiang.setChecked(false);
								data.setChecked(false);
							} else {
								holder.box_xuanxiang.setChecked(true);
								data.setChecked(true);
							}
						}
					}
				}

			});

		}
	}

	// 在最顶部添加数字
	private void addnum(int s) {
		// Marker size scales with screen width. For 1080 px: nums = 67, markers 72x72, dividers
		// 47x62, text size 15; for 400 px nums = 25, so text size is 10.
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int nums = width / 16;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nums + 5, nums + 5);
		for (int i = 0; i < s; i++) {
			// The first marker gets the bj background; each later one is preceded by an hh divider
			// and starts with bjs.
			if (i == 0) {
				TextView tv = new TextView(NotifySurveyShow.this);
				if (nums <= 25) {
					tv.setTextSize(10);
				} else {
					tv.setTextSize(15);
				}

				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.White));
				tv.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bj));
				top_layout.addView(tv, lp);
				map.put(i, tv);
			} else {
				TextView g = new TextView(NotifySurveyShow.this);
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(nums - 20, nums - 5);
				g.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hh));
				top_layout.addView(g, lps);

				TextView tv = new TextView(NotifySurveyShow.this);
				if (nums <= 25) {
					tv.setTextSize(10);
				} else {
					tv.setTextSize(15);
				}
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.White));
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bjs));
				top_layout.addView(tv, lp);
				map.put(i, tv);
			}
		}
		// Only marker 0 gets a number now; the others stay blank until reached. With a single
		// question the button starts as submit.
		if (num > 1) {
			dangqian = 1;
			TextView tv = map.get(0);
			tv.setText(dangqian + "");
			bt_xia.setText("下一题");
			bt_xia.setBackgroundResource(R.drawable.gray_button_bg);
		} else {
			dangqian = 1;
			TextView tv = map.get(0);
			tv.setText("1");
			bt_xia.setText("提交");
			bt_xia.setBackgroundResource(R.drawable.green_button_bg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity(NotifySurveyShow.this);
			break;
		case R.id.bt_shang:
			lastQues();
			break;
		case R.id.bt_xia:
			nextQues();
			break;
		default:
			break;
		}

	}

	/**
	 * bt_shang is hidden on question 1, so dangqian is at least 2 here. The current marker is
	 * blanked and the previous one regains its number and bj background.
	 */
	private void lastQues() {

		TextView tv = map.get(dangqian - 1);
		tv.setText("");
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bjs));
		TextView tvs = map.get(dangqian - 2);
		tvs.setBackgroundDrawable(getResources().getDrawable(R.drawable.bj));
		tvs.setText((dangqian - 1) + "");
		dangqian = dangqian - 1;
		// After stepping back, the answer for the question returned to is reset: text is emptied
		// and its stored selections are cleared. quesList already has an entry there because
		// nextQues stored one before next() ran.
		if (Integer.parseInt(tidata.get(dangqian - 1).Type) == 3) {
			editText1.setText("");
		} else if (Integer.parseInt(tidata.get(dangqian - 1).Type) == 2) {
			QuestionRes ques = quesList.get(dangqian - 1);
			ques.getNum().clear();
		} else if (Integer.parseInt(tidata.get(dangqian - 1).Type) == 1) {
			QuestionRes ques = quesList.get(dangqian - 1);
			ques.getSinglenum().clear();
		}
		// Leaving the last question restores the next-question label and gray background.
		if (num == dangqian + 1) {
			bt_xia.setText("下一题");
			bt_xia.setBackgroundResource(R.drawable.gray_button_bg);
		}
		if (dangqian == 1) {
			bt_shang.setVisibility(Button.INVISIBLE);
		}
		// -1 means no row is selected, so no radio button is drawn checked.
		danxuan = -1;
		SetData(dangqian);

	}

	/**
	 * numList holds multiple-choice item IDs, singleList at most one single-choice ID, and danxuan
	 * the selected row position or -1.
	 */
	List<String> numList;
	List<String> singleList;
	int danxuan =-1;
	/**
	 * Records the current answer, then either moves on or submits. The QuestionRes is stored before
	 * validation; a later tap on the same question (after a refused tap or 上一题) replaces it.
	 */
	private void nextQues() {
		Log.d("xx", "4");
		QuestionRes questionRes = new QuestionRes();
		int type = Integer.parseInt(tidata.get(dangqian - 1).Type);
		questionRes.setNum(numList);
		questionRes.setSinglenum(singleList);
		questionRes.setType(type);
		questionRes.setQuestionID(questionID);
		// Example: on question 3 with two stored answers, size 2 < 3, so the new one is appended
		// at index 2; back on question 2 with size 3, index 1 is replaced.
		if (quesList.size() >= dangqian) {
			quesList.set(dangqian - 1, questionRes);
		} else {
			quesList.add(questionRes);
		}
		// Both branches apply the same checks; they differ only in calling next() or
		// inquireAnswer(). A type other than 1, 2 or 3 does nothing.
		if (dangqian < num) // 不是最后一页
		{
			if (type == 3) {
				String neirong = editText1.getText().toString();
				// The text is set on the instance already placed in quesList, so the stored answer
				// carries it.
				questionRes.setQuesContent(neirong);
				if (neirong.equals("")) {
					TipsToast.showTips(this, R.drawable.icon_popup_sad, "内容不能为空");
				} else {
					next();
				}
			} else if (type == 1) {
				Log.d("xx", "5");
				if (singleList.size() == 0) {
					Log.d("xx", "6");
					Log.d("numList", "singleList0000" + singleList);
					TipsToast.showTips(this, R.drawable.icon_popup_sad,
							"请选择问题答案");
				} else {
					Log.d("xx", "7");
					Log.d("numList", "singleList:::::" + singleList);
					next();
				}
			} else if (type == 2) {
				if (numList.size() == 0) {
					TipsToast.showTips(this, R.drawable.icon_popup_sad,
							"请选择问题答案");
				} else {
					next();
				}
			}
		} else {
			if (type == 3) {
				String neirong = editText1.getText().toString();
				questionRes.setQuesContent(neirong);
				if (neirong.equals("")) {
					TipsToast.showTips(this, R.drawable.icon_popup_sad, "内容不能为空");
				} else {
					inquireAnswer();
				}
			} else if (type == 1) {
				if (singleList.size() == 0) {
					TipsToast.showTips(this, R.drawable.icon_popup_sad,
							"请选择问题答案");
				} else {
					inquireAnswer();
				}
			} else if (type == 2) {
				if (numList.size() == 0) {
					TipsToast.showTips(this, R.drawable.icon_popup_sad,
							"请选择问题答案");
				} else {
					inquireAnswer();
				}
			}
		}
	}

	/**
	 * The marker for the next question gets its number and bj; the finished one switches to bjg
	 * with its number removed.
	 */
	private void next() {
		Log.d("xx", "8");
		Log.d("numList", "singleListnext" + singleList);
		TextView tv = map.get(dangqian);
		tv.setText((dangqian + 1) + "");
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bj));
		TextView tvs = map.get(dangqian - 1);
		tvs.setBackgroundDrawable(getResources().getDrawable(R.drawable.bjg));
		tvs.setText("");
		dangqian = dangqian + 1;
		bt_shang.setVisibility(Button.VISIBLE);
		// Reaching the last question turns the button into submit.
		if (num == dangqian) {
			bt_xia.setText("提交");
			bt_xia.setBackgroundResource(R.drawable.green_button_bg);
		}
		danxuan = -1;
		SetData(dangqian);
	}

	/**
	 * @Title: inquireAnswer
	 * @Description: 提交答案
	 * @return: void
	 */
	private void inquireAnswer() {
		// Token and articleID are sent as POST parameters alongside the answers.
		String Url = "Notify/ClassInquireAnswerV2.ashx?";
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		requestParams.put("articleID", articleID);
		// Each stored answer becomes one parameter named "question" plus its question ID.
		for (int i = 0; i < quesList.size(); i++) {
			QuestionRes qu = quesList.get(i);
			quesID = qu.getQuestionID();
			listNum = qu.getNum();
			content = qu.getQuesContent();
			listSingle = qu.getSinglenum();
			int questiontype = qu.getType();
			if (questiontype == 1) {
				// 单选
				String single = listSingle.toString();
				String singleList = single.substring(1,
						single.lastIndexOf("]")).replaceAll(" ", "");
				requestParams.put("question" + quesID, singleList);
			} else if (questiontype == 2) {
				// 多选
				String doubleL = listNum.toString();
				String doubleList = doubleL.substring(1,
						doubleL.lastIndexOf("]")).trim().replaceAll(" ", "");
				requestParams.put("question" + quesID, doubleList);
			} else if (questiontype == 3) {
				// 文本
				requestParams.put("question" + quesID, content);
			}
		}
		Log.d("numList",
				"params:::::" + ServiceHelper.URL(Url));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		int time = Integer.valueOf(getString(R.string.short_time));
		httpClient.setTimeout(time);
		httpClient.post(ServiceHelper.URL(Url), requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject object = new JSONObject(string);
							int result = object.getInt("Result");
							String msg;
							// Result 0 shows the server message and closes the screen; any other
							// value shows the message and stays, so the user can submit again.
							if (result == 0) {
								msg = object.getString("Message");
								TipsToast.showTips(NotifySurveyShow.this,
										R.drawable.icon_popup_happy, msg);
								AppManager.getAppManager().finishActivity(
										NotifySurveyShow.this);
							} else {
								msg = object.getString("Message");
								TipsToast.showTips(NotifySurveyShow.this,
										R.drawable.icon_popup_sad, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipsToast.showTips(NotifySurveyShow.this,
									R.drawable.icon_popup_sad, "数据异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						TipsToast.showTips(NotifySurveyShow.this,
								R.drawable.icon_popup_sad, getString(R.string.web_error));
					}
				});
	}

	/**
	 * Rows come from the activity's data field, so SetData changes what is shown by swapping data
	 * and setting the adapter again.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// A null or empty option list gives no rows.
			return (data != null && data.size() > 0) ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, which the item click listener checks for.
			return (position >= 0 && position < data.size()) ? data
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse the holder stored in their tag, so every bind must set the
		 * visibility and checked state of both buttons.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.d("xx", "1");
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.survey_item, null);

				// 多选按钮
				holder.box_xuanxiang = (CheckBox) convertView
						.findViewById(R.id.box_xuanxiang);
				// 问题内容
				holder.txt_neirong = (TextView) convertView
						.findViewById(R.id.txt_neirong);
				// 单选按钮
				holder.radio_xuanxiang = (RadioButton) convertView
						.findViewById(R.id.radio_xuanxiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 对于问题类型为1的,显示单选按钮，其余显示多选按钮
			int s = Integer.parseInt(data.get(position).Type);
			if (s == 1) {
				// Drawing the row at danxuan is what records the single choice: singleList is
				// emptied and gets that row's item ID.
				if (position == NotifySurveyShow.this.danxuan) {
					Log.d("xx", "2");
					String itemID = data.get(position).itemID;
					holder.radio_xuanxiang.setChecked(true);
					singleList.clear();
					NotifySurveyShow.this.danxuan = position;
					singleList.add(itemID);
					Log.d("xx", (singleList.toString()));
				} else {
					Log.d("xx", "3");
					holder.radio_xuanxiang.setChecked(false);

				}
				// The checkbox is INVISIBLE rather than GONE, so it still takes up space in the
				// row.
				holder.radio_xuanxiang.setVisibility(RadioButton.VISIBLE);
				holder.box_xuanxiang.setVisibility(CheckBox.INVISIBLE);
			} else {
				holder.radio_xuanxiang.setVisibility(RadioButton.GONE);
				holder.box_xuanxiang.setVisibility(CheckBox.VISIBLE);
				// The old listener is removed before setChecked, so restoring a recycled row's
				// state does not fire the previous row's listener and change numList.
				holder.box_xuanxiang.setOnCheckedChangeListener(null);
				String itemID = data.get(position).itemID;
				// Check state is rebuilt from numList, not from the XxData flag.
				boolean isChecked = numList.contains(itemID);
				holder.box_xuanxiang.setChecked(isChecked);
				holder.box_xuanxiang
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// A checkbox change adds or removes this row's item ID, so numList
								// follows the ticked boxes, and a rebind ticks them again from it.
								bt_xia.setVisibility(Button.VISIBLE);
								String itemID = data.get(position).itemID;
								if (isChecked) {
									numList.add(itemID);
								} else {
									numList.remove(itemID);
									int num = numList.size();
								}
							}
						});
			}
			holder.txt_neirong.setText(data.get(position).Text);
			return convertView;
		}
	}

	/**
	 * Caches the three row views so getView need not look them up again on recycled rows.
	 */
	static class ViewHolder {
		CheckBox box_xuanxiang;
		TextView txt_neirong;
		RadioButton radio_xuanxiang;

	}

	@Override
	protected void onResume() {
		// Analytics page start and resume here pair with the page end and pause in onPause.
		super.onResume();
		MobclickAgent.onPageStart("NotifySurveyShow");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NotifySurveyShow");
		MobclickAgent.onPause(this);
	}

}
