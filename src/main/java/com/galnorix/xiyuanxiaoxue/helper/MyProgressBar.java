/*
 * ProgressBar subclass with only the constructor the layout inflater calls, so the class can be
 * named in XML layouts.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载更多时的圆形进度条
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
