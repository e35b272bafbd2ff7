/*
 * Shows paged results of a herb price search in a pull-down list, and opens a price-history screen
 * when a row is tapped. onCreate reads the search text from the launching intent and posts the
 * first page query to the shared NetSendThread. Replies come back through netResponse, which moves
 * to the main thread and appends rows to listItem, the list behind the SimpleAdapter.
 * Pull-to-refresh and fetch-more go through mUIHandler, which resets or advances mPageNum and sets
 * isRefesh; the reply handler later reads isRefesh to decide whether old rows are cleared first.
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
import com.sellalor.netsendrsp.RspPriceLatest;
import com.sellalor.netsendrsp.RspPriceQuery;
import com.sellalor.price.LatestPriceActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SearchResPrice extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,NetHandler{
	/**
	 * Static, so every instance sends and shows the same site; it goes with every query and into
	 * the title text.
	 */
	public static String mSite = "亳州";
	private PullDownView mPullDownView;
	private ListView mListView;
	private RspPriceQuery mPriceQuery ;
	private RspPriceLatest mPriceLatest;
	
	private TextView mResTitleText;
	
	private SimpleAdapter mAdapter ;
	/**
	 * Each map holds the five keys the adapter binds, plus "ID" and "site", which only onItemClick
	 * reads.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Zero-based page index; iNum is the page size sent with every query.
	 */
	private int mPageNum = 0;
	private int iNum = 20;
	private String mInfo;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Starts false, so the first load appends rather than clears; set by mUIHandler before the
	 * matching query is sent.
	 */
	private boolean isRefesh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_res_price);
		
		mResTitleText = (TextView)findViewById(R.id.search_res_price_text);
		mPullDownView = (PullDownView)findViewById(R.id.search_res_price_listview);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		
		mAdapter = new SimpleAdapter(
				SearchResPrice.this, 
				listItem, 
				R.layout.item_price_list, 
				new String[] {"drugName","origin","price","priceDate","stanDard"}, 
				new int[] {R.id.tv_Name,R.id.tv_Origin,R.id.tv_price,R.id.tv_priceDate,R.id.tv_stanDard}
		);
		//添加并且显示
		mListView.setAdapter(mAdapter);

		Intent intent = getIntent();
		mInfo = intent.getStringExtra("SEARCH_WHAT");
		QueryPrice(mPageNum,iNum);
		
		mPullDownView.enableAutoFetchMore(true, 0);
	}
	
	/**
	 * Replaces mPriceQuery with a new request each call; setting handler to this routes the reply
	 * to netResponse or netError.
	 */
	private void QueryPrice(int curr_page,int page_size){
		mPriceQuery = new RspPriceQuery(this);
		mPriceQuery.setData(curr_page, page_size, mInfo, mSite);
		mPriceQuery.handler = this;
		mPriceQuery.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mPriceQuery);
	}
		
	private void mapPutAddItem(String drugcId,String drugName, String origin, String price, String priceDate, String standard, String site){

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", drugcId);
		map.put("drugName", drugName);
		map.put("origin", origin);
		map.put("price",price);
		map.put("priceDate", priceDate);
		map.put("stanDard", standard);
		map.put("site", site);

		listItem.add(map);
		// The adapter is notified once per row, and again by the load message after the whole page
		// is added.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes listItem directly, so row order must match the list order.
		String drugID = listItem.get(position).get("ID").toString();
		String drugName = listItem.get(position).get("drugName").toString();
		String site = listItem.get(position).get("site").toString();
		
		// The reply arrives in netResponse's RspPriceLatest branch, which starts the price screen.
		mPriceLatest = new RspPriceLatest(this);
		mPriceLatest.setData(drugID, site, drugName);
		mPriceLatest.handler = this;
		mPriceLatest.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mPriceLatest);
	}
	
	/**
	 * Both arrays are passed as their JSON text, since the extras carry strings.
	 */
	private void toLatestPriceActivity(JSONArray rev_dataJArr,JSONArray rev_priceJArr,String drugName){
		Intent intent = new Intent();
		intent.putExtra("rev_dataJArr", rev_dataJArr.toString());
		intent.putExtra("rev_priceJArr", rev_priceJArr.toString());
		intent.putExtra("drugName", drugName);
		
		intent.setClass(this, LatestPriceActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Created during field setup on the main thread, so all three cases run there. Refresh and
	 * more call the PullDownView notify methods right after sending the query, not when its reply
	 * arrives. For more, the pre-increment turns page 0 into a request for page 1.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_DID_LOAD_DATA:
				mResTitleText.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				
				isRefesh = true;
				mPageNum = 0 ;
				QueryPrice(mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				QueryPrice(++mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Bound to the main thread; used to run reply handling there and passed to the error alert.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		        mHandler.post(new Runnable() {
		    		@SuppressWarnings("unchecked")
					public void run() {
		    			String str = "";
		    			if(obj instanceof RspPriceQuery){
		    				mPriceQuery = (RspPriceQuery)obj;
		    				
		    				// Old rows are cleared only when a refresh brings rows, so an empty
		    				// refresh keeps the current list.
		    				if(isRefesh && mPriceQuery.rev_total > 0){
		    					listItem.clear();
		    				}
		    				
		    				int total = mPriceQuery.rev_total;
		    				// No rows: if the list already counts more than one item, this is the
		    				// end of paging; return skips the load message. Otherwise the search
		    				// found nothing and the title says so.
		    				if(total <= 0){
		    					if(mListView.getCount()>1){
		    						Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
		    						return;
		    					}
		    					str = getString(R.string.search_not_price_result)+mSite+getString(R.string.search_price_info);
		    					mResTitleText.setText(str);
		    					Toast.makeText(getApplicationContext(), R.string.search_no_found, Toast.LENGTH_LONG).show();
		    				}else{
		    					str = getString(R.string.search_price_result)+mSite+getString(R.string.search_price_info);
		    					mResTitleText.setText(str);
		    					// Reads the first rev_total entries of rev_ObjPriceInfoArr, so the
		    					// array must hold at least that many.
		    					for (int i = 0; i < total; i++){
		    						String drugID = mPriceQuery.rev_ObjPriceInfoArr[i].getDrugcategoryId();
		    						String drugName = mPriceQuery.rev_ObjPriceInfoArr[i].getDrugName(); 
		    						String origin = mPriceQuery.rev_ObjPriceInfoArr[i].getOrigin();
		    						String price = mPriceQuery.rev_ObjPriceInfoArr[i].getPrice();
		    						String priceDate = mPriceQuery.rev_ObjPriceInfoArr[i].getPriceDate();
		    						String standard = mPriceQuery.rev_ObjPriceInfoArr[i].getStandard();
		    						String site = mPriceQuery.rev_ObjPriceInfoArr[i].getSite();
		    						mapPutAddItem(drugID,drugName,origin,price,priceDate,standard,site);
		    					}
		    				}
		    					    				
		    				// Shows the title and tells PullDownView the load finished.
		    				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		    				msg.sendToTarget();		    			
		    			}else if(obj instanceof RspPriceLatest){
		    				mPriceLatest = (RspPriceLatest)obj;
		    				// An empty history shows a toast and opens no screen.
		    				if(mPriceLatest.rev_total<=0){
		    					Toast.makeText(SearchResPrice.this, "抱歉，此药材近一个月无数据!", Toast.LENGTH_LONG).show();
		    					return;
		    		    	}
		    				toLatestPriceActivity(mPriceLatest.rev_dataJArr,mPriceLatest.rev_priceJArr,mPriceLatest.getDrugName());
		    				
		    			}
		    						
		    		}
				});
			}
		}).start();	
	}
	
	@Override
	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if(obj instanceof RspPriceQuery && !isRefesh) mPageNum--;
		// Reported for both request types, through the main-thread handler.
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
	}

	
	@Override
	public void onRefresh() {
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
