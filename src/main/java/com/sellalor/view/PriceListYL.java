/*
 * Lists paged prices for one fixed site string and, when a row is tapped, asks for that item's
 * recent price series and opens LatestPriceActivity with it. onCreate attaches listItem to a
 * SimpleAdapter and requests page 0. Pull-to-refresh and fetch-more are routed through mUIHandler,
 * which updates isRefesh and mPageNum and sends an RspPrice request via NetSendThread. netResponse
 * moves each reply onto mHandler and then appends rows or launches the detail screen. netError
 * undoes the page step and raises the shared error flag.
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

public class PriceListYL extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,NetHandler{
	
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Data source for mAdapter: changes show up only after notifyDataSetChanged, and onItemClick
	 * looks up rows here by list position.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Written only by mUIHandler. netResponse uses it to decide whether to clear the list, and
	 * netError uses it to decide whether to undo a page step; it is false at start, so the first
	 * load appends.
	 */
	private boolean isRefesh; //是否是刷新还是更多
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	/**
	 * 请求输送类
	 */
	private RspPrice mRspPriceYL = null;
	/**
	 * 收到后服务器反馈的数据类
	 */
	RspPriceLatest mRspPriceLatest;
	/**
	 * 页码对象，从第一页开始
	 */
	private int mPageNum = 0;
	private int iNum = 20;
	
	public String RSP_SITE = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pricelist_yl);
		mPullDownView = (PullDownView) findViewById(R.id.price_listview_yl);
        mPullDownView.setOnPullDownListener(this);

        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(true);
        
        //初始化一个适配器
        mAdapter = new SimpleAdapter(this,
                listItem,
                R.layout.item_price_list,
                new String[] {"drugName", "origin", "price" ,"priceDate","stanDard"},
                new int[] { R.id.tv_Name, R.id.tv_Origin, R.id.tv_price ,R.id.tv_priceDate,R.id.tv_stanDard});

        mListView.setAdapter(mAdapter);
        
        toRspData(mPageNum,iNum);
        
        mPullDownView.enableAutoFetchMore(true, 0);
		
	}
	
	/**
	 * Creates a new RspPrice carrying the page, page size and this screen's site string, sets this
	 * activity as its handler and hands it to NetSendThread; the answer comes back through
	 * netResponse or netError.
	 */
	private void toRspData(int pageNum,int pageSize){
        //分页请求数据
        mRspPriceYL = new RspPrice(this);
        mRspPriceYL.setData(pageNum,pageSize ,"玉林");
        mRspPriceYL.handler = this;
        mRspPriceYL.httpType = KMConfig.POST;
        NetSendThread.getInstance().postNetMsg(mRspPriceYL);
	}
	
	/**
	 * Keys match the adapter's from-array. drugID is never displayed but is stored for
	 * onItemClick; notifying on every row means a 20-row page fires 20 notifications.
	 */
	private void mapPutAddItem(String drugID,String drugName,String origin,String price ,String priceDate,String stanDard){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("drugID",drugID);
		map.put("drugName", drugName);
		map.put("origin", origin);
		map.put("price", price);
		map.put("priceDate", priceDate);
		map.put("stanDard", stanDard);
		listItem.add(map);
		mAdapter.notifyDataSetChanged();
	}
	
    /**
     * 
     * 下拉刷新
     * 
     */

    public void onRefresh() {
        // The thread exists only to post WHAT_DID_REFRESH, so the handling itself happens on
        // mUIHandler's thread.
        new Thread(new Runnable() {

            public void run() {
                Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 
     * 加载更多
     * 
     */
    public void onMore() {
        new Thread(new Runnable() {

            public void run() {
                Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                msg.sendToTarget();
            }
        }).start();
    }
    
    /**
     * Created with the no-argument Handler constructor during field initialisation, so its
     * messages run on the main looper.
     */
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
		            
		            // Back to page 0; because isRefesh is true, the reply replaces the current
		            // rows instead of adding to them.
		            mPageNum= 0;
		            toRspData(mPageNum,iNum);
		            mAdapter.notifyDataSetChanged();
		            // Called as soon as the request is handed off, before its reply has arrived.
		            mPullDownView.notifyDidRefresh();
		            break;

		        case WHAT_DID_MORE:
		        	isRefesh = false;    
		        	// Pre-increment: with mPageNum at 2 this requests page 3 and stores 3; a
		        	// failure makes netError restore 2.
		        	toRspData(++mPageNum,iNum);
		        	mAdapter.notifyDataSetChanged();
		            mPullDownView.notifyDidMore();
		            break;
		    }
		}
	};
	
	private Handler mHandler = new Handler();
    public void netResponse(final Object obj) {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Posting to mHandler moves the body below onto the main thread, where the adapter
				// and toasts may be touched.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(obj instanceof RspPrice){
							  mRspPriceYL = (RspPrice)obj;
							  int total = mRspPriceYL.rev_total;
							  //返回数据空且不是初始界面或者结尾处理
							  if(total<=0&&mListView.getCount()>1){
								  Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
								  return;
							  }
							//刷新操作需要清空listItem
							if(isRefesh) listItem.clear();
							// Reads exactly rev_total entries of rev_ObjPriceInfoArr.
							for(int i=0;i<total;i++){
								String drugID = mRspPriceYL.rev_ObjPriceInfoArr[i].getDrugcategoryId();
								String drugName = mRspPriceYL.rev_ObjPriceInfoArr[i].getDrugName();
								String origin = mRspPriceYL.rev_ObjPriceInfoArr[i].getOrigin();
								String price =	mRspPriceYL.rev_ObjPriceInfoArr[i].getPrice();
								String priceDate = mRspPriceYL.rev_ObjPriceInfoArr[i].getPriceDate();
								String stanDard = mRspPriceYL.rev_ObjPriceInfoArr[i].getStandard();
								mapPutAddItem(drugID, drugName, origin, price, priceDate,stanDard);
							}
							 Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			        		  msg.sendToTarget();
			        		  // A static flag shared with PriceAct, cleared here on success and
			        		  // set in netError.
			        		  PriceAct.isPriceNetError = false;
						}
						else if(obj instanceof RspPriceLatest){
							// Stops the wait animation started in onItemClick, for both empty and
							// non-empty replies.
							Tools.stopWaitAni();
							mRspPriceLatest = (RspPriceLatest)obj;
							if(mRspPriceLatest.rev_total<=0){
								Toast.makeText(PriceListYL.this, "抱歉，此药材近一个月无数据!",Toast.LENGTH_LONG).show();
							}
							else{
								toLatestPriceActivity(mRspPriceLatest.rev_dataJArr,mRspPriceLatest.rev_priceJArr,mRspPriceLatest.getDrugName());
							}
							
						}
						
					}
				});
			}
		}).start();

    }
    
    public void netError(Object obj,int errorcode) {
    	// A failed fetch-more gives its page back, so the next one asks for that page again.
    	if(obj instanceof RspPrice && !isRefesh) mPageNum--;
    	// Only the detail request starts the wait animation, so only its failure stops it.
    	if(obj instanceof RspPriceLatest)
    		Tools.stopWaitAni();
    	//提示网络错误
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		PriceAct.isPriceNetError = true;
    }

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		//请求中药详情价格信息
		String drugID = listItem.get(position).get("drugID").toString();
		String drugName = listItem.get(position).get("drugName").toString();
		mRspPriceLatest = new RspPriceLatest(this);
		mRspPriceLatest.setData(drugID, "玉林",drugName);
		mRspPriceLatest.handler = this;
		mRspPriceLatest.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPriceLatest);
	    // The animation runs on the parent activity and is stopped in netResponse or netError.
	    Tools.startWaitAni(getParent());
	    
	}
	
	private void toLatestPriceActivity(JSONArray rev_dataJArr,JSONArray rev_priceJArr,String drugName){
		Intent intent = new Intent();
		// JSONArray cannot be put into an Intent extra as is, so both arrays are sent as JSON
		// text.
		intent.putExtra("rev_dataJArr", rev_dataJArr.toString());
		intent.putExtra("rev_priceJArr", rev_priceJArr.toString());
		intent.putExtra("drugName", drugName);
		intent.setClass(PriceListYL.this, LatestPriceActivity.class);
	    startActivity(intent);
	}

}
