/*
 * Registers a shop, either for an existing user or together with a new account, based on whether
 * the launching intent carries both a username and a password. onCreate decides the mode and sets
 * isUser. The register button then goes to Regist, which sends an RspRegistShop, or to
 * RegistWithShop, which sends an RspRegistUser. Each request is first checked by a CheckContent
 * overload and then queued on NetSendThread. The address triple is filled only by onActivityResult
 * after AddressSelector returns. netResponse handles the reply on the main thread; on success it
 * stores the credentials in LoginAct and opens FbSupplyAct.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.common.UtilsString;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.kmzyw.R;
import com.sellalor.kmzyw.SearchAct;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspRegistShop;
import com.sellalor.netsendrsp.RspRegistUser;

public class RegistShopAct extends Activity implements NetHandler {
	private Button btn_addr, btn_ok, btn_cancel;

	EditText ed_shopname, ed_contactname, ed_username, ed_password,
			ed_mobile;

	RspRegistShop mRspRegistShop;

	/**
	 * Passed to startActivityForResult for the address picker; onActivityResult switches on
	 * resultCode only, so this value is never compared.
	 */
	private int requestCode = 1;

	private String xlType = "";// 地址选择，普通下拉列表选择后的结果

	/**
	 * These stay null until onActivityResult receives an address, so both CheckContent overloads
	 * reject the form until one is picked.
	 */
	public String get_province = null, get_city = null, get_address = null;

	RspRegistUser mRspRegistUser;

	// 是否为已有用户（维护商铺），默认为否
	private Boolean isUser = false;

	// 登录类型，供应商还是采购商登录
	private String LoginType = "purchase";

	// 与登录页面传递得到的用户名密码
	private String get_user_name = null, get_user_pwd = null;

	// 与服务器交互，网络通信
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_regist_shop);

		TextView mTitle = (TextView) findViewById(R.id.header_other_title_text);
		mTitle.setText(R.string.act_registshop);

		ImageView mBackImg = (ImageView) findViewById(R.id.header_other_back_img);

		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ed_shopname = (EditText) findViewById(R.id.btn_shopname);

		ed_username = (EditText) findViewById(R.id.btn_username);

		ed_password = (EditText) findViewById(R.id.btn_password);

		ed_contactname = (EditText) findViewById(R.id.btn_cantact);

		ed_mobile = (EditText) findViewById(R.id.btn_mobile);

		btn_addr = (Button) findViewById(R.id.btn_addr);

		btn_ok = (Button) findViewById(R.id.btn_regist);

		btn_cancel = (Button) findViewById(R.id.btn_canel);

		// 判断是新增用户，还是已有用户的商铺管理

		Intent intent = getIntent();

		// 注册页面，没有传进来用户名和密码,没有用户的情况
		get_user_name = intent.getStringExtra("USERNAME");
		// Both extras are null when the screen is opened without credentials; that null is what
		// selects new-user mode below.
		get_user_pwd = intent.getStringExtra("USERPWD");

		// 用户类型：供应商和采购商
		LoginType = intent.getStringExtra("SUP_PUR");

		// Both name and password must be non-empty to enter shop-maintenance mode; if only one is
		// present, the screen falls back to new-user registration.
		if (!UtilsString.isEmpty(get_user_name)
				&& !UtilsString.isEmpty(get_user_pwd)) {

			// 登录时需要用的 set
			ed_username.setText(get_user_name);
			// Regist sends the get_user_name field rather than this view's text, so the hidden
			// views do not affect the request.
			ed_password.setText(get_user_pwd);

			ed_contactname.requestFocus();

			isUser = true;

			// In this mode the credential and contact inputs are hidden; Regist reads only the
			// shop name, the phone and the picked address.
			ed_username.setVisibility(View.GONE);// 隐藏
			ed_password.setVisibility(View.GONE);// 隐藏

			ed_contactname.setVisibility(View.GONE);// 隐藏

		} else {

			// set 请输入用户账号
			ed_username.setEnabled(true);
			ed_password.setEnabled(true);
			ed_username.requestFocus();

			isUser = false;
		}

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isUser is fixed in onCreate, so every tap builds the same kind of request for
				// the life of this screen.
				if (isUser) {

					Regist();

				} else {
					RegistWithShop();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_addr.setOnClickListener(new HeaderOnClickListener());

	}

	// 关闭当前页面时，强制隐藏键盘
	@Override
	public void finish() {
		// Hides the keyboard using the focused view's window token; when no view has focus there
		// is no token, and the call is skipped.
		super.finish();

		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	// 商铺维护
	public void Regist() {

		// Trimmed input, so a value made only of spaces counts as empty in CheckContent.
		String get_shop_name = ed_shopname.getText().toString().trim();
		String get_tel = ed_mobile.getText().toString().trim();

		// Example: a valid phone and shop name with no address picked (get_province still null)
		// shows the incomplete-address toast, and no request is sent.
		if (CheckContent(get_tel, get_province, get_city, get_address,
				get_shop_name)) {

			// A new request object is built on each valid tap; setting handler to this activity
			// makes its netResponse and netError receive the reply.
			mRspRegistShop = new RspRegistShop(this);

			mRspRegistShop.setData(get_user_name, get_province, get_city,
					get_address, get_shop_name, get_tel);

			mRspRegistShop.handler = this;

			mRspRegistShop.httpType = KMConfig.POST;

			// The wait animation started next stays up until netResponse or netError calls
			// Tools.stopWaitAni.
			NetSendThread.getInstance().postNetMsg(mRspRegistShop);

			// 等待ANI
			Tools.startWaitAni(this);
		}
	}

	/**
	 * Checks run in order: phone empty, phone format, shop name, then all three address parts. The
	 * first failure shows its toast and returns false, so one tap produces at most one message.
	 */
	private boolean CheckContent(String get_tel, String get_province,
			String get_city, String get_address, String get_shop_name) {

		boolean checkcontent = false;

		if (get_tel == null || "".equals(get_tel)) {
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
		}

		else if (!Tools.isPhoneNum(get_tel)) {
			Toast.makeText(this, "请检查您的手机号码是否正确!", Toast.LENGTH_SHORT).show();
		}

		else if (get_shop_name == null || "".equals(get_shop_name)) {
			Toast.makeText(this, "商铺名称不能为空!", Toast.LENGTH_SHORT).show();
		}

		else if (get_province == null || "".equals(get_province)
				|| get_city == null || "".equals(get_city)
				|| get_address == null || "".equals(get_address)) {
			Toast.makeText(this, "地址信息不完整!", Toast.LENGTH_SHORT).show();
		} else {
			checkcontent = true;
		}

		return checkcontent;
	}

	// 增加用户，用户注册，密码6-20，联系人，城市( 省：市：区)，商铺名称
	private boolean CheckContent(String get_user_name, String get_user_pwd,
			String get_contact, String get_tel, String get_province,
			String get_city, String get_address, String get_shop_name) {

		// Checks run in order: name, password empty, password under 6, contact, phone empty, phone
		// under 11 characters, phone format, shop name, then address. The first failure wins; for
		// example, password "abc12" (5 characters) stops at the length toast.
		boolean checkcontent = false;

		if (get_user_name == null || "".equals(get_user_name)) {
			Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
		}

		else if (get_user_pwd == null || "".equals(get_user_pwd)) {
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (get_user_pwd.length() < 6) {
			Toast.makeText(this, "密码至少6-20位!", Toast.LENGTH_SHORT).show();
		}

		else if (get_contact == null || "".equals(get_contact)) {
			Toast.makeText(this, "联系人不能为空!", Toast.LENGTH_SHORT).show();
		}

		else if (get_tel == null || "".equals(get_tel)) {
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (get_tel.length() < 11) {
			Toast.makeText(this, "手机号码长度不对!", Toast.LENGTH_SHORT).show();
		}

		else if (!Tools.isPhoneNum(get_tel)) {
			Toast.makeText(this, "请检查您的手机号码是否正确!", Toast.LENGTH_SHORT).show();
		}

		else if (get_shop_name == null || "".equals(get_shop_name)) {
			Toast.makeText(this, "商铺名称不能为空!", Toast.LENGTH_SHORT).show();
		}

		else if (get_province == null || "".equals(get_province)
				|| get_city == null || "".equals(get_city)
				|| get_address == null || "".equals(get_address)) {
			Toast.makeText(this, "地址信息不完整!", Toast.LENGTH_SHORT).show();
		} else {
			checkcontent = true;
		}

		return checkcontent;
	}

	// 增加用户，用户注册，密码6-20，联系人，城市( 省：市：区)，商铺名称
	public void RegistWithShop() {

		// These locals shadow the fields of the same name; the fields are overwritten only after
		// validation passes.
		String get_user_name = ed_username.getText().toString().trim();

		String get_shop_name = ed_shopname.getText().toString().trim();

		String get_user_pwd = ed_password.getText().toString().trim();

		String get_contact = ed_contactname.getText().toString().trim();

		String get_tel = ed_mobile.getText().toString().trim();

		if (CheckContent(get_user_name, get_user_pwd, get_contact, get_tel,
				get_province, get_city, get_address, get_shop_name)) {

			// netResponse reads these fields to fill LoginAct and the next intent, so they must be
			// set before the request is queued.
			this.get_user_name = get_user_name;// 传到后续登陆业务用
			this.get_user_pwd = get_user_pwd;// 传到后续登陆业务用

			mRspRegistUser = new RspRegistUser(this);

			mRspRegistUser.setData(get_user_name, get_user_pwd, get_contact,
					get_tel, get_province, get_city, get_address, get_shop_name);

			mRspRegistUser.handler = this;

			mRspRegistUser.httpType = KMConfig.POST;

			NetSendThread.getInstance().postNetMsg(mRspRegistUser);

			// 等待ANI
			Tools.startWaitAni(this);
		}
	}

	/* 1.地址选择 -begin -- */
	// 从子界面返回，带着返回的值，显示地址选择结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only resultCode 100 updates the address; any other result, including backing out of the
		// picker, leaves the earlier choice as it was.
		switch (resultCode) {

		case 100:
			Bundle returnedbd = data.getExtras();

			get_province = returnedbd.getString("get_province");
			get_city = returnedbd.getString("get_city");
			get_address = returnedbd.getString("get_address");

			// The parts are joined with no separator; for example, "P", "C" and "A" display as
			// "PCA".
			btn_addr.setText(get_province + get_city + get_address);

			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily by initPopuptWindow and reset to null by the touch listener, so the next
	 * getPopupWindow call rebuilds it.
	 */
	private PopupWindow popupWindow;

	// 获取页面PopupWindow
	private void getPopupWindow() {

		// Acts as a toggle: an existing window is dismissed but kept in the field, and only a null
		// field triggers creation.
		if (popupWindow != null) {

			popupWindow.dismiss();

		} else {
			initPopuptWindow();
		}

	}

	// 创建PopupWindow
	protected void initPopuptWindow() {

		// 获取自定义布局文件pop_menu.xml的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_menu,
				null, false);

		// 本popupWindow内容与宽高对应关系 -> 200（宽） 160（高）
		popupWindow = new PopupWindow(popupWindow_view, 200, 160, true);

		// 监听整个布局的触摸，触摸时关闭弹出框
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			// Any touch on the popup's layout dismisses it and clears the field. Returning false
			// lets the buttons inside still receive the event.
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		Button btn_sup = (Button) popupWindow_view
				.findViewById(R.id.btn_fb_supply);

		Button btn_pur = (Button) popupWindow_view
				.findViewById(R.id.btn_fb_purchase);

		btn_sup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 发布供应信息
				Intent intent = new Intent(getApplicationContext(),
						FbSupplyAct.class);
				// CLEAR_TOP together with finish() leaves the new publish screen in place of this
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				popupWindow.dismiss();

			}
		});

		btn_pur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 发布求购信息
				Intent intent = new Intent(getApplicationContext(),
						FbPurchaseAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				popupWindow.dismiss();

			}
		});

	}

	/**
	 * In onCreate this listener is attached only to btn_addr. It dispatches on the clicked view's
	 * id.
	 */
	private class HeaderOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.header_search_img:

				Intent intent = new Intent(getApplicationContext(),
						SearchAct.class);
				// 用户处于新闻界面时
				intent.putExtra("SEARCH", "NEWS");
				startActivity(intent);// 启动新的Intent

				break;

			case R.id.header_fb_img:

				// 点击加号将显示选择框
				getPopupWindow();
				// Shown 8 pixels below the clicked view, using the window that getPopupWindow left
				// in the field.
				popupWindow.showAsDropDown(v, 0, 8);

				break;

			case R.id.btn_addr:

				Bundle bundle = new Bundle();
				// The button's current text goes to AddressSelector as "value", so the picker
				// receives the address shown so far.
				bundle.putString("value", btn_addr.getText().toString());
				Intent addressIntent = new Intent();
				addressIntent.setClass(RegistShopAct.this, AddressSelector.class);
				addressIntent.putExtras(bundle);
				addressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(addressIntent, requestCode);

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void netResponse(final Object obj) {

		// The worker thread only posts to mHandler. Because mHandler was created while the
		// activity was constructed, the Runnable runs on the main thread, where Toast and
		// startActivity are called.
		new Thread(new Runnable() {
			public void run() {

				mHandler.post(new Runnable() {
					public void run() {

						// Dispatches on the reply type; each branch stops the wait animation
						// before reading the result.
						if (obj instanceof RspRegistShop) {

							Tools.stopWaitAni();

							mRspRegistShop = (RspRegistShop) obj;

							String message = mRspRegistShop.getRev_message();

							// On success, rev_message is used as the user id, both for LoginAct
							// and for the USERID extra.
							if (Tools.RET_SUCCESS.equals(mRspRegistShop.getRev_code())) {

								Toast.makeText(RegistShopAct.this, "恭喜，注册成功!",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent();

								intent.setClass(getApplicationContext(),
										FbSupplyAct.class);

								// Static fields on LoginAct, so the logged-in user stays visible
								// after this activity finishes.
								LoginAct.UserId = message;
								LoginAct.UserName = get_user_name;
								LoginAct.UserPwd = get_user_pwd;

								LoginAct.HaveShop = "true";

								intent.putExtra("USERID", message);
								intent.putExtra("USERNAME", get_user_name);
								
								// LoginType is whatever SUP_PUR held in the launching intent, and
								// null if that extra was absent.
								intent.putExtra("SUP_PUR", LoginType);
								

								startActivity(intent);
								finish();

							} else {

								Toast.makeText(RegistShopAct.this, message,
										Toast.LENGTH_SHORT).show();
							}

						} else if (obj instanceof RspRegistUser) {

							Tools.stopWaitAni();

							mRspRegistUser = (RspRegistUser) obj;

							String message = mRspRegistUser.getRev_message();

							if (Tools.RET_SUCCESS.equals(mRspRegistUser.getRev_code())) {

								Toast.makeText(RegistShopAct.this, "恭喜，注册成功!",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent();

								intent.setClass(getApplicationContext(),
										FbSupplyAct.class);
								
								LoginAct.UserId = message;
								LoginAct.UserName = get_user_name;
								LoginAct.UserPwd = get_user_pwd;
								LoginAct.HaveShop = "true";

								intent.putExtra("USERID", message);
								intent.putExtra("USERNAME", get_user_name);
								// Unlike the shop branch, the new-account branch also passes the
								// password on to FbSupplyAct.
								intent.putExtra("USERPWD", get_user_pwd);
								
								intent.putExtra("SUP_PUR", LoginType);
								
								startActivity(intent);
								finish();

							} else {

								Toast.makeText(RegistShopAct.this, message,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void netError(Object obj, int errorcode) {

		// The animation is stopped only for the two request types this screen sends; the network
		// alert is shown for any error.
		if (obj instanceof RspRegistShop || obj instanceof RspRegistUser) {
			Tools.stopWaitAni();
		}

		Tools.NetAlertError(R.string.net_error_to_send, mHandler,
				RegistShopAct.this);
	}

}
