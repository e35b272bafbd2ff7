/*
 * Lets a user write a comment on a news item, or a reply to an existing comment, and send it over
 * the network. onCreate reads NEWSID, REVIEWID and ISREPLY from the launching intent and builds
 * the display name from LoginAct's static UserName. The release button checks the content length,
 * then AddReview fills an RspAddReplyDiscuss request with this activity as its NetHandler and
 * queues it on NetSendThread. Results come back through netResponse or netError, which show toasts
 * or alerts through mHandler; the screen finishes right after queuing.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.common.UtilsString;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspAddReplyDiscuss;

public class ReviewAct extends Activity implements NetHandler
{
	private EditText mContenEdit, mNicknameEdit;
	private Button mReleaseBtn;
	private ImageView mRuleArrowImg;
	private TextView mRuleShowText, mRuleDetailText;

	/**
	 * Holds the outgoing request; netResponse overwrites it with the returned response object.
	 */
	private RspAddReplyDiscuss mAddReplyDiscuss = null;
	private String NewsID = null, ReviewID = null;
	private boolean isReply = false;
	/**
	 * Name sent with the review: the localized mobile-user label, followed by the login name or
	 * the typed nickname when there is one.
	 */
	private String UserName = "";
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_review);
		((TextView) findViewById(R.id.header_other_title_text)).setText(R.string.act_review);

		ImageView backImage = (ImageView) findViewById(R.id.header_other_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewAct.this.finish();
			}
		});
		
		mContenEdit = (EditText) findViewById(R.id.review_content_edit);
		mNicknameEdit = (EditText) findViewById(R.id.review_nickname_edit);
		mReleaseBtn = (Button) findViewById(R.id.review_release_btn);
		mReleaseBtn.setOnClickListener(new ReleaseOnClickListener());

		mRuleShowText = (TextView) findViewById(R.id.review_rule_text);
		mRuleDetailText = (TextView) findViewById(R.id.review_rule_detail_text);
		mRuleArrowImg = (ImageView) findViewById(R.id.review_rule_img);
		mRuleShowText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the rule text and swaps the arrow image to match.
				if (mRuleDetailText.isShown()) {
					mRuleDetailText.setVisibility(View.GONE);
					mRuleArrowImg.setBackgroundResource(R.drawable.ci_arrow_upward);
				}
				else {
					mRuleDetailText.setVisibility(View.VISIBLE);
					mRuleArrowImg.setBackgroundResource(R.drawable.ci_arrow_downward);
				}
			}
		});

		Intent intent = getIntent();
		NewsID = intent.getStringExtra("NEWSID");
		ReviewID = intent.getStringExtra("REVIEWID");
		isReply = intent.getBooleanExtra("ISREPLY", false);

		// When logged in, the nickname is fixed to the login name and the field is disabled;
		// otherwise the field stays editable and AddReview reads it.
		if (UtilsString.isEmpty(LoginAct.UserName)) {
			UserName = getString(R.string.mobile_phone_user);
		}
		else {
			UserName = getString(R.string.mobile_phone_user) + " " + LoginAct.UserName;
			mNicknameEdit.setText(LoginAct.UserName);
			mNicknameEdit.setEnabled(false);
		}
	}

	private void AddReview(String content)
	{
		String nickname = mNicknameEdit.getText().toString();
		// The typed nickname is appended only when not logged in, because the login name is
		// already in UserName; for example, nickname "Tom" gives the label followed by " Tom".
		if (!UtilsString.isEmpty(nickname) && UtilsString.isEmpty(LoginAct.UserName)) {
			UserName += " " + nickname;
		}
		mAddReplyDiscuss = new RspAddReplyDiscuss(this);
		// A reply passes ReviewID with the reply type; a new review passes only NewsID with the
		// add type.
		if (isReply) {
			mAddReplyDiscuss.setData(UserName, content, NewsID, ReviewID, RspAddReplyDiscuss.TYPE_REPLAY_REP);
		}
		else {
			mAddReplyDiscuss.setData(UserName, content, NewsID, RspAddReplyDiscuss.TYPE_REPLAY_ADD);
		}
		// Set before posting so the send thread can call netResponse or netError on this activity.
		mAddReplyDiscuss.handler = this;
		mAddReplyDiscuss.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mAddReplyDiscuss);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Hides the soft keyboard using the window token of the currently focused view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void netResponse(final Object obj)
	{
		// mHandler was created on the UI thread when the activity was built, so the toast runs
		// there whatever thread delivers the response.
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						if (obj instanceof RspAddReplyDiscuss) {
							mAddReplyDiscuss = (RspAddReplyDiscuss) obj;
							String message = mAddReplyDiscuss.getRev_message();
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}
					}
				});
			} // run
		}).start();
	}
	
	@Override
	public void netError(Object object, int errorcode)
	{
		// Shows the send-failure message through Tools, passing mHandler so the alert can be
		// posted to the UI thread.
		Tools.NetAlertError(R.string.net_error_to_send, mHandler, this);
	}
	
	private class ReleaseOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String content = mContenEdit.getText().toString();
			// Empty content gets the null-content toast; 1–2 or more than 200 characters get the
			// size toast; only lengths 3 to 200 inclusive are sent, so "ok" (length 2) is
			// rejected.
			if (content.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.review_content_null, Toast.LENGTH_LONG).show();
			}
			else if (content.length() < 3 || content.length() > 200) {
				Toast.makeText(getApplicationContext(), R.string.review_content_size, Toast.LENGTH_LONG).show();
			}
			else {
				AddReview(content);
				finish();
			}

		}
	}
}
