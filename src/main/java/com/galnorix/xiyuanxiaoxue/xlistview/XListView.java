/*
 * ListView with a pull-down refresh header at position 0 and a load-more footer after the rows.
 * onTouchEvent grows the header while the user drags down at the top, and on a release past 50 px
 * it enters the refreshing state and calls onRefresh. onScroll or a footer tap calls onLoadMore.
 * The owner must call stopRefresh and stopLoadMore when its work ends, because the refreshing and
 * loading flags block further calls until then.
 */
package com.galnorix.xiyuanxiaoxue.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占位置0，尾部在列表最后。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过此高度(px)松开即刷新 */
	private static final int PULL_REFRESH_DELTA = 50;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final View header;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View headerProgress;
	private final View headerArrow;
	private final View footer;
	private final TextView footerHint;
	private final View footerProgress;
	private boolean refreshEnabled = true;
	/**
	 * Off until setPullLoadEnable(true) is called; startLoadMore requires it.
	 */
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw screen Y of the previous touch event, reset to -1 when a gesture ends.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		// The header starts collapsed. Its visible size is the height of headerContent, not of
		// header itself.
		setHeaderHeight(0);
		addHeaderView(header);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// super is used so this class receives scroll callbacks. A listener set later through
		// setOnScrollListener replaces it and stops automatic load more.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer is added only once and before super.setAdapter, so the list includes it and
		// getCount counts it. Later calls reuse the same footer.
		if (getFooterViewsCount() == 0) {
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		// This also clears loading, which resets a pending load without a call to stopLoadMore.
		loading = false;
		footer.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		// Collapsing here is what hides the header after a refresh, since onTouchEvent leaves it
		// open while refreshing.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Math.max(height, 0));
		headerContent.setLayoutParams(lp);
	}

	private int headerHeight() {
		// Reads back the height stored by setHeaderHeight, or 0 before any params exist.
		return headerContent.getLayoutParams() == null ? 0 : headerContent.getLayoutParams().height;
	}

	private void startLoadMore() {
		// A second trigger during a load, or with no listener set, does nothing.
		if (loadEnabled && !loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// delta is positive when the finger has moved down since the last event.
			float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header resizes only at the top of the list, and only when it is already open or
			// the move is downward. An upward drag can therefore shrink an open header back to 0.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || delta > 0)) {
				// Movement is divided by 1.8 for resistance. A single 90 px move adds 50, which is
				// not past the threshold; a 92 px move adds 51 and shows the ready hint.
				setHeaderHeight(headerHeight() + (int) (delta / 1.8f));
				headerHint.setText(headerHeight() > PULL_REFRESH_DELTA
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// Every other action, including ACTION_UP and ACTION_CANCEL, ends the gesture. It
			// either starts a refresh or collapses the header.
			lastY = -1;
			if (refreshEnabled && !refreshing && headerHeight() > PULL_REFRESH_DELTA) {
				refreshing = true;
				headerArrow.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// super still receives every event, so normal scrolling and item clicks keep working
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item, the footer, is visible and the list holds more than the header
		// and footer. A header, one row and the footer make 3 and can trigger; the header and
		// footer alone make 2 and cannot.
		if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
