/*
 * Shows a static about screen whose header title is set to the about_info text and whose back
 * image closes the activity.
 */
package com.sellalor.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

public class MoreAboutAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_about);
		
		TextView textView = (TextView) findViewById(R.id.header_other_title_text);
		textView.setText(R.string.about_info);
		ImageView backImage = (ImageView) findViewById(R.id.header_other_back_img);
		// Closing returns to the screen that started it, such as MoreAct.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
