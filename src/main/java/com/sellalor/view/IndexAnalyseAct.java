/*
 * Shows a paged list of "分析" news items and opens the tapped item in DetailsAct. Each request is
 * an RspNews posted through NetSendThread, and the reply comes back through netResponse. That
 * reply is moved onto the handler's thread, where its rows are added to listItem, the list behind
 * mAdapter. Pull-to-refresh and fetch-more reach mUIHandler. There the shared mPageNum and
 * isRefesh are set before the next request is sent. isRefesh then decides whether the reply
 * replaces the rows or is appended to them.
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

/**
 * 首页(分析)
 * @Class	IndexAnalyseAct.java
 **/
public class IndexAnalyseAct extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, NetHandler {
	/** ListView */
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Backing rows for mAdapter; each map holds ItemID, ItemTitle and ItemDate, but only title and
	 * date are bound to views, while ItemID is read back on click.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;
	/**
	 * Replaced by a new object on every request and again by the object handed to netResponse.
	 */
	private RspNews mRspAnalyse = null;//分析数据

	/**
	 * Sent as startID: 0 on create and refresh, raised by one per fetch-more, so it counts pages
	 * (0, 1, 2...) rather than rows.
	 */
	private int mPageNum = 0;
	private int iNum = 20;//默认
	/**
	 * Read when a reply arrives to choose between clearing and appending; it starts false, so the
	 * first page from onCreate is appended to the empty list.
	 */
	private boolean isRefesh;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_analyse);
		
		mPullDownView = (PullDownView)findViewById(R.id.analyse_listview);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true); //设置快速滚动（拉动滑块，快速滚屏），显示快速滚动图标
		
		// 生成动态数组，加入数据		生成适配器的Item和动态数组对应的元素
		mAdapter = new SimpleAdapter(
				this,
				listItem,
				R.layout.item_news_list,
				new String[]{"ItemTitle","ItemDate"},
				new int[]{R.id.text_title,R.id.text_date}
				);
		mListView.setAdapter(mAdapter);

		// The first page is requested before auto fetch-more is switched on.
		toRspNewsData(mPageNum,iNum); //发送协议
		mPullDownView.enableAutoFetchMore(true, 0);
	}
	
	/**
	 * 发送网络请求
	 * @param startID
	 * @param number
	 */
	private void toRspNewsData(int startID, int number){
		mRspAnalyse = new RspNews(this);
		mRspAnalyse.setData(startID,number,"分析");
		mRspAnalyse.handler = this;
		mRspAnalyse.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspAnalyse);
	}
	
	private void mapPutAddItem(String id, String title, String date){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemID", id); //id
		map.put("ItemTitle", title); //标题
		map.put("ItemDate", date); //日期
		listItem.add(map);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Built with the activity, so its posts run on the looper of the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler();

	public void netResponse(final Object obj) {
		
		// The worker thread does nothing but post to mHandler, so every change to listItem and the
		// adapter happens on that handler's thread.
		new Thread(new Runnable() {
			public void run() {

				mHandler.post(new Runnable() {//运行在UI线程中
					public void run() {
						if (obj instanceof RspNews) { //请求新闻
							mRspAnalyse = (RspNews) obj;
							int total = mRspAnalyse.rev_total;
							// Rows are taken when the reply has any, or when the list view holds
							// at most one entry; e.g. total 0 with a filled list shows the
							// search_is_all toast and keeps the rows and page as they are.
							if(total > 0 || mListView.getCount() <=1)
							{
								if(isRefesh)
									listItem.clear();
								String sID, sTitle, sDate;
								// Reads rev_ObjNewsInfoArr from 0 to total-1, so the array must
								// hold at least rev_total entries.
								for(int i=0;i<total;i++)
								{
									sID = mRspAnalyse.rev_ObjNewsInfoArr[i].getSid();
									sTitle = mRspAnalyse.rev_ObjNewsInfoArr[i].getTitle();
									// Keeps only the text before the first space, e.g. "a b"
									// becomes "a".
									sDate = mRspAnalyse.rev_ObjNewsInfoArr[i].getUpdatetime().split(" ")[0];
									mapPutAddItem(sID, sTitle, sDate);
								}
								
								// Sent after every added row has already notified the adapter; its
								// handler also ends the pull view's loading state.
								Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
								msg.sendToTarget();
								// Static flag shared with IndexAct; cleared on each accepted reply
								// and set again by netError.
								IndexAct.isIndexNetError = false;
							}
							else{
								Toast.makeText(getApplicationContext(),
										R.string.search_is_all, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});

			}

		}).start();
	}

	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspNews && !isRefesh) mPageNum--;
		Tools.NetAlertError(R.string.net_error_to_signal,mHandler,this);
		IndexAct.isIndexNetError = true;
	}

	// 添加点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position is used directly as an index into listItem.
		String sid = listItem.get(position).get("ItemID").toString();
		String sTitle = listItem.get(position).get("ItemTitle").toString();
		
		Intent intent=new  Intent();
		intent.putExtra("sID",sid);
		intent.putExtra("sTitle", sTitle);
		intent.putExtra("TITLE", getString(R.string.act_analyse));
		intent.setClass(this, DetailsAct.class);
		startActivity(intent);
		
	}

	
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidLoad();
					break;
				case WHAT_DID_REFRESH:
					isRefesh = true;
					mPageNum = 0;
					// The request goes out and notifyDidRefresh runs at once; the old rows stay
					// until the reply arrives and clears them.
					toRspNewsData(mPageNum,iNum);
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidRefresh();
					break;
				case WHAT_DID_MORE:
					isRefesh = false;
					// Pre-increment sends the next page, e.g. after page 0 this requests page 1.
					toRspNewsData(++mPageNum,iNum);
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The thread only relays WHAT_DID_REFRESH, so the refresh work itself runs in mUIHandler.
		new Thread(new Runnable() {
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}

	
}
