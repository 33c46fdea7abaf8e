/*
 * Shows the class contacts for the stored token as an expandable list grouped by class, and lets a
 * tapped contact be dialled or sent a text message. onCreate builds the avatar options, then
 * getData fetches the contact rows. The asynchronous reply is decompressed, parsed and split into
 * a list of class names plus four parallel per-class lists: avatar URL, name, phone and role code.
 * SetData then builds an adapter that reads those lists by group and child position. A child tap
 * stores the phone in mMobile and opens two popups; their button handler, itemsOnClick, closes
 * both and starts the dialler or the messaging app.
 */
package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.pop.BlackPOP;
import com.galnorix.xiyuanxiaoxue.pop.SelectNumTelPOP;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassUserActivity extends Activity {
    /**
     * Group labels in reply order; index x here matches index x of imageurl, names, telnum and sf,
     * which hold that group's contacts in the same row order.
     */
    List<String> classname = new ArrayList<String>();
    ScrollView scrollView1;
    /**
     * The outer list is per group and the inner list per contact; names sets the child count, so
     * the other three inner lists must keep the same sizes for getChildView to stay in range.
     */
    List<List<String>> imageurl = new ArrayList<List<String>>();
    List<List<String>> names = new ArrayList<List<String>>();
    List<List<String>> telnum = new ArrayList<List<String>>();
    /**
     * Role code per contact as text; getChildView turns "0", "1" and "2" into the member,
     * administrator and head-teacher labels.
     */
    List<List<String>> sf = new ArrayList<List<String>>();
    SelectNumTelPOP menuWindow;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Phone of the last tapped contact; onChildClick sets it and itemsOnClick reads it later, once
     * a popup button is pressed.
     */
    private String mMobile;
    private RelativeLayout re_gone;
    private SharedPreferences spuser;

    /**
     * itemsOnClick is only handed to SelectNumTelPOP, which onChildClick creates right after bp,
     * so both popup fields are set by the time the handler runs.
     */
    BlackPOP bp;
    /**
     * Loading dialog opened by getData; the success path, the parse-error path and the failure
     * path all dismiss it.
     */
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_class_user);
        AppManager.getAppManager().addActivity(this);
        // getData reads the request token from this "user" preferences file.
        spuser = getSharedPreferences("user",
                Context.MODE_APPEND);

        this.imageLoader = ImageLoader.getInstance();
        // The header_none placeholder covers loading, empty and failed URLs; images are cached in
        // memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4
        // of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.header_none)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.header_none)
                        // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.header_none).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .displayer(new FadeInBitmapDisplayer(100)) // 淡入
                .build();
        // getData runs before initview, but it only touches scrollView1 and re_gone inside the
        // asynchronous reply handler, which runs after onCreate returns and initview has assigned
        // them.
        getData();
        initview();
    }

    /**
     * Looks up the views the reply handler needs, sets the title and hides the btn_chosefriend
     * button.
     */
    private void initview() {
        TextView title = (TextView) findViewById(R.id.title);
        Button yes = (Button) findViewById(R.id.btn_chosefriend);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        re_gone = (RelativeLayout) findViewById(R.id.re_gone);
        title.setText(R.string.class_contact);
        yes.setVisibility(View.GONE);
    }

    /**
     * Finishes through AppManager, matching the addActivity call in onCreate.
     */
    public void back(View v) {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Sends one GET for the contact rows and fills the group and child lists from the reply; the
     * lists are only ever appended to, so the method expects to run once per activity, as onCreate
     * calls it.
     */
    private void getData() {
        pd = ProgressDialog.show(ClassUserActivity.this, "提示", "加载中，请稍后……");
        // With no stored token the value falls back to "0", and the request is still sent.
        String token = spuser.getString("Token", "0");
        String url = "Personal/ClassContactV3.ashx" + "?token=" + token;
        Log.d("STRING", "url" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout comes from the short_time string resource and must parse as an integer;
        // otherwise Integer.valueOf throws here, after the dialog is shown and outside any catch.
        int webtime=Integer.valueOf(getString(R.string.short_time));
        client.setTimeout(webtime);
        client.get(ServiceHelper.URL(url),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            pd.dismiss();
                            // MessageGZIP.uncompressToString decodes the body before JSON parsing;
                            // a failure there, or a missing key in any getString below, lands in
                            // the catch, which shows the "数据异常" (data error) toast.
                            String content = MessageGZIP.uncompressToString(responseBody);
                            JSONObject json = new JSONObject(content);
                            Log.d("STRING", "_____________");
                            Log.d("STRING", content);
                            // Each element of List is one contact row carrying ClassName,
                            // HeaderUrl, CardName, Mobile and Popem.
                            JSONArray list = json.getJSONArray("List");
                            if (list.length() != 0) {
                                // First pass: a class name is added only when it differs from the
                                // previous row's, so rows are expected sorted by class. For
                                // example, rows A, A, B, B give groups A and B, while rows A, B, A
                                // would list A twice.
                                String name = "";
                                for (int i = 0; i < list.length(); i++) {
                                    if (!name.equals(list.getJSONObject(i)
                                            .getString("ClassName"))) {
                                        name = list.getJSONObject(i).getString(
                                                "ClassName");
                                        classname.add(name);
                                    }
                                }

                                // Second pass: every row is scanned for each group, so the work is
                                // groups times rows. Matching rows are copied in row order into
                                // four fresh lists, which are appended together so the parallel
                                // lists stay aligned.
                                for (int x = 0; x < classname.size(); x++) {
                                    List<String> imageurl2 = new ArrayList<String>();
                                    List<String> names2 = new ArrayList<String>();
                                    List<String> telnum2 = new ArrayList<String>();
                                    List<String> sf2 = new ArrayList<String>();
                                    for (int i = 0; i < list.length(); i++) {
                                        if (classname.get(x).equals(
                                                list.getJSONObject(i).getString(
                                                        "ClassName"))) {
                                            imageurl2.add(list.getJSONObject(i)
                                                    .getString("HeaderUrl"));
                                            names2.add(list.getJSONObject(i)
                                                    .getString("CardName"));
                                            telnum2.add(list.getJSONObject(i)
                                                    .getString("Mobile"));
                                            sf2.add(list.getJSONObject(i)
                                                    .getString("Popem"));
                                        }
                                    }
                                    imageurl.add(imageurl2);
                                    names.add(names2);
                                    telnum.add(telnum2);
                                    sf.add(sf2);
                                }
                                // The adapter is built only after all the lists are filled,
                                // because it reads them directly by index.
                                SetData();
                            } else {
                                // An empty List hides the scroll view and shows re_gone instead of
                                // setting an adapter.
                                scrollView1.setVisibility(View.GONE);
                                re_gone.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            pd.dismiss();
                            TipsToast.showTips(ClassUserActivity.this,
                                    R.drawable.icon_popup_sad, "数据异常");
                            e.printStackTrace();
                            Log.d("STRING", "js异常");
                        }
                    }

                    // Network errors and non-2xx responses end here with the web_error message;
                    // the lists stay empty and no adapter is set.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        pd.dismiss();
                        TipsToast.showTips(ClassUserActivity.this,
                                R.drawable.icon_popup_sad,
                                getString(R.string.web_error));
                    }
                });

    }

    /**
     * Wraps the lists in an anonymous adapter: a group position indexes classname, and each group
     * and child pair indexes the four inner lists.
     */
    private void SetData() {
        BaseExpandableListAdapter bela = new BaseExpandableListAdapter() {

            // Ids are plain positions, and hasStableIds returns true; nothing in this class
            // modifies the lists after SetData, so the positions keep pointing at the same rows.
            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public int getGroupCount() {
                return classname.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // The child count comes from names alone, so for the same group it must match the
                // other three inner lists.
                return names.get(groupPosition).size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return classname.get(groupPosition);
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled convertView is reused when given, so the title, count, arrow and
                // colour below are set on every call, not only after inflating.
                if (convertView == null) {
                    view = LayoutInflater.from(ClassUserActivity.this).inflate(
                            R.layout.group, null);
                }

                TextView name = (TextView) view
                        .findViewById(R.id.groupto);
                name.setText(classname.get(groupPosition));

                TextView num = (TextView) view
                        .findViewById(R.id.num);
                // The member count in brackets, for example "(3)" for a class with three contacts.
                num.setText("(" + names.get(groupPosition).size() + ")");

                ImageView image_nooff = (ImageView) view
                        .findViewById(R.id.image_nooff);
                // The expanded state picks the arrow drawable and a PeaGreen or Dark title colour.
                if (isExpanded) {
                    // 展开
                    image_nooff
                            .setBackgroundResource(R.drawable.icon_arrow_expand);
                    name.setTextColor(getResources().getColor(R.color.PeaGreen));

                } else {

                    // 关闭
                    image_nooff
                            .setBackgroundResource(R.drawable.icon_arrow_packup);
                    name.setTextColor(getResources().getColor(R.color.Dark));
                }

                return view;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return names.get(groupPosition).get(childPosition);
            }

            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                View view = convertView;
                if (convertView == null) {
                    view = LayoutInflater.from(
                            ClassUserActivity.this).inflate(
                            R.layout.classcontact_item, null);
                }
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(names.get(groupPosition).get(childPosition));

                TextView phone = (TextView) view
                        .findViewById(R.id.tx_phone);
                phone.setText(telnum.get(groupPosition).get(childPosition));

                ImageView touxiang = (ImageView) view
                        .findViewById(R.id.touxiang);
                imageLoader.displayImage(imageurl.get(groupPosition).get(
                        childPosition) + "@2x.jpg", touxiang, options);

                TextView popem = (TextView) view.findViewById(R.id.tx_popem);
                // "0" gives a grey member label, "1" a PeaGreen administrator label and "2" a
                // PeaGreen head-teacher label; any other code sets neither text nor colour.
                if ("0".equals(sf.get(groupPosition).get(childPosition))) {
                    popem.setText("成员");
                    popem.setTextColor(getResources()
                            .getColor(R.color.Gray));
                } else if ("1".equals(sf.get(groupPosition).get(childPosition))) {
                    popem.setTextColor(getResources().getColor(
                            R.color.PeaGreen));
                    popem.setText("管理员");
                } else if ("2".equals(sf.get(groupPosition).get(childPosition))) {
                    popem.setTextColor(getResources().getColor(
                            R.color.PeaGreen));
                    popem.setText("班主任");
                }
                return view;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };

        ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.lv_qunfriend);
        expandListView.setAdapter(bela);
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // The phone is stored before either popup shows, because itemsOnClick runs later
                // and reads only this field.
                mMobile = telnum.get(groupPosition).get(childPosition);
                Log.d("STRING", "url" + mMobile);
                // BlackPOP is shown first at the bottom of R.id.main; SelectNumTelPOP is then
                // shown at the same anchor and is added after it.
                bp = new BlackPOP(ClassUserActivity.this);
                bp.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // 实例化SelectNumTelPOP
                menuWindow = new SelectNumTelPOP(ClassUserActivity.this,
                        itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                // Returning false reports the click as not handled by this listener, so
                // ExpandableListView's own child-click handling can still run.
                return false;
            }
        });
    }

    // 实现点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Both popups close before any action, whichever view was clicked, including ids that
        // match no case.
        public void onClick(View v) {
            bp.dismiss();
            menuWindow.dismiss();
            switch (v.getId()) {

                case R.id.tv_crame:
                    // 打电话
                    Uri tel = Uri.parse("tel:" + mMobile);
                    // ACTION_DIAL only opens the dialler with the number filled in; the user still
                    // places the call, so no CALL_PHONE permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, tel);
                    startActivity(intent);
                    break;
                case R.id.tv_photo:
                    // 发短信
                    Uri sms = Uri.parse("sms:" + mMobile);
                    // An sms: URI with ACTION_VIEW opens a messaging app addressed to mMobile,
                    // with no text prefilled.
                    Intent intents = new Intent(Intent.ACTION_VIEW, sms);
                    startActivity(intents);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * MobclickAgent page and session tracking: onPageStart and onResume here pair with onPageEnd
     * and onPause in onPause, under the same page name.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClassUserActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClassUserActivity");
        MobclickAgent.onPause(this);
    }
}
