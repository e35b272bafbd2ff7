/*
 * Shows purchase records in a pull-down list, fetching them page by page with RspPursupQG requests
 * posted to NetSendThread, and offers to call a record's phone number when it is tapped.
 * Pull-to-refresh and fetch-more each post a message to mUIHandler, which resets or advances
 * mPageNum, sends the request and tells PullDownView the gesture is done. Replies arrive in
 * netResponse and are moved onto mHandler's thread before rows are added. isRefesh, set when the
 * request is sent, tells the reply whether to replace the list or append to it. It also tells
 * netError whether to give a page number back.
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
import com.sellalor.netsendrsp.RspPursupQG;

import java.util.ArrayList;
import java.util.HashMap;

public class SuppurListPur extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener,NetHandler {

	/** 求购，列表 */
	private ListView mListView;
	/** 求购，列表数据 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/** 求购，数据类 */
	private RspPursupQG mRspPursupQG = null;
	/** 求购，当前页码与每页条数 */
	private int mPageNum = 0;
	/**
	 * Page size sent with every request, so page n asks for rows n*20 onward if the server counts
	 * pages from 0.
	 */
	private int iNum = 20;

	private SimpleAdapter mAdapter;
	private PullDownView mPullDownView;
	private boolean isRefesh;

	/**
	 * Created during construction, so its posts run on the thread that built this activity, where
	 * the list and adapter are touched.
	 */
	private Handler mHandler = new Handler();

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Runs on the same thread as mHandler; the DID_REFRESH and DID_MORE branches send the request
	 * and report done to PullDownView right away, before any reply has arrived.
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
				/** 调用刷新时将重置数据 */
				isRefesh = true; 
				// Refresh always asks for page 0 again; the existing rows are cleared only once
				// its reply comes in.
				mPageNum = 0;
				toRspData(mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				isRefesh = false;
				// Each fetch-more asks for the next page, so after two of them page 2 is
				// requested.
				mPageNum ++;
				toRspData(mPageNum,iNum);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suppurlist_pur);
		mPullDownView = (PullDownView) findViewById(R.id.suppur_listview_pur);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		
		mAdapter = new SimpleAdapter(this, listItem, R.layout.item_suppur_list,
				new String[] { "title", "startDate", "offerSpecific","contact","mobilePhone" },
				new int[] {R.id.tv_title,R.id.tv_startDate,R.id.tv_offerSpecific,R.id.tv_contact,R.id.tv_mobilePhone });

		mListView.setAdapter(mAdapter);
		// The first load uses page 0 with isRefesh still false, so its rows are appended to the
		// empty list.
		toRspData(mPageNum,iNum);
		mPullDownView.enableAutoFetchMore(true, 0);

	}
	/** 发送请求加载数据 */
	private void toRspData(int pageNum,int pageSize) {
		// A fresh request object per call, with this activity as its reply handler.
		mRspPursupQG = new RspPursupQG(this);
		mRspPursupQG.setData(pageNum,pageSize);
		
		mRspPursupQG.handler = this;
		mRspPursupQG.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPursupQG);
	}
	/** 求购，数据添加到表 */
	private void mapPutAddItem(String title, String startDate,String offerSpecific,String contact,String mobilePhone) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("startDate", startDate);
		map.put("offerSpecific", offerSpecific);
		map.put("contact", contact);
		map.put("mobilePhone", mobilePhone);
		listItem.add(map);
		// Notifies after every row; the DID_LOAD_DATA message that follows a batch notifies once
		// more and ends the load state.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void netResponse(final Object obj) {
		// The worker thread only posts back to mHandler, so the reply is actually processed on the
		// activity's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspPursupQG) {
							mRspPursupQG = (RspPursupQG) obj;
							int total = mRspPursupQG.rev_total;
							// 无新数据且列表已有内容时，提示全部显示完成
							if(total>0||mListView.getCount()<=1){
								if(isRefesh){
									// Only a refresh reply replaces the rows; replies to the first
									// load and to fetch-more append.
									listItem.clear();
								}
								// Reads total entries from rev_ObjPursupInfoArr, so the array must
								// hold at least rev_total items.
								for (int i = 0; i < total; i++) {
									String title = mRspPursupQG.rev_ObjPursupInfoArr[i]
											.getTitle();
									String startDate = mRspPursupQG.rev_ObjPursupInfoArr[i]
											.getStartDate();
									startDate = Tools.getTime(startDate);
									String offerSpecific = mRspPursupQG.rev_ObjPursupInfoArr[i]
											.getOfferSpecific();
									String contact = mRspPursupQG.rev_ObjPursupInfoArr[i]
											.getContact();
									String mobilePhone = mRspPursupQG.rev_ObjPursupInfoArr[i]
											.getMobilePhone();

									mapPutAddItem(title, startDate, offerSpecific,contact,mobilePhone);
								}
								// Sent once per batch, after all rows are added, so notifyDidLoad
								// runs once.
								Message msg = mUIHandler
										.obtainMessage(WHAT_DID_LOAD_DATA);
								msg.sendToTarget();
								// Shared with SuppurAct; a successful batch clears the error flag
								// that netError sets.
								SuppurAct.isSuppurNetError = false;
							}else{
								Toast.makeText(getApplicationContext(), R.string.search_is_all, Toast.LENGTH_SHORT).show();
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
		if (obj instanceof RspPursupQG && !isRefesh) mPageNum--;
		// The alert gets mHandler, presumably so it can be shown on the activity's thread.
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
		SuppurAct.isSuppurNetError = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		@SuppressWarnings("rawtypes")
		HashMap mHashMap = listItem.get(position);
		String mobilePhone 	= Tools.ObjToString(mHashMap.get("mobilePhone"));
		// A null or empty number does nothing on tap.
		if(mobilePhone==null||"".equals(mobilePhone)){
			
		}else{
			
			// The parent activity, the hosting group when run inside SuppurAct, is used as the
			// dialog's context.
			PhoneDialog(mHashMap,getParent());
		}
	}
	/** 拨打电话Dialog */
	@SuppressWarnings("rawtypes")
	private void PhoneDialog(final HashMap mHashMap, Context context) {	
		String mobilePhone 	=Tools.ObjToString(mHashMap.get("mobilePhone"));
		// The literal 无 in the phone field gets a toast instead of a call prompt.
		if(mobilePhone.equals("无")){
			Toast.makeText(context, "该用户未提供电话号码，无法呼叫！", Toast.LENGTH_SHORT).show();
		}else{
			String title 		= Tools.ObjToString(mHashMap.get("title"));
			String contact 		= Tools.ObjToString(mHashMap.get("contact"));
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否呼叫该用户？\n"+mobilePhone+"\n"+contact+" (求购"+title+")");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String aPhone 			= Tools.ObjToString(mHashMap.get("mobilePhone"));
					// ACTION_CALL dials the number directly with a tel: URI rather than opening
					// the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ aPhone));	 
					startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
				
	}

	@Override
	public void onRefresh() {
		// The message is obtained from mUIHandler, so the refresh work itself runs on that
		// handler's thread, not this one.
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
		// Same handoff as onRefresh, using the fetch-more code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		}).start();
	}
	
}
