/*
 * Builds a picture-action popup from activity_select_pic whose title and optional look_touxiang
 * row are tailored by an integer type code. Types 1 and 4 show that row with type-specific text,
 * types 2, 3 and 5 hide it, and types 3 and 5 also replace the title; any other value leaves the
 * layout's own defaults. All four actions then report to the caller's listener.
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

public class SelectPOP extends PopupWindow {
	private TextView crameTv, photoTv, goneTv,look_touxiang,title;
	private View mMenuView;
	private View xians;
	public SelectPOP(Activity context, View.OnClickListener itemsOnClick,int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_select_pic, null);
		crameTv = (TextView) mMenuView.findViewById(R.id.tv_crame);
		photoTv = (TextView) mMenuView.findViewById(R.id.tv_photo);
		goneTv = (TextView) mMenuView.findViewById(R.id.gone);
		look_touxiang =(TextView) mMenuView.findViewById(R.id.look_touxiang);//查看大头像
		title=(TextView)mMenuView.findViewById(R.id.title);
		xians=mMenuView.findViewById(R.id.xians);
		// Worked case: type 4 sets both the title and the look_touxiang text and makes
		// look_touxiang and xians visible, while type 5 keeps that same title but hides both; in
		// each handled type the two views change visibility as a pair.
		if(type==1)
		{   look_touxiang.setText("查看大头像");
			look_touxiang.setVisibility(View.VISIBLE);
			xians.setVisibility(View.VISIBLE);
			}
		else if(type==2)
		{look_touxiang.setVisibility(View.GONE);xians.setVisibility(View.GONE);}
		else if(type==3)
		{
			title.setText("添加照片");
			look_touxiang.setVisibility(View.GONE);xians.setVisibility(View.GONE);
		}
		else if(type==4)
		{title.setText("班级图标操作");
		look_touxiang.setText("查看大图标");
		look_touxiang.setVisibility(View.VISIBLE);
		xians.setVisibility(View.VISIBLE);
		}
		else if(type==5)
		{
			title.setText("班级图标操作");
			look_touxiang.setVisibility(View.GONE);xians.setVisibility(View.GONE);
		}
		// 设置按钮监听
		goneTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		goneTv.setOnClickListener(itemsOnClick);
		photoTv.setOnClickListener(itemsOnClick);
		crameTv.setOnClickListener(itemsOnClick);
		// look_touxiang is bound even while hidden, so the caller's listener has to handle its id
		// for the types that show it.
		look_touxiang.setOnClickListener(itemsOnClick);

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
