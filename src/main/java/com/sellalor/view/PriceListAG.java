/*
 * Shows a paged, pull-to-refresh list of 安国 market prices, and opens a recent price history for a
 * tapped drug. Requests go out as RspPrice or RspPriceLatest objects on NetSendThread, with this
 * activity as their handler. netResponse moves each result onto the main thread, where price rows
 * are appended to listItem, the SimpleAdapter's backing list. Pull gestures reach onRefresh and
 * onMore, which message mUIHandler. mUIHandler sets isRefesh and mPageNum before sending the next
 * request, and netResponse reads isRefesh to decide whether to clear the old rows.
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

public class PriceListAG extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,NetHandler{

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	private ListView mListView;
	private PullDownView mPullDownView;
	private SimpleAdapter mAdapter;
	/**
	 * True while the pending price request is a refresh, so its rows replace the list instead of
	 * extending it.
	 */
	private boolean isRefesh;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();;
	RspPriceLatest mRspPriceLatest;
	private RspPrice mRspPriceAG = null;
	
	/**
	 * Zero-based page number. A refresh resets it to 0, each "more" adds 1 and a failed one
	 * takes it back.
	 */
	private int mPageNum = 0;	// 起始页
	private int iNum = 20;		// 记录条数，默认为20条
	public String RSP_SITE=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pricelist_ag);
		mPullDownView = (PullDownView) findViewById(R.id.price_listview_ag);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		
		// These keys map row fields to item views; drugID is kept in each row only for
		// onItemClick.
		mAdapter = new SimpleAdapter(this, listItem, R.layout.item_price_list,
				new String[] {"drugName", "origin", "price", "priceDate", "stanDard" },
				new int[] { R.id.tv_Name, R.id.tv_Origin, R.id.tv_price, R.id.tv_priceDate, R.id.tv_stanDard});
		mListView.setAdapter(mAdapter);
		
		// The first page is requested while isRefesh is still false, so its rows are appended to
		// the empty list.
		toRspData(mPageNum, iNum);
		mPullDownView.enableAutoFetchMore(true, 0);
	}
	
	@SuppressWarnings("deprecation")
	private void toRspData(int pageNum, int pageSize) {
		
		// A new request object is built on each call, so mRspPriceAG points only at the latest
		// request or response.
		mRspPriceAG = new RspPrice(this);
		mRspPriceAG.setData(pageNum, pageSize, "安国");
		mRspPriceAG.handler = this;
		mRspPriceAG.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPriceAG);
	}
	
	private void mapPutAddItem(String drugID, String drugName, String origin, String price, String priceDate, String stanDard){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("drugID", drugID);
		map.put("drugName", drugName);
		map.put("origin", origin);
		map.put("price", price);
		map.put("priceDate", priceDate);
		map.put("stanDard", stanDard);
		listItem.add(map);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Created along with the activity, so runnables posted to it run on the main thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void netResponse(final Object obj) {
		// The worker thread only posts back to mHandler, so every list and adapter change happens
		// on the main thread.
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						if (obj instanceof RspPrice) {
							mRspPriceAG = (RspPrice)obj;
							int total = mRspPriceAG.rev_total;
							// Rows load when the response has any, or when the list view shows at
							// most one item. Otherwise an empty later page means everything is
							// shown, and a toast says so. For example, page 3 returning 0 rows
							// with 60 already listed shows only the toast.
							if(total>0 || mListView.getCount()<=1){
								// Old rows are cleared only when the refresh response arrives, so
								// they stay visible until then.
								if (isRefesh) {
									listItem.clear();
								}
								// Reads total entries from rev_ObjPriceInfoArr, which must hold at
								// least that many; each mapPutAddItem call also notifies the
								// adapter.
								for(int i=0;i<total;i++){
									String drugID = mRspPriceAG.rev_ObjPriceInfoArr[i].getDrugcategoryId();
									String drugName = mRspPriceAG.rev_ObjPriceInfoArr[i].getDrugName();
									String origin = mRspPriceAG.rev_ObjPriceInfoArr[i].getOrigin();
									String price = mRspPriceAG.rev_ObjPriceInfoArr[i].getPrice();
									String priceDate = mRspPriceAG.rev_ObjPriceInfoArr[i].getPriceDate();
									String stanDard = mRspPriceAG.rev_ObjPriceInfoArr[i].getStandard();
									mapPutAddItem(drugID,drugName,origin,price,priceDate,stanDard);
								}
								Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
								msg.sendToTarget();
								PriceAct.isPriceNetError = false;
							}else{
								Toast.makeText(getApplicationContext(),R.string.search_is_all,Toast.LENGTH_SHORT).show();
							}	
						}else if(obj instanceof RspPriceLatest){
							// Stops the wait animation that onItemClick started.
							Tools.stopWaitAni();
							mRspPriceLatest = (RspPriceLatest) obj;
							if(mRspPriceLatest.rev_total<=0){
								Toast.makeText(PriceListAG.this, "抱歉，此药材近一个月无数据!", Toast.LENGTH_LONG).show();
							}else{
								toLatestPriceActivity(mRspPriceLatest.rev_dataJArr, mRspPriceLatest.rev_priceJArr, mRspPriceLatest.getDrugName());
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspPrice && !isRefesh) mPageNum--;
		if(obj instanceof RspPriceLatest){
			Tools.stopWaitAni();
		}
		// The alert is posted through mHandler, and the failure is recorded in PriceAct's shared
		// flag.
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		PriceAct.isPriceNetError = true;
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				// Page 0 is requested again, and notifyDidRefresh is called straight away rather
				// than after the response.
				isRefesh = true;
				mPageNum = 0;
				toRspData(mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				// This is a pre-increment, so after page 0 the next request is for page 1;
				// netError undoes it if that request fails.
				toRspData(++mPageNum, iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listItem directly and supplies the drug id and name for the history
		// request.
		String drugID = listItem.get(position).get("drugID").toString();
		String drugName = listItem.get(position).get("drugName").toString();
		mRspPriceLatest = new RspPriceLatest(this);
		mRspPriceLatest.setData(drugID, "安国", drugName);
		mRspPriceLatest.handler = this;
		mRspPriceLatest.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPriceLatest);
		// The wait animation is given the hosting ActivityGroup rather than this embedded
		// activity.
		Tools.startWaitAni(getParent());
	}
	
	private void toLatestPriceActivity(JSONArray rev_dataJArr,JSONArray rev_priceJArr,String drugName) {
		Intent intent=new Intent();
      	// The JSON arrays travel as text, so LatestPriceActivity receives strings, not arrays.
      	intent.putExtra("rev_dataJArr", rev_dataJArr.toString());
      	intent.putExtra("rev_priceJArr", rev_priceJArr.toString());
      	intent.putExtra("drugName", drugName);
		intent.setClass(this, LatestPriceActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// The message goes to mUIHandler, even when sent from a new thread, and is handled on the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
		
	}

	@Override
	public void onMore() {
		// Follows the same pattern as onRefresh, but carries WHAT_DID_MORE.
		new Thread(new Runnable() {
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}
	
}
