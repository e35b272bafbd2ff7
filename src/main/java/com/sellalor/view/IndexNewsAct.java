/*
 * Shows a paged news list in a pull-down list view and opens a detail screen for a tapped item.
 * Pages of 20 items are requested through NetSendThread with an RspNews carrying the "资讯"
 * category. The reply comes back through netResponse, which appends rows to listItem, the backing
 * list of the SimpleAdapter. Pull-to-refresh restarts at page 0 and sets isRefesh so the next
 * reply replaces the rows, while fetch-more asks for the next page and appends. Network failures
 * raise an alert and set IndexAct.isIndexNetError.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.PullDownView;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.DetailsAct;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspNews;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexNewsAct extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, NetHandler{
	
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Set by the refresh path and cleared by the fetch-more path; netResponse reads it to decide
	 * whether to clear the rows first, and netError reads it to decide whether to give back a page
	 * number.
	 */
	private boolean isRefesh;
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Each row map holds ItemID, ItemTitle and ItemDate; the adapter shows only the title and
	 * date, and onItemClick reads the ID back by list position.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	private RspNews mRspNews = null;
	
	/**
	 * Page index sent with each request, starting at 0 for the first screen; with iNum at 20, the
	 * second fetch-more sends page 2 with size 20.
	 */
	private int mPageNum = 0;
	private int iNum = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news);
		
		mPullDownView = (PullDownView) findViewById(R.id.news_listview);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		
		// The keys map in order to the two text views, so ItemTitle fills text_title and ItemDate
		// fills text_date.
		mAdapter = new SimpleAdapter(this, listItem,
				R.layout.item_news_list, new String[] {
						"ItemTitle", "ItemDate" },
				new int[] { R.id.text_title, R.id.text_date });

		mListView.setAdapter(mAdapter);
		
		// The first page is requested before auto fetch-more is enabled; isRefesh is still false
		// here, so the reply appends to the empty list.
		toRspNewsData(mPageNum, iNum); 
		
		mPullDownView.enableAutoFetchMore(true, 0);
	}

	/**
	 * A fresh RspNews is built for every request with this activity as its handler, so the reply
	 * or failure comes back through netResponse or netError.
	 */
	private void toRspNewsData(int pageNum, int pageSize){
		mRspNews = new RspNews(this);
		mRspNews.setData(pageNum, pageSize, "资讯");
		mRspNews.handler = this;
		mRspNews.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspNews);
	}
	
	/**
	 * Runs on the thread that created the activity; onRefresh and onMore post here from worker
	 * threads, so the requests and pull-down notifications happen on the UI thread. The refresh
	 * and more branches tell the pull-down view they are done as soon as the request is queued,
	 * before the reply arrives.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;

			case WHAT_DID_REFRESH:
				isRefesh = true;
				mPageNum = 0;
				toRspNewsData(mPageNum, iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;

			case WHAT_DID_MORE:
				isRefesh = false;
				toRspNewsData(++mPageNum, iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}

	};

	/**
	 * Adds one row and notifies the adapter at once, so a page of 20 rows triggers 20
	 * notifications.
	 */
	private void mapPutAddItem(String id, String title, String date){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemID", id);
		map.put("ItemTitle", title);
		map.put("ItemDate", date);
		listItem.add(map);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void netResponse(final Object obj) {
		// The reply is handed from a new thread to mHandler, which was created along with the
		// activity, so list and toast updates run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspNews) {
							mRspNews = (RspNews) obj;

							int total = mRspNews.rev_total;
							// A page with items is always taken; an empty page is still taken
							// while the list view reports at most one row, so the first load
							// finishes. Otherwise the search_is_all message is shown and
							// notifyDidLoad is not sent.
							if (total > 0 || mListView.getCount() <= 1) {
								if (isRefesh){
									listItem.clear();
								}
								for (int i = 0; i < total; i++) {
									String sID = mRspNews.rev_ObjNewsInfoArr[i].getSid();
									String sTitle = mRspNews.rev_ObjNewsInfoArr[i].getTitle();
									// Keeps only the text before the first space, so a timestamp
									// that carries a time of day shows its day part.
									String sDate = (mRspNews.rev_ObjNewsInfoArr[i].getUpdatetime()).split(" ")[0];
									mapPutAddItem(sID, sTitle, sDate);
								}
								Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
								msg.sendToTarget();
								
								IndexAct.isIndexNetError = false;
							} else {
								Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}
	
	private Handler mHandler =new Handler();

	@Override
	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspNews && !isRefesh) mPageNum--;
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		IndexAct.isIndexNetError = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listItem directly, so the list view's rows must line up one to one with
		// the listItem entries.
		final String sid = listItem.get(position).get("ItemID").toString();
		final String sTitle = listItem.get(position).get("ItemTitle").toString();
		
		Intent intent = new Intent();
		intent.putExtra("sID",sid);
		intent.putExtra("sTitle",sTitle);
		intent.putExtra("TITLE", getString(R.string.act_news));
		intent.setClass(this, DetailsAct.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Both this and onMore only post a message from a new thread; the request itself is sent
		// from mUIHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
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
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}
	
	
}
