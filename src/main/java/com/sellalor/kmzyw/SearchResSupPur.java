/*
 * Shows paged supply or purchase search results in a pull-down list and offers to call the poster
 * when a row is tapped. Whether supply or purchase is queried, and which title text is used,
 * depends on SearchRecord.TableName being "tb_Supply". The first page is posted from onCreate;
 * replies reach netResponse, which switches to the main thread and appends rows to listItem behind
 * the SimpleAdapter. Refresh and fetch-more messages pass through mUIHandler, which resets or
 * advances mPageNum and sets isRefesh. The reply handler reads that flag to decide whether to
 * clear the list.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.sellalor.netsendrsp.RspPursupQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResSupPur extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,NetHandler{
	private PullDownView mPullDownView;
	private ListView mListView;
	private RspPursupQuery mPursupQuery ;
	private TextView mResTitleText;
	
	private SimpleAdapter mAdapter ;
	/**
	 * Each map holds exactly the five keys the adapter binds; the click handler reads
	 * "mobilePhone".
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Zero-based page index, with iNum rows per page.
	 */
	private int mPageNum = 0;
	private int iNum = 20;
	private String mInfo;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * False at first, so the first page appends; set by mUIHandler before each refresh or more
	 * query.
	 */
	private boolean isRefesh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_res_pursup);
		
		mResTitleText = (TextView)findViewById(R.id.search_res_pursup_text);
		mPullDownView = (PullDownView)findViewById(R.id.search_suppur_listview);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		
		mAdapter = new SimpleAdapter(
				SearchResSupPur.this, 
				listItem, 
				R.layout.item_suppur_list, 
				new String[] {"title","startDate","offerSpecific","contact","mobilePhone"}, 
				new int[] {R.id.tv_title,R.id.tv_startDate,R.id.tv_offerSpecific,R.id.tv_contact,R.id.tv_mobilePhone}
		);
		//添加并且显示
		mListView.setAdapter(mAdapter);

		Intent intent = getIntent();
		mInfo = intent.getStringExtra("SEARCH_WHAT");
		QueryPursup(mPageNum,iNum);
		
		mPullDownView.enableAutoFetchMore(true, 0);
	}
	
	/**
	 * Any table name other than "tb_Supply" queries purchases. Each call replaces mPursupQuery,
	 * and handler = this routes the reply back here.
	 */
	private void QueryPursup(int curr_page,int page_size){
		mPursupQuery = new RspPursupQuery(this);
		if(SearchRecord.TableName.equals("tb_Supply")){
			mPursupQuery.setData(curr_page, page_size, mInfo, "supply");
		}else{
			mPursupQuery.setData(curr_page, page_size, mInfo, "purchase");
		}
		mPursupQuery.handler = this;
		mPursupQuery.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mPursupQuery);
	}
	
	private void mapPutAddItem(String title,String startDate, String offerSpecific, String contact, String mobilePhone){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("startDate", startDate);
		map.put("offerSpecific", offerSpecific);
		map.put("contact", contact);
		map.put("mobilePhone",mobilePhone);
		
		listItem.add(map);
		// Notified per row; the load message notifies once more after the page is in.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows with a null or empty phone do nothing on click.
		Object phone = listItem.get(position).get("mobilePhone");
		if(phone!=null&&!"".equals(phone)){
			
			// The dialog and toast use the parent activity as their context.
			PhoneDialog(phone,this.getParent());
		}
	}
	
	private void PhoneDialog(final Object phone, Context mContext){
		// The value "无" marks a poster with no number, so a toast is shown instead of the dialog.
		if(phone.toString().equals("无")){
			Toast.makeText(mContext, "该用户未提供电话号码，无法呼叫！", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("是否呼叫该用户？");
	
			builder.setTitle("提示");
		
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming dials the number straight away with ACTION_CALL on a tel: URI.
					String mobile_Phone = phone.toString();
					Intent intent = new Intent(
							Intent.ACTION_CALL,Uri.parse("tel:"+mobile_Phone));
					SearchResSupPur.this.startActivity(intent);
					dialog.dismiss();
				}
			});
		
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
	}
	
	
	/**
	 * Runs on the main thread. The PullDownView notify calls come right after the query is sent,
	 * before the reply. For more, the pre-increment asks page 0 + 1 = 1 after the first load.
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
				QueryPursup(mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				QueryPursup(++mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Main-thread handler used to run reply handling and passed to the error alert.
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
		    			if(obj instanceof RspPursupQuery){
		    				mPursupQuery = (RspPursupQuery)obj;
		    				
		    				// Only a refresh that returns rows clears the list; an empty refresh
		    				// keeps the old rows.
		    				if(isRefesh && mPursupQuery.rev_total > 0){
		    					listItem.clear();
		    				}
		    				
		    				int total = mPursupQuery.rev_total;
		    				// An empty page when the list already counts more than one item means
		    				// paging is done: a toast is shown and the load message is skipped.
		    				// Otherwise nothing was found at all.
		    				if(total <= 0){
		    					if(mListView.getCount()>1){
		    						Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
		    						return;
		    					}
		    					if(SearchRecord.TableName.equals("tb_Supply"))
		    						mResTitleText.setText(R.string.search_not_supply_result);
		    					else
		    						mResTitleText.setText(R.string.search_not_purchase_result);
		    					Toast.makeText(getApplicationContext(), R.string.search_no_found, Toast.LENGTH_LONG).show();
		    				}else{
		    					if(SearchRecord.TableName.equals("tb_Supply"))
		    						mResTitleText.setText(R.string.search_supply_result);
		    					else
		    						mResTitleText.setText(R.string.search_purchase_result);
		    					
		    					// Uses the first rev_total entries of rev_ObjPursupInfoArr, so the
		    					// array must hold at least that many. Each startDate is
		    					// reformatted by Tools.getTime before display.
		    					for (int i = 0; i < total; i++){
		    						String title = mPursupQuery.rev_ObjPursupInfoArr[i].getTitle();
		    						String startDate = mPursupQuery.rev_ObjPursupInfoArr[i].getStartDate(); 
		    						startDate = Tools.getTime(startDate);
		    						String offerSpecific = mPursupQuery.rev_ObjPursupInfoArr[i].getOfferSpecific();
		    						String contact = mPursupQuery.rev_ObjPursupInfoArr[i].getContact();
		    						String mobilePhone = mPursupQuery.rev_ObjPursupInfoArr[i].getMobilePhone();
		    						mapPutAddItem(title,startDate,offerSpecific,contact,mobilePhone);
		    					}
		    				}
		    					    				
		    				// Makes the title visible and ends the PullDownView load state.
		    				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		    				msg.sendToTarget();		    			
		    			}
		    						
		    		}
				});
			}
		}).start();	
	}
	
	@Override
	public void netError(Object obj, int errorcode) {
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if(obj instanceof RspPursupQuery && !isRefesh) mPageNum--;
		// Any request's failure shows the network alert through the main-thread handler.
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
