/*
 * Shows the version number and release date passed as intent extras, each after its label string.
 * The upgrade button starts an ACTION_VIEW intent for the downloadUrl extra, and the system
 * chooses the app that opens it.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalor.kmzyw.R;

/**
 * 检查更新发现新版本：显示版本号和发布日期，升级按钮交给系统下载 downloadUrl
 */
public class MoreUpdateVersionAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_update);

		Intent intent = getIntent();
		// Read once and captured by the click listener, which can only use it as a final local.
		final String downloadUrl = intent.getStringExtra("downloadUrl");

		TextView versionNumber = (TextView) findViewById(R.id.version_number);
		TextView updateTime = (TextView) findViewById(R.id.update_time);
		versionNumber.setText(getString(R.string.version_number) + intent.getStringExtra("versionNum"));
		updateTime.setText(getString(R.string.update_time) + intent.getStringExtra("releaseDate"));

		Button upgradeBtn = (Button) findViewById(R.id.upgradeBtn);
		upgradeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
	}
}
