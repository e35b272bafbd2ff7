/*
 * Shows the "title" and "content" string extras of the starting intent in the message details
 * layout; the activity keeps no other state.
 */
package com.sellalor.messagenotify;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

/**
 * 点击消息通知后显示消息的标题和内容
 */
public class MessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);

		TextView title = (TextView) findViewById(R.id.message_title);
		TextView content = (TextView) findViewById(R.id.message_content);
		title.setText(getIntent().getStringExtra("title"));
		content.setText(getIntent().getStringExtra("content"));
	}
}
