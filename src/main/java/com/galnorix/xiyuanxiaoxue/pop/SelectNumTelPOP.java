/*
 * Shows a bottom-animated popup from the phone_sms layout with two actions and a cancel view, each
 * of the three text views reporting clicks to the caller's listener. The window spans the full
 * width, wraps its content height and is focusable.
 */
package com.galnorix.xiyuanxiaoxue.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.R;

public class SelectNumTelPOP extends PopupWindow{
	private TextView Tel,Sms,Gone;
	private View mMenuView;
	public SelectNumTelPOP(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.phone_sms, null);
		Tel = (TextView) mMenuView.findViewById(R.id.tv_crame);
		Sms = (TextView) mMenuView.findViewById(R.id.tv_photo);
		Gone=(TextView)mMenuView.findViewById(R.id.gone);
		Gone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Gone.setOnClickListener(itemsOnClick);
		// Tel and Sms share one listener, so the caller tells them apart by the ids tv_crame and
		// tv_photo rather than by these field names.
		Tel.setOnClickListener(itemsOnClick);
		Sms.setOnClickListener(itemsOnClick);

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
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(null);

	}

}
