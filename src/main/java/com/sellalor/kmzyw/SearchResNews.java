/*
 * Shows paged news search results for the text in the SEARCH_WHAT extra, with pull-to-refresh and
 * fetch-more. Every page request goes through QueryNews to the shared NetSendThread. Each reply
 * reaches netResponse, which moves to the main thread, replaces or appends rows in listItem and
 * then sends WHAT_DID_LOAD_DATA. Pull gestures send WHAT_DID_REFRESH or WHAT_DID_MORE to
 * mUIHandler, which sets isRefesh and mPageNum before requesting. Pages hold iNum rows and start
 * at page 0; tapping a row opens DetailsAct.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.PullDownView;
import com.sellalor.common.Tools;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspNewsQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResNews extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, NetHandler {
	
	/**
	 * Message codes for mUIHandler: a reply was applied, a refresh was asked for, or the next page
	 * was asked for.
	 */
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	
	private TextView mResTitleText;
	private PullDownView mPullDownView;
	private ListView mListView;
	private RspNewsQuery mNewsQuery;
	private SimpleAdapter mAdapter;
	
	/**
	 * Set by the last refresh or fetch-more; netResponse uses it to decide between replacing and
	 * appending, and netError uses it to keep page numbers in step.
	 */
	private boolean isRefesh;
	private String mInfo;
	
	/**
	 * Rows for the SimpleAdapter; only ItemTitle and ItemDate are displayed, and ItemID is kept
	 * for opening the details.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Zero-based number of the page last requested; a refresh resets it to 0 and fetch-more
	 * increments it before sending.
	 */
	private int mPageNum = 0;
	private int iNum = 20;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_res_news);
        
        mResTitleText = (TextView) findViewById(R.id.search_res_news_text);
        
        mPullDownView = (PullDownView) findViewById(R.id.search_res_news_listview);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        
        mAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.item_news_list,// ListItem的XML实现
				new String[] { "ItemTitle", "ItemDate"},
				// ListItem的XML文件里面的两个TextView ID
				new int[] { R.id.text_title, R.id.text_date});
		// 添加并且显示
		mListView.setAdapter(mAdapter);
		
		//网络请求数据
		mInfo = getIntent().getStringExtra("SEARCH_WHAT");
		QueryNews(mPageNum, iNum);//渐进读取
		
		mPullDownView.enableAutoFetchMore(true, 0);
    }
	
	private void QueryNews(int page, int total) {
		mNewsQuery = new RspNewsQuery(this);
		// The query text goes with the page number and page size, for example page 2 with 20 rows
		// per page.
		mNewsQuery.setData(page, total, mInfo);
		mNewsQuery.handler = this;
		mNewsQuery.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mNewsQuery);
	}
	
	/**
	 * The adapter is notified after each row, and WHAT_DID_LOAD_DATA notifies it once more after
	 * the whole reply.
	 */
	private void mapPutAddItem(String id, String title, String date) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemID", id);
		map.put("ItemTitle", title);
		map.put("ItemDate", date);
		listItem.add(map);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The stored ItemID and title of the tapped row are passed to DetailsAct as sID and
		// sTitle.
		String sid = listItem.get(position).get("ItemID").toString();
		String sTitle = listItem.get(position).get("ItemTitle").toString();
		
		Intent intent = new Intent();
		intent.putExtra("sID", sid);
		intent.putExtra("sTitle", sTitle);
		intent.setClass(SearchResNews.this, DetailsAct.class);
		SearchResNews.this.startActivity(intent);
	}
	
	/**
	 * For example, after a fetch-more with rev_total 20, twenty rows are appended to the list.
	 * After a refresh with rev_total 0, the old rows stay in place.
	 */
	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspNewsQuery) {
							mNewsQuery = (RspNewsQuery) obj;
							// isRefesh is set by the last refresh or fetch-more, so a refresh
							// reply with rows replaces the list while a fetch-more reply appends
							// to it.
							if (isRefesh && mNewsQuery.rev_total > 0) {
								listItem.clear();
							}
							int total = mNewsQuery.rev_total;
							if (total <= 0) {
								// An empty reply while rows are listed means no more results: a
								// toast is shown and the method returns before WHAT_DID_LOAD_DATA,
								// so notifyDidLoad is not called. With a count of 1 or less, the
								// title switches to the no-result text instead.
								if(mListView.getCount() > 1) {
									Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
									return;
								} else {
									mResTitleText.setText(R.string.search_not_news_result);
									
									Toast.makeText(getApplicationContext(), R.string.search_no_found, Toast.LENGTH_LONG).show();
								}
							} else {
								mResTitleText.setText(R.string.search_news_result);
								for (int i = 0; i < total; i++) {
									String sID = mNewsQuery.rev_ObjNewsInfoArr[i].getSid();
									String sTitle = mNewsQuery.rev_ObjNewsInfoArr[i].getTitle();
									// Keeps only the text before the first space of the update
									// time; a value with no space is kept whole.
									String sDate = mNewsQuery.rev_ObjNewsInfoArr[i].getUpdatetime().split(" ")[0];//以空格分割，取日期部分
									mapPutAddItem(sID, sTitle, sDate);
								}
							}
							//显示信息
							Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					        msg.sendToTarget();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * For example, a fetch-more raises mPageNum from 1 to 2. If that request fails, it drops back
	 * to 1, so the next fetch-more asks for page 2 again.
	 */
	@Override
	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspNewsQuery && !isRefesh) mPageNum--;
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		
	}

	@Override
	public void onRefresh() {
		// The background thread only sends a message, so the request itself is issued on the main
		// thread by mUIHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 通知刷新
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 通知加载更多
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Runs on the main thread. Refresh and fetch-more set isRefesh before calling QueryNews so
	 * that netResponse knows whether to replace or append. Their notify calls run right after the
	 * request is queued, before any reply arrives.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mResTitleText.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				isRefesh = true;
				mPageNum = 0;
				QueryNews(mPageNum, iNum); 
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				QueryNews(++mPageNum, iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}

	};
	
	/**
	 * Main-thread handler that netResponse posts row updates through; it is also handed to the
	 * network error alert.
	 */
	private Handler mHandler = new Handler();
}
