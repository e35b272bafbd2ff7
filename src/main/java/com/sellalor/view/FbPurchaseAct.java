/*
 * Collects a purchase request in a form and sends it to the server as a RspPubpurchase posted
 * through NetSendThread. Unit and origin are picked in BigClassSelector and AddressSelector, both
 * started for a result with the same requestCode, so onActivityResult tells them apart by
 * resultCode and by the returned type. The origin's province, city and address are kept in fields
 * for sending, while the other values are read from the views at submit time. The server's answer
 * comes back through netResponse or netError, and success clears part of the form.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspPubpurchase;

/**
 * 发布求购信息
 */

public class FbPurchaseAct extends Activity implements NetHandler {
	// 品名
	AutoCompleteTextView edit_fb_pm;
	// 规格
	EditText edit_fb_gg;
	// 数量
	EditText edit_fb_sl;
	// 联系人
	EditText edit_fb_contact;
	// 联系人电话
	EditText edit_fb_phone;
	// 提交
	private Button btn_fb;
	// 取消
	private Button btn_canel_fb;
	// 供货地
	private Button btn_fb_ghd;
	// 品名适配
	private ArrayAdapter<String> arrstr_adapter;

	// 大类选项
	public static String str_item_dl = null;
	// 小类选项
	public static String str_item_xl = null;

	// 单位
	private Button btn_dw;
	public static String str_item_dw = null;

	/**
	 * Holds the last request sent, then is replaced by the response object that netResponse
	 * receives.
	 */
	private RspPubpurchase mRspPubpurchase;

	// 默认访问码
	private int requestCode = 1;

	// 省
	public String get_province = null;
	// 市
	public String get_city = null;
	// 地址
	public String get_address = null;
	// handler
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_fb_purchase);

		TextView title = (TextView) findViewById(R.id.header_other_title_text);

		title.setText(R.string.act_fb_purchase);

		ImageView mBackImg = (ImageView) findViewById(R.id.header_other_back_img);

		mBackImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FbPurchaseAct.this.finish();
			}
		});

		// 品名
		edit_fb_pm = (AutoCompleteTextView) findViewById(R.id.edit_fb_pm);
		// 规格
		edit_fb_gg = (EditText) findViewById(R.id.edit_fb_gg);
		// 数量
		edit_fb_sl = (EditText) findViewById(R.id.edit_fb_sl);
		// 联系人
		edit_fb_contact = (EditText) findViewById(R.id.edit_fb_contact);
		// 联系人电话
		edit_fb_phone = (EditText) findViewById(R.id.edit_fb_phone);

		// 初始化标签适配器
		arrstr_adapter = new ArrayAdapter<String>(FbPurchaseAct.this,
				android.R.layout.simple_dropdown_item_1line, this
						.getResources().getStringArray(R.array.drug_name));

		// 自动填充
		edit_fb_pm = (AutoCompleteTextView) findViewById(R.id.edit_fb_pm);
		edit_fb_pm.setAdapter(arrstr_adapter);
		// A threshold of 1 shows drug-name suggestions from the first typed character.
		edit_fb_pm.setThreshold(1);

		// 单位
		btn_dw = (Button) findViewById(R.id.btn_dw);
		// 提交
		btn_fb = (Button) findViewById(R.id.btn_fb);
		// 取消提交
		btn_canel_fb = (Button) findViewById(R.id.btn_canel_fb);
		// 供货地
		btn_fb_ghd = (Button) findViewById(R.id.btn_fb_ghd);

		btn_dw.setOnClickListener(new FbOnClickListener());
		btn_fb.setOnClickListener(new FbOnClickListener());
		btn_canel_fb.setOnClickListener(new FbOnClickListener());
		btn_fb_ghd.setOnClickListener(new FbOnClickListener());

	}

	// 自定义监听器
	private class FbOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent;
			Bundle bundle;

			switch (view.getId()) {
			case R.id.btn_dw:

				bundle = new Bundle();

				bundle.putString("value", btn_dw.getText().toString());
				// Type "dw" makes BigClassSelector show the unit list. The same type comes back in
				// the result, and onActivityResult uses it to apply the value to btn_dw.
				bundle.putString("type", "dw");

				intent = new Intent();

				intent.setClass(FbPurchaseAct.this, BigClassSelector.class);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 以forresult形式启动
				startActivityForResult(intent, requestCode);

				break;

			case R.id.btn_fb:
				// 发布信息
				fbSupplyMsg();

				break;

			case R.id.btn_canel_fb:
				FbPurchaseAct.this.finish();
				break;

			case R.id.btn_fb_ghd:

				bundle = new Bundle();

				// The current origin text goes along as "value". onActivityResult reads the reply
				// under resultCode 100 with the keys get_province, get_city and get_address.
				bundle.putString("value", btn_fb_ghd.getText()
						.toString());

				intent = new Intent();

				intent.setClass(FbPurchaseAct.this, AddressSelector.class);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 以forresult形式启动
				startActivityForResult(intent, requestCode);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 结束时隐藏软键盘
	 * 
	 */
	@Override
	public void finish() {
		// The keyboard is hidden after super.finish(), using the focused view's window token; with
		// no focused view nothing is hidden.
		super.finish();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * 发布求购信息
	 */
	private void fbSupplyMsg() {
		// 用户ID
		String str_fb_yhid = this.getIntent().getStringExtra("USERID");
		// 品名
		String str_fb_pm = edit_fb_pm.getText().toString();
		// 联系人
		String str_fb_contact = edit_fb_contact.getText().toString();
		// 联系人电话
		String str_fb_phone = edit_fb_phone.getText().toString();
		// 供货地
		String str_fb_ghd = btn_fb_ghd.getText().toString();
		// 规格
		String str_fb_gg = edit_fb_gg.getText().toString();
		// 数量
		String str_fb_sl = edit_fb_sl.getText().toString();
		// 单位
		String str_fb_dw = btn_dw.getText().toString();

		// 校验必填项
		if (str_fb_yhid == null || "".equals(str_fb_yhid)) {
			// Checks stop at the first empty required field and show one toast for it, while spec,
			// quantity and unit may be empty. The user id comes from the launching intent's USERID
			// extra, not from the form.
			Toast.makeText(FbPurchaseAct.this, "用户ID不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else if (str_fb_pm == null || "".equals(str_fb_pm)) {
			Toast.makeText(FbPurchaseAct.this, "品名不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else if (str_fb_contact == null || "".equals(str_fb_contact)) {
			Toast.makeText(FbPurchaseAct.this, "联系人不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else if (str_fb_phone == null || "".equals(str_fb_phone)) {
			Toast.makeText(FbPurchaseAct.this, "电话不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else if (str_fb_ghd == null || "".equals(str_fb_ghd)) {
			Toast.makeText(FbPurchaseAct.this, "供货地不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else {

			// An empty quantity is sent as 0. Any other text must parse as an int, or it is
			// refused with a toast.
			if (str_fb_sl == null || "".equals(str_fb_sl)) {
				str_fb_sl = "0";
			}
			int num;
			try {
				// Text outside int range, such as 99999999999, also fails to parse and is refused.
				num = Integer.parseInt(str_fb_sl);
			} catch (NumberFormatException e) {
				Toast.makeText(FbPurchaseAct.this, "数量不正确!", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// 请求
			mRspPubpurchase = new RspPubpurchase(this);
			// Province, city and address come from the fields set in onActivityResult, not from
			// the origin button's text.
			mRspPubpurchase.setData(str_fb_yhid, str_fb_pm,
					str_fb_contact, str_fb_phone, get_province, get_city,
					get_address, str_fb_gg, num,
					str_fb_dw);

			mRspPubpurchase.handler = this;
			mRspPubpurchase.httpType = KMConfig.POST;
			NetSendThread.getInstance().postNetMsg(mRspPubpurchase);
		}
	}

	/**
	 * 回调处理点击事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The switch ignores requestCode, which is 1 for both selectors, and tells replies apart
		// by resultCode: 100 carries the address keys, and RESULT_OK carries a value and a type.
		switch (resultCode) {

		case 100:
			Bundle returnedbd = data.getExtras();
			// 省
			get_province = returnedbd.getString("get_province");
			// 市
			get_city = returnedbd.getString("get_city");
			// 地址
			get_address = returnedbd.getString("get_address");

			// The three parts are joined without separators, so province "A", city "B" and address
			// "C" show as "ABC"; a missing key is joined as "null".
			btn_fb_ghd.setText(get_province + get_city + get_address);

			break;

		case RESULT_OK:

			Bundle returnedBundle = data.getExtras();

			String value = returnedBundle.getString("value");

			String type = returnedBundle.getString("type");

			// Only a "dw" reply is applied; any other type is ignored.
			if ("dw".equals(type)) {

				btn_dw.setText(value);

			}

			break;

		default:
			break;
		}

	}

	@Override
	public void netResponse(final Object obj) {

		// The new thread only posts to mHandler, which was created with the activity on the main
		// thread, so the toasts and view changes run there.
		new Thread(new Runnable() {
			@Override
			public void run() {

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if (obj instanceof RspPubpurchase) {
							mRspPubpurchase = (RspPubpurchase) obj;

							// On success the product name, origin, spec and quantity are cleared,
							// while contact, phone and unit stay for the next request. Clearing
							// the origin text does not reset the saved province, city and address,
							// but the empty text blocks submission until an origin is chosen
							// again.
							if (Tools.RET_SUCCESS.equals(mRspPubpurchase.getRev_code())) {
								Toast.makeText(FbPurchaseAct.this,
										"恭喜，发布求购信息成功!", Toast.LENGTH_SHORT)
										.show();
								edit_fb_pm.setText("");
								btn_fb_ghd.setText("");
								edit_fb_gg.setText("");
								edit_fb_sl.setText("");
								edit_fb_pm.requestFocus();
							} else {
								Toast.makeText(FbPurchaseAct.this,
										mRspPubpurchase.getRev_message(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

			}
		}).start();

	}

	/**
	 * 错误反馈
	 * 
	 */
	@Override
	public void netError(Object obj, int errorcode) {

		// Errors only raise the shared network-error alert through Tools with mHandler, and the
		// form is left as it was.
		Tools.NetAlertError(R.string.net_error_to_send,
				mHandler, this);

	}

}
