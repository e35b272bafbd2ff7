/*
 * Registers a bare user account from a name, a password and a contact, with no shop. Regist
 * validates the input, keeps the credentials in UserName and UserPwd, and queues an RspRegistUser
 * on NetSendThread. netResponse handles the reply on the main thread; on success it copies the id
 * and credentials into LoginAct's static fields and opens FbPurchaseAct with the SUP_PUR value
 * read in onCreate.
 */
package com.sellalor.view;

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
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspRegistUser;

public class RegistUserAct extends Activity implements NetHandler {

	RspRegistUser mRspRegistUser;

	private Button btn_ok, btn_cancel;

	private EditText ed_btn_cantact, ed_btn_username, ed_btn_password;

	/**
	 * Set only after validation passes; netResponse reads them on success to fill LoginAct and the
	 * next intent.
	 */
	private String UserName, UserPwd;
	
	// 登录类型，供应商还是采购商登录
	private String LoginType = "purchase";

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_regist_user);

		TextView mTitle = (TextView) findViewById(R.id.header_other_title_text);
		mTitle.setText(R.string.act_registuser);

		ImageView mBackImg = (ImageView) findViewById(R.id.header_other_back_img);

		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ed_btn_username = (EditText) findViewById(R.id.btn_username);

		ed_btn_password = (EditText) findViewById(R.id.btn_password);

		ed_btn_cantact = (EditText) findViewById(R.id.btn_cantact);

		btn_ok = (Button) findViewById(R.id.btn_regist);
		
		btn_cancel = (Button) findViewById(R.id.btn_canel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Regist();

			}
		});
		
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		
		// Replaces the "purchase" default with the SUP_PUR extra, which is null when the extra is
		// absent.
		Intent intent = getIntent();
		
		// 用户类型：供应商和采购商
		LoginType = intent.getStringExtra("SUP_PUR");

	}

	// 关闭当前页面时，强制隐藏键盘
	@Override
	public void finish() {
		// The keyboard is hidden after super.finish(); without a focused view there is no window
		// token, and nothing is hidden.
		super.finish();
		
		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
	// 增加用户，用户注册，密码6-20，此处对密码做了长度检查
	private boolean CheckContent(String get_user_name, String get_user_pwd,
			String get_contact) 
	{
			// The first failing check shows its toast and returns false, in this order: name,
			// password empty, password length, contact.
			boolean checkcontent = false;
			
			if (get_user_name == null || "".equals(get_user_name)) 
			{
				Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
			}
	
			else if (get_user_pwd == null || "".equals(get_user_pwd))
			{
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
			}
	
			else if (get_user_pwd.length() < 6)
			{
				// Only a lower bound is checked; for example, "12345" (5 characters) is rejected
				// and "123456" passes.
				Toast.makeText(this, "密码至少6-20位!", Toast.LENGTH_SHORT).show();
			}
			
			else if (get_contact==null || "".equals(get_contact)) 
			{
				Toast.makeText(this, "联系人不能为空!", Toast.LENGTH_SHORT).show();
			}
			
			else 
			{
				checkcontent = true;
			}
			
			return checkcontent;
	}

	
	// 增加用户，用户注册
	public void Regist() {

		String get_user_name = ed_btn_username.getText().toString().trim();

		String get_user_pwd = ed_btn_password.getText().toString().trim();

		String get_contact = ed_btn_cantact.getText().toString().trim();
		
		// Uses the three-argument setData overload, so no phone, shop or address is sent.
		if (CheckContent(get_user_name, get_user_pwd, get_contact)) {

			UserName = get_user_name;
			UserPwd = get_user_pwd;

			mRspRegistUser = new RspRegistUser(this);

			mRspRegistUser.setData(get_user_name, get_user_pwd, get_contact);

			mRspRegistUser.handler = this;

			mRspRegistUser.httpType = KMConfig.POST;

			// The reply comes back through this activity's netResponse or netError, because
			// handler was set to this activity.
			NetSendThread.getInstance().postNetMsg(mRspRegistUser);
		}
	}
	

	
	@Override
	public void netResponse(final Object obj) {

		new Thread(new Runnable() {
			public void run() {

				// Posting to mHandler moves the reply handling onto the main thread, where the UI
				// calls are allowed.
				mHandler.post(new Runnable() {
					public void run() {

						if (obj instanceof RspRegistUser) {

							mRspRegistUser = (RspRegistUser) obj;

							String code = mRspRegistUser.getRev_code();

							String message = mRspRegistUser.getRev_message();

							// A success code makes rev_message the user id; otherwise that message
							// is shown as the error toast.
							if (code.equals(Tools.RET_SUCCESS)) {
								
								Toast.makeText(RegistUserAct.this, "恭喜，注册成功!",Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent();

								intent.setClass(getApplicationContext(),
										FbPurchaseAct.class);
								
								LoginAct.UserId = message;
								LoginAct.UserName = UserName;
								LoginAct.UserPwd = UserPwd;
								
								intent.putExtra("USERID", message);
								intent.putExtra("USERNAME", UserName);
								intent.putExtra("USERPWD", UserPwd);
								
								intent.putExtra("SUP_PUR", LoginType);
								
								startActivity(intent);
								finish();

							} else {

								Toast.makeText(RegistUserAct.this, message, Toast.LENGTH_SHORT).show();

							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {
		// Shows the send-failure alert for any failed request, whatever obj is.
		Tools.NetAlertError(R.string.net_error_to_send, mHandler,
				RegistUserAct.this);
	}
	
}
