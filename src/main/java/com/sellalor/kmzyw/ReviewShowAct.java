/*
 * Shows all reviews posted on one news item as a list. onCreate reads the item id from the NEWSID
 * extra and queues a discussion request on the shared NetSendThread with this activity as its
 * NetHandler. It then binds a ReviewDataListViewAdapter to mArray. When the reply arrives,
 * netResponse moves onto the main thread through mHandler and appends one row per review; a failed
 * request only shows a network alert.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.adapter.ReviewDataListViewAdapter;
import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspNewsDiscuss;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewShowAct extends Activity implements NetHandler {
	
	private ListView mListView = null;
	/**
	 * Id of the news item being shown; it goes both into the request and into the adapter.
	 */
	private String mSID;
	private RspNewsDiscuss mNewsDiscuss = null;
	/**
	 * Row data for the adapter, keyed as written by mapPutAddItem; in this class rows are only
	 * ever added.
	 */
	private ArrayList<HashMap<String, Object>> mArray = new ArrayList<HashMap<String,Object>>();
	private ReviewDataListViewAdapter mAdapter = null;
	
	/**
	 * Created during field setup on the main thread, so runnables posted to it run where views and
	 * the adapter may be touched.
	 */
	private Handler mHandler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_review_show);
        
        TextView titleText = (TextView) findViewById(R.id.header_other_title_text);
        titleText.setText(R.string.act_review_show);
        
        ImageView backImage = (ImageView) findViewById(R.id.header_other_back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mListView = (ListView) findViewById(R.id.review_show_all_listview);
        mSID = getIntent().getStringExtra("NEWSID");
        // The request is sent before mAdapter exists. The reply is applied through mHandler on the
        // main thread, which runs only after onCreate returns, so mAdapter is set by then.
        ToNewsDiscuss(mSID);
        mAdapter = new ReviewDataListViewAdapter(this, mArray, mSID);
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Builds the request for newsId, registers this activity for its callbacks and queues it as a
     * POST.
     */
    private void ToNewsDiscuss(String newsId) {
		mNewsDiscuss = new RspNewsDiscuss(this);
		mNewsDiscuss.setData(newsId);
		mNewsDiscuss.handler = this;
		mNewsDiscuss.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mNewsDiscuss);
	}
    
    /**
     * Support and Oppose are stored as display text; for example, support 5 becomes the
     * review_suppose string followed by "[5]". The adapter is notified after each added row.
     */
    private void mapPutAddItem(String reviewID, String name, String date, String content, int support, int oppose) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ReviewID", reviewID);
		map.put("NickName", name);
		map.put("Date", date);
		map.put("Content", content);
		map.put("Support", getString(R.string.review_suppose)+"["+support+"]");
		map.put("Oppose", getString(R.string.review_oppose)+"["+oppose+"]");
		mArray.add(map);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The background thread only posts back to mHandler, so all list changes happen on the main
	 * thread. The loop runs getRev_total() times and indexes rev_ObjNewsDiscussInfoArr directly,
	 * so the array must hold at least that many entries; a total of 0 adds nothing.
	 */
	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(obj instanceof RspNewsDiscuss) {
							mNewsDiscuss = (RspNewsDiscuss) obj;
							int total = mNewsDiscuss.getRev_total();
							for (int i = 0; i < total; i++) {
								String sReviewID = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getReviewID();
								String sNickName = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getNickname();
								String sDate = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getReviewTime();
								String sContent = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getContent();
								int sSupport = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getSupport();
								int sOppose = mNewsDiscuss.rev_ObjNewsDiscussInfoArr[i].getOppose();
								mapPutAddItem(sReviewID, sNickName, sDate, sContent, sSupport, sOppose);
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {
		// Every failure shows the same alert and leaves the list as it is; no retry is made.
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);
	}
}
