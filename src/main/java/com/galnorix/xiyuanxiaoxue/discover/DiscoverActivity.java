/*
 * Shows a discover screen that lists school apps fetched from the service, with entries for
 * scanning a QR code and opening class contacts. onCreate wires the views and the row click
 * handler, and every onResume calls getData. getData refills the shared data list from the server
 * and binds MySchoolAdapter, which draws rows straight from that list. Tapping a row opens
 * SchoolActivity with the app URL plus the stored token. A scan started in onClick comes back to
 * onActivityResult: text on the service's own scheme, host and port goes through a confirm dialog
 * to login_web, and any other text goes to SaoMiaoJG.
 */
package com.galnorix.xiyuanxiaoxue.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.base.BaseActivity;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面
 */
public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout ewm, class_contact;
    private ListView my_class;
    /**
     * Shared by getData, the adapter and the row click handler; it is final and only changed in
     * place, so the adapter always sees the current contents.
     */
    private final List<MySchool> data = new ArrayList<>();
    private SharedPreferences spuser;
    private MySchoolAdapter mySchoolAdapter;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Read once in onCreate from the "user" preferences, "0" when nothing is stored, so a token
     * saved later is not seen until the activity is created again. It is appended as a token
     * parameter to list, app and login requests.
     */
    private String token;
    TextView txt_class;
    /**
     * Set true in onCreate, so every onResume, the first included, reloads the list.
     */
    boolean listSX = false;


    /**
     * One entry of the server's "List" array; a Badge above zero shows the row's dot image.
     */
    public class MySchool {
        public int AppID;
        public String LogoUrl;
        public String AppUrl;
        public String Summary;
        public String Name;
        public int Badge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_discover);

        AppManager.getAppManager().addActivity(DiscoverActivity.this);

        spuser = getSharedPreferences("user", MODE_APPEND);
        token = spuser.getString("Token", "0");

        ewm = (RelativeLayout) findViewById(R.id.ewm);
        my_class = (ListView) findViewById(R.id.my_class);
        class_contact = (RelativeLayout) findViewById(R.id.class_contact);
        txt_class = (TextView) findViewById(R.id.txt_class);

        class_contact.setOnClickListener(this);
        ewm.setOnClickListener(this);

        listSX = true;
        imageLoader = ImageLoader.getInstance();
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_app) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_app) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_app) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
                .build();
        // Created before any data arrives; it is attached to the ListView only when getData finds
        // a non-empty list.
        mySchoolAdapter = new MySchoolAdapter(DiscoverActivity.this, data);
        my_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, which matches the adapter's row order.
                String url = data.get(position).AppUrl;
                String name = data.get(position).Name;
                Log.d("School", url + "---分割副---" + name);
                // Clearing the badge locally and notifying hides the dot at once; the next getData
                // replaces it with the server's value.
                data.get(position).Badge = 0;
                mySchoolAdapter.notifyDataSetChanged();
                Intent intent = new Intent(DiscoverActivity.this, SchoolActivity.class);
                // The token is joined with "&", so an AppUrl such as "page?id=3" becomes
                // "page?id=3&token=T".
                intent.putExtra("url", url + "&token=" + token);
                intent.putExtra("name", name);
                startActivity(intent);

            }
        });

    }

    private void getData() {

        // Relative path; ServiceHelper.URL builds the full address from it.
        String url = "App/EasystonApps.ashx?token=" + token;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 设置超时
        String webtime = DiscoverActivity.this.getString(R.string.short_time);
        // The timeout comes from the short_time string resource, parsed as an integer.
        int WEBTIME = Integer.valueOf(webtime);
        httpClient.setTimeout(WEBTIME);
        httpClient.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad,
                        DiscoverActivity.this.getString(R.string.web_error));

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String content = new String(arg2);
                    JSONObject json = new JSONObject(content);
                    Log.d("STRING", content);
                    // A response without a "List" array throws here, before data is cleared, so
                    // the old rows stay.
                    JSONArray list = json.getJSONArray("List");

                    data.clear();
                    // An empty array hides both the list and its heading, so the cleared data is
                    // not rebound to the adapter.
                    if (list.length() != 0) {

                        my_class.setVisibility(View.VISIBLE);
                        txt_class.setVisibility(View.VISIBLE);
                        for (int i = 0; i < list.length(); i++) {

                            MySchool mySchool = new MySchool();
                            mySchool.AppID = list.getJSONObject(i).getInt("AppID");
                            mySchool.Name = list.getJSONObject(i).getString("Name");
                            mySchool.LogoUrl = list.getJSONObject(i).getString("LogoUrl");
                            mySchool.Summary = list.getJSONObject(i).getString("Summary");
                            mySchool.Badge = list.getJSONObject(i).getInt("Badge");
                            mySchool.AppUrl = list.getJSONObject(i).getString("AppUrl");
                            data.add(mySchool);
                        }
                        // Setting the adapter again makes the ListView rebuild its rows from the
                        // refilled data.
                        my_class.setAdapter(mySchoolAdapter);
                    } else {

                        my_class.setVisibility(View.GONE);
                        txt_class.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("STRING", "js异常");
                    // If parsing fails inside the loop, data holds only the entries read so far,
                    // and notifying shows that partial list.
                    mySchoolAdapter.notifyDataSetChanged();
                    TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, "数据异常");

                }
            }
        });
    }

    /**
     * Reads the activity's data field directly; the list passed to the constructor is not stored.
     */
    private class MySchoolAdapter extends BaseAdapter {
        private Context mContext;

        public MySchoolAdapter(Context context, List<MySchool> data) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return data != null && data.size() > 0 ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when no old view is offered, and its child
            // views are kept in a ViewHolder tag so findViewById runs once per row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_app_item, null);
                holder.fu = (TextView) convertView.findViewById(R.id.txt_fu);
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.image_app = (ImageView) convertView.findViewById(R.id.image_app);
                holder.image_pp = (ImageView) convertView.findViewById(R.id.image_pp);
                holder.lin = convertView.findViewById(R.id.lin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(data.get(position).Name);
            holder.fu.setText(data.get(position).Summary);
            // options shows icon_app while loading, for an empty URL and on failure, and caches
            // images in memory and on disk.
            imageLoader.displayImage(data.get(position).LogoUrl, holder.image_app, options);
            if (data.get(position).Badge <= 0) {
                holder.image_pp.setVisibility(View.GONE);
            } else {
                holder.image_pp.setVisibility(View.VISIBLE);
            }
            // The divider lin is hidden only on the last row: with 3 entries, position 2 gives 2 +
            // 1 == 3.
            if (position + 1 == data.size()) {
                holder.lin.setVisibility(View.GONE);
            } else {
                holder.lin.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView name, fu;
        ImageView image_app, image_pp;
        View lin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner started in onClick is the only activity started for a result here, so
        // requestCode is not checked; any other result code is ignored.
        if (resultCode == RESULT_OK) {
            // Kept in a field because the dialog's positive button calls login_web later, and
            // login_web reads it there.
            resultUrl = data.getExtras().getString("result");
            if (isServiceUrl(resultUrl)) {
                loginWebDialog();
            } else {
                Intent intent = new Intent(DiscoverActivity.this, SaoMiaoJG.class);
                intent.putExtra("nourl", resultUrl);
                startActivity(intent);
            }

        }
    }

    String resultUrl;

    private boolean isServiceUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url.trim());
        Uri service = Uri.parse(ServiceHelper.URL(""));
        return target.getHost() != null && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(service.getScheme())
                && target.getHost().equalsIgnoreCase(service.getHost())
                && target.getPort() == service.getPort();
    }

    /**
     * Only the positive button goes on to login_web; the negative button just closes the dialog.
     */
    private void loginWebDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DiscoverActivity.this);
        builder.setMessage(R.string.loginWeb);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                login_web();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 登陆到网页
     */
    protected void login_web() {

        // Checked again because login_web reads the field at click time rather than the value
        // tested in onActivityResult.
        if (!isServiceUrl(resultUrl)) {
            TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad,
                    DiscoverActivity.this.getString(R.string.web_error));
            return;
        }
        // The token is joined with "&", the same way as for app URLs.
        String url = resultUrl + "&token=" + token;
        System.out.println(url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 设置超时
        String webtime = DiscoverActivity.this.getString(R.string.short_time);
        int WEBTIME = Integer.valueOf(webtime);
        httpClient.setTimeout(WEBTIME);
        // The request goes to the scanned address itself, not through ServiceHelper.URL.
        httpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad,
                        DiscoverActivity.this.getString(R.string.web_error));

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String content = new String(arg2);
                    JSONObject json = new JSONObject(content);
                    int Result = json.getInt("Result");
                    System.out.println(Result);
                    // Result 0 shows the happy icon and any other value the sad one; in both cases
                    // ResultOKActivity opens with the server's Message.
                    if (Result == 0) {
                        TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_happy,
                                json.getString("Message"));
                        Intent intent = new Intent(DiscoverActivity.this, ResultOKActivity.class);
                        intent.putExtra("message", json.getString("Message"));
                        startActivity(intent);
                    } else {
                        TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad,
                                json.getString("Message"));

                        Intent intent = new Intent(DiscoverActivity.this, ResultOKActivity.class);
                        intent.putExtra("message", json.getString("Message"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A missing Result or Message only shows a toast, and no result screen opens.
                    e.printStackTrace();
                    TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, "数据异常");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ewm:

                // Stores 0 under EWM in the user preferences before the scanner opens; commit
                // writes the value synchronously.
                spuser.edit().putInt("EWM", 0).commit();
                Intent openCameraIntent = new Intent(DiscoverActivity.this, CaptureActivity.class);
                // Request code 0; the scanned text comes back through onActivityResult.
                startActivityForResult(openCameraIntent, 0);

                break;
            case R.id.class_contact:
                startActivity(new Intent(DiscoverActivity.this, ClassUserActivity.class));
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listSX) {
            getData();

        }
        // The page timing started here is ended in onPause, so the two calls must stay paired.
        MobclickAgent.onPageStart("DiscoverActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverActivity");
        MobclickAgent.onPause(this);
    }

}
