/*
 * Shows one news item with its review count. onCreate reads the item id and title from the
 * launching intent and wires the header and the four bottom views. It then posts a details request
 * to the shared NetSendThread, with this activity as the handler. onResume posts a review-count
 * request while isRepCount is set. Both replies arrive in netResponse, which hops onto the main
 * thread through mHandler, fills the text views or swaps the plain review image for the counted
 * review layout. The bottom views open the reply editor or the review list for the same id.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.common.UtilsString;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspNewsDetails;
import com.sellalor.netsendrsp.RspNewsDiscussCount;

public class DetailsAct extends Activity implements NetHandler
{
	/**
	 * Created on the main thread when the activity is constructed, so runnables posted to it from
	 * netResponse touch the views on the main thread.
	 */
	private Handler mHandler = new Handler();

	private RspNewsDetails mNewsDetails = null;
	private RspNewsDiscussCount mNewsDiscussCount=null;
	/**
	 * Starts true so the first onResume fetches the count. Only the reply button sets it again, so
	 * returning from ReviewAct refetches the count while other resumes skip the request.
	 */
	private boolean isRepCount=true;

	private TextView txtTitle = null;
	private TextView txtContent = null;
	private TextView txtAuthor = null;
	private TextView txtSource = null;
	private TextView txtDate = null;

	private ImageView mBackImg = null;
	private EditText mReplyEdit = null;
	private ImageView mReviewBigImg = null;
	private TextView mReviewConutTxt = null;
	private RelativeLayout mReviewLayout = null;
	private String sID;
	private String sTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_details);
		
		//标题
		TextView headerTitle = (TextView) findViewById(R.id.header_other_title_text);
		headerTitle.setText(getIntent().getStringExtra("TITLE"));
		
		// Falls back to the built-in screen title when the TITLE extra is absent or empty.
		if (UtilsString.isEmpty(headerTitle.getText().toString()))
		{
			headerTitle.setText(R.string.act_details);
		}
		
		// 返回键监听
		ImageView backImage = (ImageView) findViewById(R.id.header_other_back_img);
		backImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// 初始化界面
		txtTitle = (TextView) findViewById(R.id.details_title);
		txtContent = (TextView) findViewById(R.id.details_content);
		txtAuthor = (TextView) findViewById(R.id.details_author);
		txtSource = (TextView) findViewById(R.id.details_source);
		txtDate = (TextView) findViewById(R.id.details_date);
		mBackImg = (ImageView) findViewById(R.id.details_back_img);
		mReplyEdit = (EditText) findViewById(R.id.details_reply_edit);
		mReviewBigImg = (ImageView) findViewById(R.id.details_review_big_img);
		mReviewConutTxt = (TextView) findViewById(R.id.details_review_count_text);
		mReviewLayout = (RelativeLayout) findViewById(R.id.details_review_small_rlay);
		
		// 底部四个按钮
		mBackImg.setOnClickListener(new BottomDetailsListener());
		mReplyEdit.setOnClickListener(new BottomDetailsListener());
		mReviewBigImg.setOnClickListener(new BottomDetailsListener());
		mReviewLayout.setOnClickListener(new BottomDetailsListener());
		
		// sID keys both requests and is handed on as NEWSID to ReviewAct and ReviewShowAct.
		Intent intent=getIntent();
		sID=intent.getStringExtra("sID");
		sTitle=intent.getStringExtra("sTitle");
		
		// 设置标题头
		txtTitle.setText(sTitle);

		// 连接远端获取相关消息
		mNewsDetails = new RspNewsDetails(this);
		// handler must be set before posting so the reply and any error come back to netResponse
		// and netError of this activity.
		mNewsDetails.setData(sID);
		mNewsDetails.handler = this;
		mNewsDetails.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mNewsDetails);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isRepCount){
			isRepCount=false;
			mNewsDiscussCount = new RspNewsDiscussCount(this);
			mNewsDiscussCount.setData(sID);
			mNewsDiscussCount.handler = this;
			mNewsDiscussCount.httpType = KMConfig.POST;
			NetSendThread.getInstance().postNetMsg(mNewsDiscussCount);
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void netResponse(final Object obj)
	{
		// The worker thread does nothing but forward to mHandler, so all view updates below run on
		// the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						String sAuthor = null;
						String sSource = null;
						String sDate = null;
						String sContent = null;
						String htmlContent = null;
						if (obj instanceof RspNewsDetails)
						{
							mNewsDetails = (RspNewsDetails) obj;
							sAuthor = mNewsDetails.getRev_author();
							txtAuthor.setText("作者:" + sAuthor);

							sSource = mNewsDetails.getRev_source();
							txtSource.setText("来源:" + sSource);

							sDate = mNewsDetails.getRev_publishdate();
							// Only strings longer than 16 characters are cut; substring(5, 16)
							// keeps characters 5 through 15, eleven in all, and shorter strings
							// are shown unchanged.
							if (sDate.length()>16) {
								sDate = sDate.substring(5, 16);
							}
							txtDate.setText("时间:" + sDate);

							sContent = mNewsDetails.getRev_content();
							// The body is wrapped and parsed as HTML, then toString keeps only the
							// plain text, so tags and styling are not shown; the movement method
							// lets the long text scroll inside its view.
							htmlContent = Html.fromHtml("<html><body>" + sContent + "</body></html>").toString();

							txtContent.setText(htmlContent);
							txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
						}else if(obj instanceof RspNewsDiscussCount){
							mNewsDiscussCount = (RspNewsDiscussCount) obj;
							int sDisCount = mNewsDiscussCount.getDisCount();
							// With a count of zero nothing changes, so the big image stays visible
							// and tapping it only shows the no-reviews toast.
							if(sDisCount>0){
								mReviewLayout.setClickable(true);
								mReviewLayout.setVisibility(View.VISIBLE);
								mReviewBigImg.setVisibility(View.GONE);
								mReviewConutTxt.setText(String.valueOf(sDisCount));
							}
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void netError(Object obj, int errorcode)
	{
		Tools.NetAlertError(R.string.net_error_to_signal, mHandler, this);

	}

	/**
	 * One listener class serves all four bottom views and tells them apart by view id.
	 */
	private class BottomDetailsListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.details_back_img:
				finish();
				break;
			case R.id.details_reply_edit:
				isRepCount=true;
				Intent intent = new Intent(getApplicationContext(), ReviewAct.class);
				intent.putExtra("NEWSID", sID);
				startActivity(intent);
				break;
			case R.id.details_review_small_rlay:
				Intent intentShow = new Intent(getApplicationContext(), ReviewShowAct.class);
				intentShow.putExtra("NEWSID", sID);
				startActivity(intentShow);
				break;
			case R.id.details_review_big_img:
				Toast.makeText(DetailsAct.this, R.string.review_null, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	}

}
