/*
 * Hosts the More menu: changing the password, the contact and about screens, and a version check
 * against the server. The login name and password arrive as the USERNAME and USERPWD extras and
 * decide in onResume whether the change-password button shows. The version button sends an
 * RspVersion through NetSendThread. netResponse compares the server version with the installed
 * versionName and either shows an up-to-date toast or opens MoreUpdateVersionAct with the server's
 * details.
 */
package com.sellalor.view;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.common.UtilsString;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspVersion;

public class MoreAct extends ActivityGroup implements NetHandler {
	
	private Button modifyBtn, contactBtn, updateBtn, aboutBtn;
	private String username, password;
	private RspVersion mRspVersion;
	/**
	 * Installed version name, replaced in onCreate by getVerNum and compared against the server
	 * value in netResponse.
	 */
	private String verNum = "1.0.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		
		modifyBtn = (Button) findViewById(R.id.modifyPassword_layout);
		contactBtn = (Button) findViewById(R.id.contact_layout);
		updateBtn = (Button) findViewById(R.id.version_layout);
		aboutBtn = (Button) findViewById(R.id.about_layout);
		
		// The fields read here stay fixed for the activity's life; onResume checks them again each
		// time the screen returns.
		Intent intent1 = getIntent();
		username = intent1.getStringExtra("USERNAME");
		password = intent1.getStringExtra("USERPWD");
		verNum = this.getVerNum(this);
		
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toModifyPassword();
			}
			
		});
		
		contactBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreAct.this,MoreContactUsAct.class);
				startActivity(intent);
			}
			
		});
		
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVersion();
			}
			
		});
		
		aboutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreAct.this,MoreAboutAct.class);
				startActivity(intent);
			}
			
		});
		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hidden unless both a user name and a password are present, so a user without them sees
		// no change-password entry.
		if(!UtilsString.isEmpty(username) && !UtilsString.isEmpty(password)){
			modifyBtn.setVisibility(View.VISIBLE);
		} else {
			modifyBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the static LoginAct.UserPwd rather than the USERPWD extra, because MoreModifyPwdAct
	 * writes the new password there on success and a second change must start from it.
	 */
	public void toModifyPassword() {
		Intent intent = new Intent(MoreAct.this, MoreModifyPwdAct.class);		
		intent.putExtra("username", username);
		intent.putExtra("password", LoginAct.UserPwd);// 在此改过的密码也是当前的
		startActivity(intent);
	}
	
	/**
	 * A new RspVersion is built on each tap; the reply or failure arrives through netResponse or
	 * netError on this activity.
	 */
	private void getVersion() {
		mRspVersion = new RspVersion(this);
		mRspVersion.setData();
		mRspVersion.handler = this;
		mRspVersion.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspVersion);
	}
	
	/**
	 * 获取当前应用程序的版本号
	 * @param context
	 * @return 版本号
	 */
	public String getVerNum(Context context) {
		// Falls back to this default when the package lookup throws NameNotFoundException, so a
		// failed lookup reads as "1.0.0".
		String verNumStr = "1.0.0";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.sellalor.kmzyw", 0);
			verNumStr = info.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			Log.e("版本名称获取异常" , e.getMessage());
		}
		return verNumStr;
	}

	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posted to mHandler so the toast and the activity start run on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspVersion) {
							mRspVersion = (RspVersion) obj;

							String versionNum = mRspVersion.getVersionNum();
							String releaseDate = mRspVersion.getReleaseDate();
							String downloadUrl = mRspVersion.getDownloadUrl();
							
							// Plain string equality: any difference, including a server number
							// lower than the installed one, opens the update screen.
							if(versionNum.equals(verNum)) {
								Toast.makeText(MoreAct.this, "您当前的版本已经是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
							}else {
								Intent goToUpdateVersionAct = new Intent(MoreAct.this, MoreUpdateVersionAct.class);
								goToUpdateVersionAct.putExtra("versionNum", versionNum);
								goToUpdateVersionAct.putExtra("releaseDate", releaseDate);
								goToUpdateVersionAct.putExtra("downloadUrl", downloadUrl);
								startActivity(goToUpdateVersionAct);
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {
		// Only an alert is raised and no state changes, so the user can tap the version button
		// again.
		Tools.NetAlertError(R.string.net_error_to_signal, this.mHandler,this);
	}

	private Handler mHandler = new Handler();

}
