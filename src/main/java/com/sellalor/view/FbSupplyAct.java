/*
 * Provides a form for publishing a supply listing. Category, subcategory, unit and origin are
 * picked in separate selector activities, and their results come back through onActivityResult.
 * The form shares state between steps: the chosen category sets xlType, which tells the
 * subcategory selector what to list, and the returned province, city and address are kept in
 * fields until the request is sent. fbSupplyMsg checks the input, builds an RspPubsupply request
 * and queues it on NetSendThread. The reply arrives through netResponse or netError, and a
 * successful reply clears the form on the UI thread.
 */
package com.sellalor.view;

import android.app.Activity;
import android.content.Context;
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
import com.sellalor.netsendrsp.RspPubsupply;

@SuppressWarnings("deprecation")
public class FbSupplyAct extends Activity  implements NetHandler {
	private AutoCompleteTextView edit_fb_pm;  //品名
	EditText btn_fb_gg;       //规格
	EditText btn_fb_sl;		  //数量
	private Button btn_fb_dl; //大类
	private Button btn_fb_xl; //小类
	private Button btn_fb_ghd;//供货地
	private Button btn_dw;    //计价单位
	private Button btn_fb;
	private Button btn_canel_fb;
	
	/**
	 * Every selector is started with this same request code, so onActivityResult tells the results
	 * apart by their result code and "type" extra.
	 */
	private int requestCode = 1;
	public static String str_item_dl = null;
	public static String str_item_xl = null;
	public static String str_item_dw = null;
	
	/**
	 * Holds the subcategory group for the chosen category, such as "zyc" for 中药材. It stays empty
	 * until a category comes back, so the subcategory selector gets an empty "type" if it is
	 * opened first.
	 */
	private String xlType = "";
	/**
	 * These are filled only by a result with code 100 and are sent as they are in the publish
	 * request, so they stay null until an origin has been chosen.
	 */
	public  String get_province = null;
	public  String get_city = null;
	public  String get_address = null;

	//首字母提示下拉框Adapter
	private ArrayAdapter<String> arrstr_adapter;
	
	/**
	 * This Handler is created as a field, on the thread that builds the activity, and is used to
	 * run network replies back on that thread.
	 */
	private Handler mHandler = new Handler();
	private RspPubsupply mRspPubsupply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fb_supply);
		
		TextView mProjName = (TextView)findViewById(R.id.header_other_title_text);
		mProjName.setText(R.string.act_fb_supply);
		
		//返回键
		ImageView mBackImg = (ImageView)findViewById(R.id.header_other_back_img);
		mBackImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				FbSupplyAct.this.finish();
			}		
		});
		
		edit_fb_pm = (AutoCompleteTextView) findViewById(R.id.edit_fb_pm);
		btn_fb_gg = (EditText) findViewById(R.id.btn_fb_gg);
		btn_fb_sl = (EditText) findViewById(R.id.btn_fb_sl);

		//从资源数组中读取品名提示内容
		arrstr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, 
				getResources().getStringArray(R.array.drug_name));
		
		edit_fb_pm.setAdapter(arrstr_adapter);
		// With a threshold of 1, the drug-name suggestions appear after the first typed character.
		edit_fb_pm.setThreshold(1); 

		btn_fb_dl = (Button)findViewById(R.id.btn_fb_dl);
		btn_fb_xl = (Button)findViewById(R.id.btn_fb_xl);
		btn_dw    = (Button)findViewById(R.id.btn_dw);
		btn_fb    = (Button)findViewById(R.id.btn_fb);
		btn_canel_fb =  (Button)findViewById(R.id.btn_canel_fb);
		btn_fb_ghd    = (Button)findViewById(R.id.btn_fb_ghd);
		
		btn_fb_dl.setOnClickListener(new FbOnClickListener());
		btn_fb_xl.setOnClickListener(new FbOnClickListener());
		btn_dw.setOnClickListener(new FbOnClickListener());
		btn_fb.setOnClickListener(new FbOnClickListener());
		btn_canel_fb.setOnClickListener(new FbOnClickListener());
		btn_fb_ghd.setOnClickListener(new FbOnClickListener());
	}
	/**
	 * The soft keyboard is hidden on every exit path, because both the back arrow and the cancel
	 * button go through here.
	 */
	@Override
	public void finish() {
        super.finish();
        //退出该界面时隐藏软键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// 按钮事件处理｛判断并赋值 URL地址参数等
	private class FbOnClickListener implements View.OnClickListener
	{
		/**
		 * One listener class serves all six buttons and dispatches on the view id. Each selector
		 * launch sends the button's current text as "value" so the selector can see the current
		 * choice.
		 */
		@Override
		public void onClick(View v) {
			Bundle bundle = null;
			Intent intent = null;
			
			switch (v.getId()) 
			{
				case R.id.btn_fb_dl:
					//大类
					bundle = new Bundle();
					bundle.putString("value",btn_fb_dl.getText().toString());
					bundle.putString("type", "dl");
					
					intent = new Intent();    
					intent.setClass(FbSupplyAct.this, BigClassSelector.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FbSupplyAct.this.startActivityForResult(intent, requestCode);
					break;
				case R.id.btn_fb_xl:
					//小类
					bundle = new Bundle();
					bundle.putString("value", btn_fb_xl.getText().toString());
					// The subcategory list is chosen by xlType rather than a fixed string, so it
					// follows whatever category was last returned.
					bundle.putString("type", xlType);
					
					intent = new Intent();    
					intent.setClass(FbSupplyAct.this, BigClassSelector.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FbSupplyAct.this.startActivityForResult(intent, requestCode);
					break;
				case R.id.btn_fb_ghd:
					//供货地
					bundle = new Bundle();
					bundle.putString("value",btn_fb_ghd.getText().toString());
					
					intent = new Intent();    
					intent.setClass(FbSupplyAct.this, AddressSelector.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FbSupplyAct.this.startActivityForResult(intent, requestCode);
					break;
				case R.id.btn_dw:
					//计价单位
					bundle = new Bundle();
					bundle.putString("value",btn_dw.getText().toString());
					bundle.putString("type", "dw");
					
					intent = new Intent();    
					intent.setClass(FbSupplyAct.this, BigClassSelector.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FbSupplyAct.this.startActivityForResult(intent, requestCode);
					break;
				case R.id.btn_fb:
					//发布
					fbSupplyMsg();
					break;
				case R.id.btn_canel_fb:
					//取消
					finish();
					break;
				default:
				break;
			}
		}
	}

	//发布供应信息
	private void fbSupplyMsg()
	{
		// The member id comes from the "USERID" extra of the intent that started this activity,
		// not from the form.
		String mMemberId = getIntent().getStringExtra("USERID");
		String proName   = edit_fb_pm.getText().toString();
		String proClass  = btn_fb_dl.getText().toString();
		String proType   = btn_fb_xl.getText().toString();
		String proAddr   = btn_fb_ghd.getText().toString();
		String proStandard = btn_fb_gg.getText().toString();
		String proNum      = btn_fb_sl.getText().toString();
		String prounit     = btn_dw.getText().toString();
		
		// The checks run in order, and the first empty required field shows its toast and stops
		// the send. Specification and unit are not checked and may be sent empty.
		if(mMemberId == null || "".equals(mMemberId)) {Toast.makeText(FbSupplyAct.this, "用户ID不能为空!", Toast.LENGTH_SHORT).show();return;}
		if(proName   == null || "".equals(proName))   {Toast.makeText(FbSupplyAct.this, "品名不能为空!", Toast.LENGTH_SHORT).show();return;}
		if(proClass  == null || "".equals(proClass))  {Toast.makeText(FbSupplyAct.this, "大类不能为空!", Toast.LENGTH_SHORT).show();return;}
		if(proType == null || "".equals(proType))     {Toast.makeText(FbSupplyAct.this, "小类不能为空!", Toast.LENGTH_SHORT).show();return;}
		if(proAddr == null || "".equals(proAddr))     {Toast.makeText(FbSupplyAct.this, "供货地不能为空!", Toast.LENGTH_SHORT).show();return;}
		// An empty quantity is sent as 0. Otherwise the text must be a whole number within int
		// range for parseInt, or it is refused with a toast.
		if(proNum == null || "".equals(proNum))       {proNum = "0";}
		int num;
		try {num = Integer.parseInt(proNum);} catch (NumberFormatException e) {Toast.makeText(FbSupplyAct.this, "数量不正确!", Toast.LENGTH_SHORT).show();return;}
		
		// A new request object is built on each tap. Setting this activity as its handler makes
		// the network layer report back through netResponse or netError.
		mRspPubsupply = new RspPubsupply(FbSupplyAct.this);
		mRspPubsupply.setData(mMemberId, proName, proClass,
				proType,get_province,get_city,get_address,proStandard, num, prounit);
		mRspPubsupply.handler = this;
		mRspPubsupply.httpType =KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspPubsupply);
	}

	/**
	 * The requestCode is ignored here. A cancelled or unknown result falls to default, so data is
	 * read only for RESULT_OK and 100.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			// RESULT_OK is returned by BigClassSelector with a "value" and a "type".
			case RESULT_OK://大类、小类、计价单位
			{
				Bundle returnedBundle = data.getExtras();
	        	String value  = returnedBundle.getString("value");
	        	String type   = returnedBundle.getString("type");
	        	// Picking a category also resets the subcategory button to a default entry of that
	        	// group and sets xlType. For example, returning "中成药" sets xlType to "zcy" and
	        	// shows "雾剂".
	        	if("dl".equals(type))
	        	{
	        		btn_fb_dl.setText(value);
	        		if("中药材".equals(value))
	        		{
	        			xlType = "zyc";
	        			btn_fb_xl.setText("树脂类");
	        		}
	        		else if("中药饮片".equals(value))
	        		{
	        			xlType = "zyyp";
    	        		btn_fb_xl.setText("皮类");
	        		}
		        	else if("中成药".equals(value))
		        	{
		        		xlType = "zcy";
    	        		btn_fb_xl.setText("雾剂");
		        	}
    	        	else if("提取物".equals(value))
    	        	{
		        		xlType = "tqw";
    	        		btn_fb_xl.setText("中药提取物");
    	        	}
    	        	else if("中药设备".equals(value))
    	        	{
		        		xlType = "zysb";
    	        		btn_fb_xl.setText("中药柜");
    	        	}
    	        	else if("其它".equals(value))
    	        	{
		        		xlType = "other";
		        		btn_fb_xl.setText("其它");
    	        	}
	        	}
	        	else if("zyc".equals(type) || "zyyp".equals(type) || "zcy".equals(type) || "tqw".equals(type)
	        			|| "zysb".equals(type) || "other".equals(type))
	        	{
	        		// A subcategory result is accepted only when its type is one of the six group
	        		// codes that the category branch can set.
	        		btn_fb_xl.setText(value);
	        	}
	        	else if("dw".equals(type))
	        	{
	        		btn_dw.setText(value);
	        	}
			}
			break;
			// The origin text is the plain join of the three parts, with no separator between
			// them.
			case 100:
			{
				//供货地取得省、市、县/区返回值
				Bundle returnedbd = data.getExtras();  
				get_province = returnedbd.getString("get_province");
				get_city = returnedbd.getString("get_city");
				get_address =  returnedbd.getString("get_address");
				btn_fb_ghd.setText(get_province+get_city+get_address);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * The extra thread only posts to mHandler, so the type check and the view updates run on the
	 * thread that owns the views. A reply whose code is not Tools.RET_SUCCESS leaves the form
	 * untouched and shows nothing.
	 */
	@Override
	public void netResponse(Object obj) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				mHandler.post(new Runnable()
				{
					@Override
					public void run() {
						if(obj instanceof RspPubsupply)
						{
							mRspPubsupply = (RspPubsupply)obj;
							if(Tools.RET_SUCCESS.equals(mRspPubsupply.getRev_code()))
							{
								Toast.makeText(FbSupplyAct.this, "恭喜，发布供应信息成功!", Toast.LENGTH_SHORT).show();
								edit_fb_pm.setText("");
								btn_fb_dl.setText("");
								btn_fb_xl.setText("");
								btn_fb_ghd.setText("");
								btn_fb_gg.setText("");
								btn_fb_sl.setText("");
								// Focus goes back to the drug name so the next listing can be
								// typed straight away.
								edit_fb_pm.requestFocus();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The failure is passed to Tools.NetAlertError together with the UI handler and the send-error
	 * message resource.
	 */
	@Override
	public void netError(Object obj,int errorcode) {
		Tools.NetAlertError(R.string.net_error_to_send,mHandler,FbSupplyAct.this);
	}
}
