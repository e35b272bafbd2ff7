/*
 * Wraps a ListView in a vertical LinearLayout whose first child is a refresh header, hidden above
 * the top by a negative top margin. Touches on the list go to onTouch. Once the list is scrolled
 * to its top, a downward drag slides the header in by half the finger distance, and releasing past
 * the header's height calls onRefresh. Idle scroll events near the end and clicks on the footer
 * call onMore. The flags mRefreshing and mFetchingMore block new pulls and loads until a notify
 * method calls showIdle, so the caller must answer every callback with one of them.
 */
package com.sellalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：列表顶部再下拉超过头部高度松开即刷新(onRefresh)，
 * 滑到列表底部或点底部"更多"加载下一页(onMore)。
 * 头部在ListView之外，底部是ListView的footer，所以列表项的position与数据下标一致。
 */
public class PullDownView extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Each callback must later be answered with notifyDidRefresh, notifyDidMore or notifyDidLoad;
	 * until then touches pass to the list unchanged and no further load starts.
	 */
	public interface OnPullDownListener {
		void onRefresh();
		void onMore();
	}

	private OnPullDownListener mListener;
	private ListView mListView;
	private View mHeader;
	private ImageView mHeaderArrow;
	private TextView mHeaderText, mHeaderDate, mFooterText;
	private ProgressBar mHeaderLoading, mFooterLoading;
	private int mHeaderHeight;
	private float mStartY;
	/**
	 * Half the finger movement since mStartY, in pixels; compared with mHeaderHeight to choose
	 * between release-to-refresh and cancelling the pull.
	 */
	private int mPull;
	private boolean mPulling, mRefreshing, mFetchingMore;
	private boolean mAutoFetchMore;
	private int mMoreIndex;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.refresh_header_arrow);
		mHeaderText = (TextView) mHeader.findViewById(R.id.refresh_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.refresh_header_date);
		mHeaderLoading = (ProgressBar) mHeader.findViewById(R.id.header_loading);
		addView(mHeader);
		// Measured with unspecified specs because layout has not run yet, so the height is known
		// in time to hide the header.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);

		mListView = (ListView) inflater.inflate(R.layout.listview_pulldown, this, false);
		// 触屏下不取焦点：新窗口的首个焦点若落在列表(子界面的窗口)，返回键会先交给子界面而非MainAct
		mListView.setFocusableInTouchMode(false);
		addView(mListView);
		mListView.setOnTouchListener(this);
		mListView.setOnScrollListener(this);

		View footer = inflater.inflate(R.layout.refresh_footer, mListView, false);
		mFooterText = (TextView) footer.findViewById(R.id.footer_text);
		mFooterLoading = (ProgressBar) footer.findViewById(R.id.footer_loading);
		// 不可选中：点击不会作为列表项传给OnItemClickListener
		mListView.addFooterView(footer, null, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		showIdle();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * @param enable 滑到底部时是否自动加载更多
	 * @param index 距最后一行(底部"更多")还有几行时开始加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mMoreIndex = index;
	}

	// 数据加载完成
	public void notifyDidLoad() {
		showIdle();
	}

	// 刷新请求已发出
	public void notifyDidRefresh() {
		showIdle();
		mHeaderDate.setText(getContext().getString(R.string.refresh_last)
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	// 加载更多请求已发出
	public void notifyDidMore() {
		showIdle();
	}

	private void showIdle() {
		mRefreshing = false;
		mFetchingMore = false;
		setHeaderTop(-mHeaderHeight);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderLoading.setVisibility(View.GONE);
		mFooterText.setText(R.string.refresh_more);
		mFooterLoading.setVisibility(View.GONE);
	}

	private void fetchMore() {
		// Ignored without a listener or while a refresh or earlier load runs, so repeated idle
		// scroll events and footer clicks send only one request.
		if (mListener == null || mRefreshing || mFetchingMore) {
			return;
		}
		mFetchingMore = true;
		mFooterText.setText(R.string.refreshing);
		mFooterLoading.setVisibility(View.VISIBLE);
		mListener.onMore();
	}

	private void refresh() {
		mRefreshing = true;
		setHeaderTop(0);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.is_refreshing);
		// mListener is not checked here because refresh is only reached from onTouch, which
		// returns early when it is null.
		mListener.onRefresh();
	}

	private void setHeaderTop(int top) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be visible with its top
		// edge not above the list.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mListener == null || mRefreshing || mFetchingMore) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast applies to the difference before the integer division: a 151.5 pixel drag
			// gives 151 / 2 = 75.
			mPull = (int) (event.getRawY() - mStartY) / 2;
			if (mPull <= 0 || (!mPulling && !atTop())) {
				// 列表未到顶或往上滑：交给列表滚动，下拉距离从当前位置起算
				if (mPulling) {
					mPulling = false;
					setHeaderTop(-mHeaderHeight);
				}
				mStartY = event.getRawY();
				break;
			}
			if (!mPulling) {
				// 开始下拉，列表取消这次按下，不当作点击
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			// With a 60 pixel header and mPull 75, the top margin is 15, so the whole header shows
			// with 15 pixels above it, and the arrow and text switch to release because 75 > 60.
			setHeaderTop(mPull - mHeaderHeight);
			mHeaderArrow.setRotation(mPull > mHeaderHeight ? 180 : 0);
			mHeaderText.setText(mPull > mHeaderHeight ? R.string.refresh_relax : R.string.refresh_pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// A release past the header height keeps the header open and starts the refresh; a
				// shorter pull hides the header again.
				if (mPull > mHeaderHeight) {
					refresh();
				} else {
					setHeaderTop(-mHeaderHeight);
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在列表底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mAutoFetchMore && view.getCount() > 1
				&& view.getLastVisiblePosition() >= view.getCount() - 1 - mMoreIndex) {
			// getCount includes the footer, so more than 1 means at least one data row. With 20
			// rows plus the footer and mMoreIndex 2, loading starts once the last visible position
			// reaches 18.
			fetchMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
