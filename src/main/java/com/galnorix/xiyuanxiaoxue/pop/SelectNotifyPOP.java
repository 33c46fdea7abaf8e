/*
 * Builds a notice action menu popup whose optional rows are turned on or off by three integer
 * flags, each tested only for being above zero. The views xian, xians, xianss and xiansss change
 * visibility together with the buttons they are paired with. Every button is bound to the caller's
 * single listener, which tells them apart by view id.
 */
package com.galnorix.xiyuanxiaoxue.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galnorix.xiyuanxiaoxue.R;

public class SelectNotifyPOP extends PopupWindow {
	private Button weblook,lookbg, goneTv,zhuanfab,del,setreply;
	private View mMenuView,xian;
	private View xians,xianss,xiansss;
	/**
	 * looks, dels and zf are only compared with zero: any value above 0 shows the related rows,
	 * while 0 or a negative value sets them to GONE so they take no space in the layout.
	 */
	public SelectNotifyPOP(Activity context, View.OnClickListener itemsOnClick,int looks,int dels,int zf) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_select_notify, null);
		weblook = (Button) mMenuView.findViewById(R.id.weblook);
		lookbg = (Button) mMenuView.findViewById(R.id.lookbg);
		goneTv = (Button) mMenuView.findViewById(R.id.gone);
		zhuanfab=(Button)mMenuView.findViewById(R.id.zhuanfa);
		del=(Button)mMenuView.findViewById(R.id.del);
		setreply=(Button)mMenuView.findViewById(R.id.setreply);//设置回复
		xians=mMenuView.findViewById(R.id.xians);
		xian=mMenuView.findViewById(R.id.xian);
		xianss=mMenuView.findViewById(R.id.xianss);
		xiansss=mMenuView.findViewById(R.id.xiansss);
		
		if(looks>0)
		{
			xian.setVisibility(View.VISIBLE);lookbg.setVisibility(View.VISIBLE);
		}
		else
		{
			xian.setVisibility(View.GONE);lookbg.setVisibility(View.GONE);
		}
		// One flag drives four views here: dels of 1 makes del, setreply, xians and xiansss
		// visible, and dels of 0 collapses all four.
		if(dels>0)
		{
			xians.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			xiansss.setVisibility(View.VISIBLE);
			setreply.setVisibility(View.VISIBLE);
		}
		else
		{
			xiansss.setVisibility(View.GONE);
			del.setVisibility(View.GONE);
			xians.setVisibility(View.GONE);
			setreply.setVisibility(View.GONE);
		}
		if(zf>0)
		{
			xianss.setVisibility(View.VISIBLE);zhuanfab.setVisibility(View.VISIBLE);
		}
		else
		{
			xianss.setVisibility(View.GONE);zhuanfab.setVisibility(View.GONE);
		}
		// Listeners are bound whatever the visibility; a GONE view cannot be tapped, so only the
		// rows shown ever reach itemsOnClick.
		zhuanfab.setOnClickListener(itemsOnClick);
		goneTv.setOnClickListener(itemsOnClick);
		weblook.setOnClickListener(itemsOnClick);
		lookbg.setOnClickListener(itemsOnClick);
		del.setOnClickListener(itemsOnClick);
		setreply.setOnClickListener(itemsOnClick);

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
