/*
 * Logs a buyer or supplier in and routes them onward. onClick checks that both fields are filled
 * before toLogin posts an RspLogin request through NetSendThread. netResponse hops to the main
 * thread via mHandler. On success it fills the static UserId, UserName, UserPwd and HaveShop that
 * other screens read, then opens the publish screen for the login type. When the user has no shop,
 * it opens shop registration instead. Any other code shows the server's message and keeps the form
 * open.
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
import com.sellalor.netsendrsp.RspLogin;
import com.sellalor.view.FbPurchaseAct;
import com.sellalor.view.FbSupplyAct;
import com.sellalor.view.RegistShopAct;
import com.sellalor.view.RegistUserAct;

public class LoginAct extends Activity implements NetHandler, View.OnClickListener
{
	private Handler mHandler = new Handler();

	private EditText mUserNameEdit = null;
	private EditText mPswEdit = null;
	private Button mInfoBtn = null;
	private Button mRegisterBtn = null;
	private ImageView mBackImg = null;

	private RspLogin mLogin = null;

	/**
	 * Holds the mode string; onCreate replaces it with the SUP_PUR extra, and "supply" alone picks
	 * the shop-side register and publish screens.
	 */
	private String LoginType = "purchase";
	private String mTypedName, mTypedPwd;// 服务端接受登录后才成为 UserName、UserPwd
	/**
	 * Static so later screens can read the logged-in user; only a success or no-shop reply in
	 * netResponse writes these.
	 */
	public static String UserId = "";// 用户ＩＤ
	public static String UserName = "";
	public static String UserPwd = "";
	public static String HaveShop="false";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		// 标题
		TextView headerTitle = (TextView) findViewById(R.id.header_other_title_text);
		headerTitle.setText(R.string.act_login);

		LoginType = getIntent().getStringExtra("SUP_PUR");

		mBackImg = (ImageView) findViewById(R.id.header_other_back_img);
		mUserNameEdit = (EditText) findViewById(R.id.login_user_edit);
		mPswEdit = (EditText) findViewById(R.id.login_pwd_edit);
		mInfoBtn = (Button) findViewById(R.id.login_info_btn);
		mRegisterBtn = (Button) findViewById(R.id.login_register_btn);

		mBackImg.setOnClickListener(this);

		mInfoBtn.setOnClickListener(this);

		mRegisterBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.header_other_back_img:
			finish();
			break;
		case R.id.login_info_btn:
			String username = mUserNameEdit.getText().toString();
			// An empty field shows a hint and leaves the switch without sending a request.
			if (UtilsString.isEmpty(username))
			{
				Toast.makeText(getApplicationContext(), R.string.login_info_username, Toast.LENGTH_LONG).show();
				break;
			}
			String pwd = mPswEdit.getText().toString();
			if (UtilsString.isEmpty(pwd))
			{
				Toast.makeText(getApplicationContext(), R.string.login_info_pwd, Toast.LENGTH_LONG).show();
				break;
			}
			toLogin(username, pwd);
			break;
		case R.id.login_register_btn:
			Intent intent = new Intent();
			// Registration follows the login mode: a supplier goes to shop registration, anyone
			// else to user registration, and the login screen closes.
			if (LoginType.equals("supply"))
			{
				intent.setClass(getApplicationContext(), RegistShopAct.class);
			}
			else
			{
				intent.setClass(getApplicationContext(), RegistUserAct.class);
			}
			intent.putExtra("SUP_PUR", LoginType);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void toLogin(String username, String pwd)
	{

		// The typed credentials are kept here and copied to UserName and UserPwd only after the
		// server accepts them.
		mTypedName = username;
		mTypedPwd = pwd;

		mLogin = new RspLogin(this);
		mLogin.setData(LoginType,username, pwd);
		mLogin.handler = this;
		mLogin.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mLogin);
	}

	@Override
	public void finish()
	{
		super.finish();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// After finishing, the soft keyboard is hidden using the focused view's window token.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void IntentPurchaseSupply()
	{
		Class<?> cls;
		if (LoginType.equals("supply")){
			cls = FbSupplyAct.class;
		}else {
            cls = FbPurchaseAct.class;
        }
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 结束已打开的其它activity
		intent.putExtra("SUP_PUR", LoginType);
		intent.putExtra("USERID", UserId);
		intent.putExtra("USERNAME", UserName);
		startActivity(intent);
		finish();
	}

	private void IntentRegistShopAct()
	{
		Intent intent = new Intent(this, RegistShopAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 结束已打开的其它activity
		intent.putExtra("USERNAME", UserName);
		intent.putExtra("USERID", UserId);
		intent.putExtra("USERPWD", UserPwd);
		intent.putExtra("SUP_PUR", LoginType);
		startActivity(intent);
		finish();
	}

	@Override
	public void netResponse(final Object obj)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (obj instanceof RspLogin)
						{
							mLogin = (RspLogin) obj;
							String code = mLogin.getRev_code();
							String message = mLogin.getRev_message();

							if (code.equals(Tools.RET_SUCCESS))
							{
								// The success message carries the user id and shop flag joined by
								// a colon; for example, "42:true" gives UserId "42" and HaveShop
								// "true".
								String[] msg = message.split(":");
								UserId=msg[0];
							    HaveShop = msg[1];
								UserName = mTypedName;
								UserPwd = mTypedPwd;

								Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
								IntentPurchaseSupply();
							}
							else if (code.equals(Tools.USER_NOT_SHOP))
							{
								// Only the id part is used here, and HaveShop is forced to "false"
								// before the user is sent to shop registration with the accepted
								// credentials.
								String[] msg = message.split(":");
								UserId=msg[0];
								HaveShop="false";
								UserName = mTypedName;
								UserPwd = mTypedPwd;
								Toast.makeText(getApplicationContext(), R.string.login_not_shop, Toast.LENGTH_LONG).show();
								IntentRegistShopAct();
							}
							else
							{
								// Any other code keeps the form open and shows the server's
								// message text as given.
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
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
		// Send failures go to Tools.NetAlertError with the shared mHandler.
		Tools.NetAlertError(R.string.net_error_to_send, mHandler, this);

	}

}
