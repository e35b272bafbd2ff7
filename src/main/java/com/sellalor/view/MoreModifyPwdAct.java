/*
 * Lets a logged-in user change the password. The current password comes in the password extra and
 * the user name in username. The old-password field is checked against it when it loses focus and
 * again on submit, and a mismatch disables the submit button. Submit then requires matching new
 * and confirm entries of at least six characters before sending an RspModify through
 * NetSendThread. A successful reply updates both the local copy and LoginAct.UserPwd and closes
 * the screen.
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
import com.sellalor.common.UtilsString;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspModify;

public class MoreModifyPwdAct extends Activity implements NetHandler{

	/**
	 * userpwd is the password the old-password field must match; newPass is last written by submit
	 * and is what netResponse stores on success.
	 */
	private String username, oldPass, newPass, confirmPass, userpwd;
	private Button submit, cancel;
	private EditText oldPassword, newPassword, confirmPassword;
	private RspModify mRspModify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_modify);
		
		TextView textView = (TextView) findViewById(R.id.header_other_title_text);
		textView.setText(R.string.modify_password);
		ImageView backImage = (ImageView) findViewById(R.id.header_other_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		userpwd = intent.getStringExtra("password");
		
		oldPassword = (EditText) findViewById(R.id.inputOldPassword);
		newPassword = (EditText) findViewById(R.id.inputNewPassword);
		confirmPassword = (EditText) findViewById(R.id.inputConfirmPassword);
		
		// Losing focus here with the right value is the only place that enables submit again after
		// a mismatch; it also enables the new and confirm fields.
		oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					oldPass = oldPassword.getText().toString();
					if (!userpwd.equals(oldPass)) {
						Toast.makeText(MoreModifyPwdAct.this, "您输入的原密码不正确，请重新输入！", Toast.LENGTH_SHORT).show();
						submit.setEnabled(false);
					} else {
						newPassword.setEnabled(true);
						confirmPassword.setEnabled(true);
						submit.setEnabled(true);
					}
				}
			}
		});
		
		newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// An empty entry gets both the field error and the length toast, since its length
				// is 0.
				if(!hasFocus) {
					newPass = newPassword.getText().toString();
					if (UtilsString.isEmpty(newPass)) {
						newPassword.setError("新密码不能为空！");
					}
					if (newPass.length() < 6) {
						Toast.makeText(MoreModifyPwdAct.this, "密码至少6-20位!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					confirmPass = confirmPassword.getText().toString();
					if (UtilsString.isEmpty(confirmPass)) {
						confirmPassword.setError("请输入确认密码！");
					}
				}
			}
		});
		
		// Assigned after the focus listeners above, which only reach submit once focus moves, by
		// which time onCreate has finished.
		submit = (Button) findViewById(R.id.confirmBtn);
		cancel = (Button) findViewById(R.id.cancelBtn);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				oldPass = oldPassword.getText().toString();
				if (!userpwd.equals(oldPass)) {
					Toast.makeText(MoreModifyPwdAct.this, "您输入的原密码不正确，请重新输入！", Toast.LENGTH_SHORT).show();
					submit.setEnabled(false);
				} else {
					newPass = newPassword.getText().toString();
					confirmPass = confirmPassword.getText().toString();
					// Checks run in order: old password, then match, then length; only lengths
					// below six are rejected here.
					if (!newPass.equals(confirmPass)) {
						Toast.makeText(MoreModifyPwdAct.this, "您输入的新密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
					} else if (newPass.length() < 6) {
						Toast.makeText(MoreModifyPwdAct.this, "密码至少6-20位!", Toast.LENGTH_SHORT).show();
					} else {
						modifyPassword(username, newPass);
					}
				}
			}
		});
		
		// Clears the three fields but leaves the enabled state of submit as it was.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPassword.setText("");
				newPassword.setText("");
				confirmPassword.setText("");
			}
		});
		
	}
	
	@Override
	public void finish() {
		super.finish();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void modifyPassword(String username, String password) {
		// A new RspModify is built for each submit, with this activity as its handler.
		mRspModify = new RspModify (this);
		mRspModify.setData(username, password);
		mRspModify.handler = this;
		mRspModify.httpType = KMConfig.POST;
		
		NetSendThread.getInstance().postNetMsg(mRspModify);
	}
	
	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (obj instanceof RspModify) {
							mRspModify = (RspModify) obj;
							// The server message is shown whatever the outcome; only a code equal
							// to Tools.RET_SUCCESS changes the stored password.
							Toast.makeText(MoreModifyPwdAct.this, mRspModify.getRev_message(), Toast.LENGTH_SHORT).show();
							
							if(mRspModify.getRev_code().equals(Tools.RET_SUCCESS)) {
								// Stores the newPass read at submit in both userpwd and
								// LoginAct.UserPwd, so MoreAct passes the new value if this screen
								// is opened again.
								userpwd = LoginAct.UserPwd = newPass;
								finish();
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {
		// Only an alert through mHandler; the entries stay, so the user can submit again.
		Tools.NetAlertError(R.string.net_error_to_send, this.mHandler,this);
		
	}
	
	private Handler mHandler = new Handler();

}
