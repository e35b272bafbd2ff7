/*
 * Shows a paged list of price rows for one fixed site string, with pull-down refresh and automatic
 * fetch-more, and opens a recent-price screen when a row is tapped. onCreate binds listItem to a
 * SimpleAdapter and sends the page-0 RspPrice request. onRefresh and onMore hand off through
 * mUIHandler, which resets or advances mPageNum and calls toRspData. Replies come back to
 * netResponse, which posts to mHandler so that rows are appended on the main thread; isRefesh
 * decides whether the old rows are cleared first. A tap sends an RspPriceLatest request under the
 * same site string, and its reply launches LatestPriceActivity; netError and a successful load
 * both write the shared PriceAct.isPriceNetError flag.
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
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspPrice;
import com.sellalor.netsendrsp.RspPriceLatest;
import com.sellalor.price.LatestPriceActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PriceListBZ extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, NetHandler {
	/** 数据集 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/** 下拉刷新分页列表 */
	private PullDownView mPullDownView;
	/** 列表listView */
	private ListView mListView;
	/** 适配器 */
	private SimpleAdapter mAdapter;
	/** 价格请求 */
	private RspPrice mRspPriceBZ = null;
	/** 最近一个月的价格请求 */
	RspPriceLatest mRspPriceLatest;

	/** 下拉刷新标志（true 时收到数据先清空列表） */
	private boolean isRefesh;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/** 分页参数 */
	private int mPageNum = 0;
	/**
	 * Page size sent with every price request: the first load, each refresh and each fetch-more.
	 */
	private int iNum = 20;

	public String RSP_SITE = null;

	/** 消息映射UI线程(内部类) */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				// Set before sending, so the reply clears the old rows only when the new page
				// arrives and the list is not empty while waiting.
				isRefesh = true;
				mPageNum = 0;
				toRspData(mPageNum, iNum);
				// Runs right after the request is queued, before any reply; the rows are redrawn
				// again when WHAT_DID_LOAD_DATA arrives.
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				// Pre-increment: after the first load at page 0, the first fetch-more requests
				// page 1 and the next requests page 2.
				toRspData(++mPageNum, iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so runnables posted here from netResponse
	 * touch views and listItem on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pricelist_bz);
		mPullDownView = (PullDownView) findViewById(R.id.price_listview_bz);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		mAdapter = new SimpleAdapter(this, listItem, R.layout.item_price_list,
				new String[] { "drugName", "origin", "price", "priceDate",
						"stanDard" }, new int[] { R.id.tv_Name, R.id.tv_Origin,
						R.id.tv_price, R.id.tv_priceDate, R.id.tv_stanDard });
		mListView.setAdapter(mAdapter);
		// The first load uses page 0 while isRefesh is still false, so the reply clears nothing.
		this.toRspData(mPageNum, iNum);
		/** 开启自动加载更多 */
		mPullDownView.enableAutoFetchMore(true, 0);
	}

	/** 价格请求数据设置 */
	private void toRspData(int pageNum, int pageSize) {
		mRspPriceBZ = new RspPrice(this);
		// The third argument is a fixed site string, and onItemClick sends the same string with
		// its RspPriceLatest request.
		mRspPriceBZ.setData(pageNum, pageSize, "\u4eb3\u5dde");
		mRspPriceBZ.handler = this;
		mRspPriceBZ.httpType = KMConfig.POST;
		// The request carries this activity as its handler, so the result comes back through
		// netResponse or netError.
		NetSendThread.getInstance().postNetMsg(mRspPriceBZ);
	}

	/** 填充工具 */
	private void mapPutAddItem(String drugId, String drugName, String Origin,
			String price, String priceDate, String stanDard) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("drugID", drugId);
		map.put("drugName", drugName);
		map.put("origin", Origin);
		map.put("price", price);
		map.put("priceDate", priceDate);
		map.put("stanDard", stanDard);
		listItem.add(map);
		// Notifies once per added row; the WHAT_DID_LOAD_DATA message sent after the loop notifies
		// again and ends the pull-down load state.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void netResponse(final Object obj) {
		// The extra thread only posts to mHandler, so everything below still runs on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspPrice) {
							mRspPriceBZ = (RspPrice) obj;
							int mCount = mRspPriceBZ.rev_total;
							// An empty reply is still treated as a load while the list shows at
							// most one row, so the pull-down view gets notifyDidLoad; otherwise an
							// empty reply only shows the search_is_all toast and leaves
							// PriceAct.isPriceNetError unchanged.
							if (mCount > 0 || mListView.getCount() <= 1) {
								if (isRefesh) {
									listItem.clear();
								}
								// Reads exactly rev_total entries, so rev_ObjPriceInfoArr must
								// hold at least that many.
								for (int i = 0; i < mCount; i++) {
									String drugId = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getDrugcategoryId();
									String drugName = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getDrugName();
									String drugOrigin = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getOrigin();
									String price = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getPrice();
									String priceDate = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getPriceDate();
									String stanDard = mRspPriceBZ.rev_ObjPriceInfoArr[i]
											.getStandard();
									mapPutAddItem(drugId, drugName, drugOrigin,
											price, priceDate, stanDard);
								}
								Message msgs = mUIHandler
										.obtainMessage(WHAT_DID_LOAD_DATA);
								msgs.sendToTarget();
								// Clears the shared error flag that netError sets, but only on
								// this load path.
								PriceAct.isPriceNetError = false;
								return;
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.search_is_all,
										Toast.LENGTH_SHORT).show();
							}
						} else if (obj instanceof RspPriceLatest) {
							// Ends the wait animation that onItemClick started, whether or not
							// data came back.
							Tools.stopWaitAni();
							mRspPriceLatest = (RspPriceLatest) obj;
							if (mRspPriceLatest.rev_total <= 0) {
								Toast.makeText(PriceListBZ.this,"抱歉，此药材近一个月无数据!" , Toast.LENGTH_LONG)
										.show();
								return;
							}
							toLatestPriceActivity(mRspPriceLatest.rev_dataJArr,
									mRspPriceLatest.rev_priceJArr,
									mRspPriceLatest.getDrugName());
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorNum) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspPrice && !isRefesh) mPageNum--;
		// Stops the wait animation here too, so a failed row tap doesn't leave it running.
		if (obj instanceof RspPriceLatest) {
			Tools.stopWaitAni();
		}
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		PriceAct.isPriceNetError = true;
	}

	/** 点击条目Item 药材ID获取 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes listItem directly; drugID and drugName are the values mapPutAddItem stored
		// for that row.
		String rspDrugId = listItem.get(pos).get("drugID").toString();// 药材ID
		String DrugName = listItem.get(pos).get("drugName").toString();
		mRspPriceLatest = new RspPriceLatest(this);
		mRspPriceLatest.setData(rspDrugId, "\u4eb3\u5dde", DrugName);
		mRspPriceLatest.handler = this;
		mRspPriceLatest.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPriceLatest);
		// The animation is shown in the parent activity and is stopped in netResponse or netError.
		Tools.startWaitAni(getParent());
	}

	/** 跳转到最近一个月的价格界面 */
	private void toLatestPriceActivity(JSONArray rsp_monthpriceJArr,
			JSONArray rsp_monthpriceBigJArr, String drugName) {
		Intent i = new Intent();
		// Both JSON arrays travel as String extras under the keys rev_dataJArr and rev_priceJArr.
		i.putExtra("rev_dataJArr", rsp_monthpriceJArr.toString());
		i.putExtra("rev_priceJArr", rsp_monthpriceBigJArr.toString());
		i.putExtra("drugName", drugName);
		i.setClass(this, LatestPriceActivity.class);
		startActivity(i);
	}

	/** 下拉刷新回调 */
	@Override
	public void onRefresh() {
		// The thread only sends WHAT_DID_REFRESH, so the page reset and the request happen in
		// mUIHandler on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
	}

	/** 加载更多回调 */
	@Override
	public void onMore() {
		// Same hand-off as onRefresh; the page is advanced in mUIHandler, not here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}
}
