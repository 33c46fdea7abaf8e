/*
 * Shows a bottom-animated menu popup from activity_select_notify_add whose four buttons all report
 * to one click listener passed in by the caller. The caller tells the choices apart by view id
 * inside that listener and must dismiss the window itself, since nothing in this class calls
 * dismiss.
 */
package com.galnorix.xiyuanxiaoxue.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galnorix.xiyuanxiaoxue.R;

public class SelectNotifyAddPOP extends PopupWindow {
	private Button web_go, goneTv,video_go,diaocha_go;
	private View mMenuView,xian;
	private View xians;
	public SelectNotifyAddPOP(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_select_notify_add, null);
		video_go = (Button) mMenuView.findViewById(R.id.video_go);
		web_go = (Button) mMenuView.findViewById(R.id.web_go);
		goneTv = (Button) mMenuView.findViewById(R.id.gone);
		diaocha_go=(Button)mMenuView.findViewById(R.id.diaocha_go);
		xians=mMenuView.findViewById(R.id.xians);
		xian=mMenuView.findViewById(R.id.xian);
		
		// All four buttons share itemsOnClick, so adding or removing a button here has to be
		// matched by an id check in the listener that handles it.
		goneTv.setOnClickListener(itemsOnClick);
		
		video_go.setOnClickListener(itemsOnClick);
	
		web_go.setOnClickListener(itemsOnClick);
		
		diaocha_go.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(null);

	}
}
