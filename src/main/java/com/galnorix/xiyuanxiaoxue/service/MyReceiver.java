/*
 * Handles push broadcasts from the JPush library and turns each custom message into a status-bar
 * notification whose tap target depends on the message's extra JSON. onReceive stores the context,
 * intent and preferences in fields, builds the notification, then either posts it at once or, for
 * push type 1, fetches the notice details over HTTP and lets the async callback call show to pick
 * the target activity. show depends on fields that onReceive fills, so it must only run after
 * onReceive. Every posted notification uses id 0, so a new one replaces the one on display.
 */
package com.galnorix.xiyuanxiaoxue.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.helper.ContextUtil;
import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.notify.NotifyShow;
import com.galnorix.xiyuanxiaoxue.notify.NotifySurveyShow;
import com.galnorix.xiyuanxiaoxue.notify.XTxxClassInfoList;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    Bundle bundle;
    NotificationManager nm;
    Notification notification;
    Context contexts;
    /**
     * c is filled from ContextUtil.getInstance() when the receiver is created; onReceive reads
     * both preference files through it and getData reads the timeout string resource through it.
     */
    Context c = ContextUtil.getInstance();
    Intent intents;
    SharedPreferences spnewclass, spuser;
    String token;
    PendingIntent contentItent;
    CharSequence contentTitle, contentText;
    int JGboolean;
    ClassData cd;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both preference files are reopened on every broadcast; token is null when no Token entry
        // is stored, and string concatenation then puts the text null into the detail request.
        spnewclass = c.getSharedPreferences("newclass", Context.MODE_APPEND);
        spuser = c.getSharedPreferences("user", Context.MODE_APPEND);
        token = spuser.getString("Token", null);
        bundle = intent.getExtras();
        contexts = context;
        intents = intent;
        cd = new ClassData();
        // Only custom-message broadcasts are handled; any other JPush action falls through and
        // does nothing.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是："
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String tickerText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            System.out.println(tickerText);

            notification = new Notification(R.drawable.icon, tickerText,
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点开之后就会将其从通知栏中去掉
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;// 默认的声音
            contentTitle = "示范学校校讯通";
            contentText = bundle.getString(JPushInterface.EXTRA_MESSAGE);

            JSONObject json = null;
            try {
                // EXTRA_EXTRA must hold a JSON object with an integer pushtype; a missing extra,
                // bad JSON or a missing key throws and lands in the catch, which posts the same
                // MainActivity notification as the default case.
                json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));

                int type = json.getInt("pushtype");
                // Worked case: an extra of {pushtype:1, pushvalue:42} posts nothing yet and starts
                // the detail fetch for article 42; pushtype 2 targets XTxxClassInfoList; any other
                // number targets MainActivity.
                switch (type) {
                    case 1:
                        int id = json.getInt("pushvalue");
                        // The notification is posted later from show, once the HTTP callback runs,
                        // so nm and notification must still hold this broadcast's values then.
                        getData(id);
                        break;
                    case 2:
                        Intent in = new Intent(context, XTxxClassInfoList.class);
                        // Every posting path writes Sxx = true to newclass and tab = 1 to user
                        // before calling notify, so these values are set even if the notification
                        // is never tapped.
                        spnewclass.edit().putBoolean("Sxx", true).commit();
                        spuser.edit().putInt("tab", 1).commit();
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per
                        // target activity and replaces its extras with the newest ones.
                        contentItent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
                        nm.notify(0, notification);
                        break;
                    default:
                        Intent ins = new Intent(context, MainActivity.class);
                        spnewclass.edit().putBoolean("Sxx", true).commit();
                        spuser.edit().putInt("tab", 1).commit();
                        contentItent = PendingIntent.getActivity(context, 0, ins, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
                        nm.notify(0, notification);
                        break;
                }
            } catch (Exception e) {
                Intent ins = new Intent(context, MainActivity.class);
                spnewclass.edit().putBoolean("Sxx", true).commit();
                spuser.edit().putInt("tab", 1).commit();
                contentItent = PendingIntent.getActivity(context, 0, ins, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
                nm.notify(0, notification);
            }
        }

    }

    /**
     * Returns true only when the top task's top activity belongs to another package; an empty task
     * list, or this app's own activity on top, gives false. getRunningTasks(1) asks for just the
     * most recent task.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {   //程序在前台的判定
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                Log.i("后台", "1");
                return true;
            }
        }
        Log.i("前台", "1");
        return false;
    }

    /**
     * Reduces the top activity's class name to its simple name, e.g. a.b.MainActivity gives
     * MainActivity; with no dot, lastIndexOf returns -1 and the whole name is kept. get(0) needs
     * at least one running task.
     */
    private String getRunningActivityName(Context context) { //获得当前Activity名
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        String act = runningActivity.substring(runningActivity.lastIndexOf(".") + 1, runningActivity.length());
        Log.d("URL", act);
        Log.i("前台", runningActivity);
        return act;
    }

    /**
     * Fetches a notice's details and fills cd; the success handler calls show(1) after a full
     * parse and show(0) on a JSONException, and the failure handler calls show(0).
     */
    private void getData(int ArticleID) {
        String url = "Notify/ClassNotifyDetailV2.ashx?" + "token=" + token + "&ArticleID=" + ArticleID;
        Log.d("FILENAME", ServiceHelper.URL("Notify/ClassNotifyDetailV2.ashx?ArticleID=" + ArticleID));
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is the short_time string resource parsed as an integer, which
        // AsyncHttpClient takes as milliseconds; a non-numeric value throws NumberFormatException
        // before any request is sent.
        int webtime = Integer.valueOf(c.getString(R.string.short_time));
        client.setTimeout(webtime);
        client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

                Log.d("FILENAME", "网络错误0");
                show(0);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);
                try {
                    Log.d("FILENAME", "--noticeinfo---" + content);
                    JSONObject json = new JSONObject(content);

                    // Each field is read with getInt or getString, so a single absent or mistyped
                    // key throws JSONException and the whole notice falls back to show(0), even
                    // when the other fields parsed.
                    cd.ArticleID = json.getInt("ArticleID");
                    cd.Type = json.getInt("Type");
                    cd.CommentCount = json.getInt("CommentCount");
                    cd.IsComment = json.getInt("IsComment");
                    cd.IsRead = json.getInt("IsRead");
                    cd.IsJoin = json.getInt("IsJoin");
                    cd.CanDelete = json.getInt("CanDelete");
                    cd.CanReport = json.getInt("CanReport");
                    cd.Title = json.getString("Title");
                    cd.IsAnnex = json.getInt("IsAnnex");
                    cd.Sender = json.getString("Sender");
                    cd.Text = json.getString("Text");
                    cd.ThumbUrl = json.getString("ThumbUrl");
                    cd.PageUrl = json.getString("PageUrl");
                    cd.ReportUrl = json.getString("ReportUrl");
                    cd.Extra = json.getString("Extra");
                    cd.Time = json.getString("Time");
                    cd.CanTurn = json.getInt("CanTurn");
                    cd.BadgeCommentCount = json.getString("BadgeCommentCount");
                    show(1);
                    Log.d("FILENAME", "正常1");
                } catch (JSONException e) {
                    show(0);
                    Log.d("FILENAME", "解析0");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the parsed notice fields between the HTTP callback and show; show reads ArticleID,
     * Type, PageUrl, ReportUrl, IsComment, CanDelete, CanReport and CanTurn.
     */
    public class ClassData {
        int ArticleID;
        int Type;
        int CommentCount;
        int IsComment;
        int IsRead;
        int IsJoin;
        int CanDelete;
        int CanReport;
        String Title;
        int IsAnnex;
        String Sender;
        String Text;
        String ThumbUrl;
        String PageUrl;
        String ReportUrl;
        String Extra;
        String Time;
        int CanTurn;
        String BadgeCommentCount;
    }

    /**
     * Posts the pending notification with a tap target chosen from the fetch result: 1 opens
     * NotifySurveyShow when cd.Type is 6 and NotifyShow for any other type.
     */
    public void show(int result) {
        if (result == 1) {
            if (cd.Type == 6) {
                Intent in = new Intent(contexts, NotifySurveyShow.class);
                in.putExtra("ArticleID", cd.ArticleID);//ArticleID

                spnewclass.edit().putBoolean("Sxx", true).commit();
                spuser.edit().putInt("tab", 1).commit();
                contentItent = PendingIntent.getActivity(contexts, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(contexts, contentTitle, contentText, contentItent);
                nm.notify(0, notification);
            } else {
                Log.d("FILENAME", "跳转");
                Intent insa = new Intent(contexts, NotifyShow.class);
                String url = cd.PageUrl;
                // The token and version=1 are appended with a leading &, so PageUrl must already
                // carry a query part; e.g. page.aspx?id=5 with token abc becomes
                // page.aspx?id=5&token=abc&version=1.
                insa.putExtra("url", url + "&token=" + token + "&version=1");//URL
                insa.putExtra("ArticleID", cd.ArticleID);//ArticleID
                insa.putExtra("ReportUrl", cd.ReportUrl);//ReportUrl
                insa.putExtra("IsComment", cd.IsComment);//IsComment
                insa.putExtra("CanDelete", cd.CanDelete);//CanDelete
                insa.putExtra("CanReport", cd.CanReport);//CanReport
                insa.putExtra("CanTurn", cd.CanTurn);//CanTurn

                spnewclass.edit().putBoolean("Sxx", true).commit();
                spuser.edit().putInt("tab", 1).commit();
                contentItent = PendingIntent.getActivity(contexts, 0, insa, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(contexts, contentTitle, contentText, contentItent);
                nm.notify(0, notification);
            }
        } else {
            // A result of 0, or any value other than 1, falls back to MainActivity.
            Intent ins = new Intent(contexts, MainActivity.class);
            spnewclass.edit().putBoolean("Sxx", true).commit();
            spuser.edit().putInt("tab", 1).commit();
            contentItent = PendingIntent.getActivity(contexts, 0, ins, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(contexts, contentTitle, contentText, contentItent);
            nm.notify(0, notification);
        }
    }

}
