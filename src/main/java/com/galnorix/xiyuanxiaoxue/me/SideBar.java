/*
 * Draws a vertical index of 28 characters. On touch it maps the finger's y position to one of
 * them, shows that character in an optional TextView and scrolls an attached ListView to its
 * section. Both collaborators are optional and set after construction, and scrolling happens only
 * when the list's adapter implements SectionIndexer. itemHeight ties drawing and touch together.
 */
package com.galnorix.xiyuanxiaoxue.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条（28项）
 */
public class SideBar extends View {
	private static final char[] LETTERS = "!#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView list;
	private TextView dialogText;
	/**
	 * Pixel height of one row. The default is 20, and only a positive value passed to setListView
	 * replaces it.
	 */
	private int itemHeight = 20;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView, int height) {
		list = listView;
		if (height > 0) {
			itemHeight = height;
		}
		invalidate();
	}

	public void setTextView(TextView textView) {
		dialogText = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The row index is y divided by itemHeight, clamped to 0..27. With itemHeight 20, a touch
		// at y 65 gives 3, which is B. A touch above the bar gives 0.
		int idx = Math.max(0, Math.min(LETTERS.length - 1, (int) event.getY() / itemHeight));
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (dialogText != null) {
				dialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (dialogText != null) {
			dialogText.setVisibility(View.VISIBLE);
			dialogText.setText(String.valueOf(LETTERS[idx]));
		}
		if (list != null && list.getAdapter() instanceof SectionIndexer) {
			// The char is widened to its character code to serve as the section number. A result
			// of -1 leaves the list where it is.
			int position = ((SectionIndexer) list.getAdapter()).getPositionForSection(LETTERS[idx]);
			if (position != -1) {
				list.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		paint.setTextSize(itemHeight * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline of letter i is at itemHeight*(i+1), so each glyph sits at the bottom of
			// its row, matching the division in onTouchEvent.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1), paint);
		}
		super.onDraw(canvas);
	}
}
