/*
 * Shows a short toast centred on screen, built from the view_tips layout with an icon and a
 * message. The message can be given as a resource ID, which is resolved to a string and passed on,
 * or as a string.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorix.xiyuanxiaoxue.R;

/**
 * 带图标的提示框
 */
public class TipsToast {

	public static void showTips(Context context, int iconResId, int msgResId) {
		showTips(context, iconResId, context.getString(msgResId));
	}

	public static void showTips(Context context, int iconResId, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(iconResId);
		((TextView) view.findViewById(R.id.tips_msg)).setText(msg);
		// The toast is created with the application context, while the layout is inflated with the
		// context that was passed in.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
