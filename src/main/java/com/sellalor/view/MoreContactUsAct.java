/*
 * Shows the contact-us screen with a back arrow and two text views whose width is the screen width
 * held in Tools.SW minus 80 pixels.
 */
package com.sellalor.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;

public class MoreContactUsAct extends Activity {
	ImageView header_other_back_img;
	TextView header_other_title_text;
	TextView tv_01;
	TextView tv_02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_contact);
		header_other_back_img = (ImageView) findViewById(R.id.header_other_back_img);
		header_other_title_text = (TextView) findViewById(R.id.header_other_title_text);
		header_other_title_text.setText(getResources().getString(R.string.contact_us));
		header_other_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		
		// 按Tools类获得的屏幕宽度设置宽度
		ViewGroup.LayoutParams para1 = tv_01.getLayoutParams();
		// The width is set in pixels on the existing layout params, so with Tools.SW at 480 each
		// text view becomes 400 pixels wide.
		para1.width = Tools.SW - 80;
		tv_01.setLayoutParams(para1);

		ViewGroup.LayoutParams para2 = tv_02.getLayoutParams();
		para2.width = Tools.SW - 80;
		tv_02.setLayoutParams(para2);
	}
	
}
