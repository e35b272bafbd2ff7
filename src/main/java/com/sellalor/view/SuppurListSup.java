/*
 * Shows a paged list of supply entries fetched over the network, with pull-down refresh, pull-up
 * load-more and a tap-to-call dialog. onCreate binds a SimpleAdapter to listItem and requests page
 * 0. PullDownView callbacks post messages to mUIHandler, which sets isRefesh and mPageNum and then
 * calls toRspData. Replies come back through netResponse, which appends rows on the main thread
 * (clearing them first on refresh), or through netError. listItem is shared by the adapter and
 * onItemClick, so a row's position selects its map.
 */
package com.sellalor.view;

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
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.PullDownView;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspPursupGY;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>使用 PullDownView 下拉刷新 的供应信息ListView列表</dd>
 * <dt><b>Description:</b></dt>
 * <dd>下拉刷新，上拉加载更多，点击ListView条目弹出窗口确认后拨打电话</dd>
 * </dl>
 */
public class SuppurListSup extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,NetHandler {
	
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	
	/**
	 * Each map uses the five keys listed in onCreate. It is only changed inside mHandler posts and
	 * read on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
	 //储存列表的信息  
	 	
	// ====================================== http =======================
	
		private RspPursupGY mRspPursupGY = null;			// 解析http回应之对象	     
		
		/**
		 * Refresh resets this to 0, load-more pre-increments it, and a failed load-more decrements
		 * it. Example: with pages 0 and 1 loaded, onMore asks for page 2; if that fails, the value
		 * drops back to 1, so the next onMore asks for page 2 again.
		 */
		private int mPageNum = 0 ;							//页码
		private int iNum = 20;								//每页条数
    	    	
    	/**
    	 * Set only by the last refresh or load-more message. It starts false, so the first
    	 * response appends instead of clearing.
    	 */
    	private boolean isRefesh;							//是否刷新
    	/**
    	 * Created during field initialisation on the main thread, so its posts run there.
    	 */
    	private Handler mHandler = new Handler();  
	
	// ====================================== end  ======================
      
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.act_suppurlist_sup);  
          
        mPullDownView = (PullDownView) findViewById(R.id.suppur_listview_sup);  
          
        mPullDownView.setOnPullDownListener(this);  
          
        mListView = mPullDownView.getListView();
        
        mListView.setOnItemClickListener(this);
        
        mListView.setFastScrollEnabled(true);
        
        
        // The key array and the view-id array pair by index, for example "title" goes to tv_title.
        mAdapter = new SimpleAdapter(SuppurListSup.this, listItem, R.layout.item_suppur_list, new String[] {"title","startDate","offerSpecific","contact","mobilePhone"} 
        , new int[] {R.id.tv_title,R.id.tv_startDate,R.id.tv_offerSpecific,R.id.tv_contact,R.id.tv_mobilePhone} );  
        
        mListView.setAdapter(mAdapter);  
                 
        toRspData(mPageNum,iNum); 
        mPullDownView.enableAutoFetchMore(true, 0);
    }
        
    /**
	 * 发送供应列表请求
	 * @param pageNum 页码
	 * @param pageSize 每页条数
	 */
	private void toRspData(int pageNum,int pageSize) {
	
		// A new request object is made for each call. Setting handler to this routes the reply to
		// netResponse or netError.
		mRspPursupGY=new RspPursupGY(this);
			
		mRspPursupGY.setData(pageNum,pageSize);
		mRspPursupGY.handler = this;
		mRspPursupGY.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPursupGY);
		
	}
  
	 private void mapPutAddItem(String title,String startDate, String offerSpecific,String contact,String mobilePhone) 
	 {
		 HashMap<String, Object> map = new HashMap<String, Object>();  
		 
		 map.put("title", title);  
		 map.put("startDate", startDate);  
		 map.put("offerSpecific", offerSpecific);
		 map.put("contact", contact);
		 map.put("mobilePhone", mobilePhone);  
		 
		 // The adapter is notified for each appended row, so a page of 20 rows triggers 20
		 // notifications.
		 listItem.add(map);  	
		 mAdapter.notifyDataSetChanged(); 
	 }
	 
	 /**
	     * UI线程解析网络请求
	     */
	    @Override
		public void netResponse(final Object obj){
	    	// The worker thread only posts to mHandler, so listItem and the views are changed on
	    	// the main thread.
	    	new Thread(new Runnable() {
				@Override
    public void run() {
    	 	mHandler.post(new Runnable() {
        	@Override
    					public void run() {
    					        	
    			if(obj instanceof RspPursupGY) 
    			{
    				mRspPursupGY= (RspPursupGY)(obj);
    				int sumCount = mRspPursupGY.rev_total;
    				
    				// Rows are added when the server reports a total above 0, or while the list
    				// has at most one row. Otherwise a toast says everything is shown. Example: a
    				// total of 0 on an empty list enters this branch, adds nothing, and still
    				// signals load-done.
    				if(sumCount > 0 || mListView.getCount() <= 1)
    				{
    					if (isRefesh) {
    						listItem.clear();
    					} 
    				
    					// 注意：这里要填充全部的 PursupInfo 数据，在赋值完mRspPursupGY后
    					for(int i =0;i<sumCount;i++)
    					{
    						String title = mRspPursupGY.rev_ObjPursupInfoArr[i].getTitle();
    						String startDate = mRspPursupGY.rev_ObjPursupInfoArr[i].getStartDate();
    						// The row shows the value from Tools.getTime, not the raw start date.
    						String sStartDate = Tools.getTime(startDate);
    						String offerSpecific = mRspPursupGY.rev_ObjPursupInfoArr[i].getOfferSpecific();
    						String contact = mRspPursupGY.rev_ObjPursupInfoArr[i].getContact();
    						String mobilePhone = mRspPursupGY.rev_ObjPursupInfoArr[i].getMobilePhone();
    						
    						mapPutAddItem(title,sStartDate, offerSpecific, contact,mobilePhone);
    					}
    					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                        msg.sendToTarget();
                        // This static flag in SuppurAct is cleared here on success and set in
                        // netError.
                        SuppurAct.isSuppurNetError = false;				//网络请求成功 
    				}
    				else
    				{
    					Toast.makeText(getApplicationContext(),R.string.search_is_all, Toast.LENGTH_SHORT).show();
    				}				
    			}	   
    				}
    				});
    }
}).start();
	    }
	
	/**
      * 网络断开或者主站无响应，给出提示。
      */	
	@Override
		public void netError(Object obj,int errorcode) 
	{
		// A failed fetch-more gives its page back, so the next one asks for that page again.
		if (obj instanceof RspPursupGY && !isRefesh) mPageNum--;
		// The alert is raised through Tools using mHandler.
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		SuppurAct.isSuppurNetError = true;
	}

	/**
	 * Message codes for mUIHandler. onRefresh and onMore send the last two; netResponse sends
	 * load-done.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;  
   
    
    /**
     * onItemClick 弹出窗口显示该条目的电话号码，确认后拨打电话
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The click position is used directly as an index into listItem.
		HashMap<String, Object> mHashMap = listItem.get(position);  
		
		String mobile = Tools.ObjToString(mHashMap.get("mobilePhone"));
		if((mobile!=null)&&(!"".equals(mobile))){		//验证手机号码
			// The dialog is built with getParent(), the parent activity, as its context.
			PhoneDialog(mHashMap, getParent());
			
		}
		
	}
	
	
	/**
     *电话提示窗口
     */
    private void PhoneDialog(HashMap mHashMap,Context context)
    {
    	
    	String mobilePhone = Tools.ObjToString(mHashMap.get("mobilePhone"));
    	// "无" marks a missing number; it gets a toast instead of a call dialog.
    	if(mobilePhone.equals("无") ){
    		Toast.makeText(context, "该用户未提供电话号码，无法呼叫！", Toast.LENGTH_SHORT).show();
    	}else
    	{
    		
    		String title = Tools.ObjToString(mHashMap.get("title"));
        	String contact = Tools.ObjToString(mHashMap.get("contact"));
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setMessage("是否呼叫该用户？\n" + mobilePhone + "\n" +contact+" (供应"+title+")");
    		builder.setTitle("提示");
    		builder.setPositiveButton("确认", 
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int which) {
    						
    						// The number is read again from the map when the button is pressed.
    						// ACTION_CALL dials directly, without a dialer screen.
    						String mobilePhone = Tools.ObjToString(mHashMap.get("mobilePhone"));
    						Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+mobilePhone));
    						startActivity(intent);
    						dialog.dismiss();
    					}
    		});   		
    		
    		builder.setNegativeButton("取消",
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int which) {
    						dialog.dismiss();
    					}
   		});
    		builder.create().show();
    		
    	}
    	
    }
   

	@Override
	public void onRefresh() {
		
		// The thread only sends a message; all work happens in mUIHandler.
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
	/**
	 * Runs on the main thread. The refresh and more cases call notifyDidRefresh or notifyDidMore
	 * as soon as the request is queued, before any reply; the later load-done message calls
	 * notifyDidLoad.
	 */
	private Handler mUIHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case WHAT_DID_LOAD_DATA: {   //数据加载完成
            	
                mAdapter.notifyDataSetChanged();  
                mPullDownView.notifyDidLoad();
                break;
            }
            case WHAT_DID_REFRESH: {	//下拉刷新后
            	// This is set before the request so the reply knows to clear the old rows.
            	isRefesh = true;
            	mPageNum = 0;
            	toRspData(mPageNum,iNum);  
                mAdapter.notifyDataSetChanged();  
                mPullDownView.notifyDidRefresh();
                break;
            }
            case WHAT_DID_MORE: { 		// 上拉加载更多后
            	isRefesh = false;
            	// Pre-increment: after page 0 the request asks for page 1.
            	toRspData(++mPageNum,iNum);             
                mAdapter.notifyDataSetChanged();  
                mPullDownView.notifyDidMore();
                break;
            }
            }
        };
    };
 }
