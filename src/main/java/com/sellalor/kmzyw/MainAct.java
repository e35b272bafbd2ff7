/*
 * Hosts the app's main tabbed screen as an ActivityGroup that puts the decor view of one child
 * activity at a time into a single layout, chosen by four bottom radio buttons. onCreate records
 * the screen size, starts the message service, wires the header and bottom bar, shows the index
 * tab and then checks connectivity. Each bottom click runs SetSelectButtomBtn and
 * LaunchContentViews together, updates the header icons and sets the static SearchRecord.TableName
 * for that tab. On the supply tab, the header publish icon opens a popup whose buttons route to
 * login, shop registration or a publish screen, depending on LoginAct's static login fields.
 */
package com.sellalor.kmzyw;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sellalor.common.KMConfig;
import com.sellalor.common.Tools;
import com.sellalor.common.UtilsString;
import com.sellalor.messagenotify.MessageService;
import com.sellalor.net.NetRevThread;
import com.sellalor.net.NetSendThread;
import com.sellalor.view.FbPurchaseAct;
import com.sellalor.view.FbSupplyAct;
import com.sellalor.view.IndexAct;
import com.sellalor.view.MoreAct;
import com.sellalor.view.PriceAct;
import com.sellalor.view.RegistShopAct;
import com.sellalor.view.SuppurAct;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends ActivityGroup
{
	/**
	 * Holds only the currently shown child decor view; LaunchContentViews empties it before adding
	 * the next one.
	 */
	private LinearLayout mainContent;
	/**
	 * Keeps child activities under string ids, so the plain path of LaunchContentViews can reuse
	 * an existing instance when a tab is revisited.
	 */
	private LocalActivityManager lActManager;
	private RadioButton mIndexBtn,mPriceBtn,mSupplyBtn,mMoreBtn;
	private ImageView mHeaderSearchImg,ivLine;
	private ImageView mHeaderFbImg;						
	private TextView mHeaderTitleText;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;
    private PopupWindow popupWindow;
	/**
	 * Static, so shared by all instances; changed only through add and remove.
	 */
	private static List<View> activityList = new ArrayList<View>();
	/**
	 * Gates both starting the service in onCreate and stopping it in onDestroy; it is cleared
	 * after stopping so a later onDestroy does not stop it again.
	 */
	private boolean isMessagePush = true; // 是否推送消息【true】

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		/* 屏幕分辨尺寸 */
		Display display = getWindowManager().getDefaultDisplay();
		// Stored in static fields on Tools; initPopuptWindow reads SW to size the popup.
		Tools.SW = display.getWidth();
		Tools.SH = display.getHeight();

		if (isMessagePush)
			startService(new Intent(this, MessageService.class));
		
		StatService.setLogSenderDelayed(1);

		mIndexBtn = (RadioButton) findViewById(R.id.bottom_index);
		mPriceBtn = (RadioButton) findViewById(R.id.bottom_price);
		mSupplyBtn = (RadioButton) findViewById(R.id.bottom_supply);
		mMoreBtn = (RadioButton) findViewById(R.id.bottom_more);
		mIndexBtn.setOnClickListener(new BottomOnClickListener());
		mPriceBtn.setOnClickListener(new BottomOnClickListener());
		mSupplyBtn.setOnClickListener(new BottomOnClickListener());
		mMoreBtn.setOnClickListener(new BottomOnClickListener());

		mHeaderSearchImg = (ImageView) findViewById(R.id.header_search_img);
		mHeaderSearchImg.setOnClickListener(new HeaderOnClickListener());
		mHeaderFbImg = (ImageView) findViewById(R.id.header_fb_img);
		mHeaderFbImg.setOnClickListener(new HeaderOnClickListener());
		ivLine = (ImageView) findViewById(R.id.header_split_img);
		mHeaderTitleText = (TextView) findViewById(R.id.header_title_text);
		mHeaderTitleText.setText(R.string.act_index);
		
		mainContent = (LinearLayout) findViewById(R.id.main_mount_layout);
		// Must be obtained before LaunchContentViews runs, because every branch there uses it.
		lActManager = this.getLocalActivityManager();
		/* 启动默认首页界面 */
		LaunchContentViews(KMConfig.ID_ACT_INDEX, IndexAct.class);
		// Index 0 highlights the index button, matching the index tab just launched, as the
		// bottom_index click does.
		SetSelectButtomBtn(0);
		mHeaderFbImg.setVisibility(View.GONE);
		ivLine.setVisibility(View.GONE);
		mHeaderSearchImg.setVisibility(View.VISIBLE);

		// The result is ignored here; when offline, a dialog appears whose two buttons both end
		// the process.
		NetWorkStatus();
		/* 常亮状态 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (isMessagePush) {
			stopService(new Intent(this, MessageService.class));
			isMessagePush = false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Double-press exit: with exitTime 0, a press at t=10000 ms gives 10000 > 2000, so the
		// toast shows, exitTime becomes 10000 and the key is consumed; a second press at 11500
		// gives 1500, which is not over 2000, so the process exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currenttime = System.currentTimeMillis();
			if ((currenttime - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = currenttime;
				return true;
			}
			else {
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns Tools.isNetworkAvailable's result at once; the dialog is non-blocking, so callers
	 * get false before the user picks a button.
	 */
	private boolean NetWorkStatus() {
		final boolean netSataus = Tools.isNetworkAvailable(this);
		if (!netSataus) {

			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络!").setMessage("现在去设置手机网络？");

			b.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Stops the singleton send and receive threads only if they exist and are
					// alive, before finishing and killing the process.
					if (NetSendThread.getInstance() != null && NetSendThread.getInstance().isAlive())
						NetSendThread.getInstance().destroyThread();
					if (NetRevThread.getInstance() != null && NetRevThread.getInstance().isAlive())
						NetRevThread.getInstance().destroyThread();
					MainAct.this.finish();
					dialog.cancel();
					System.exit(0);
				}
			}).setNeutralButton("打开设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Above SDK 10 the general settings screen opens, otherwise the wireless
					// settings; the settings activity is started before this process exits.
					if (Build.VERSION.SDK_INT> 10 ) {
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
					if (NetSendThread.getInstance() != null && NetSendThread.getInstance().isAlive())
						NetSendThread.getInstance().destroyThread();
					if (NetRevThread.getInstance() != null && NetRevThread.getInstance().isAlive())
						NetRevThread.getInstance().destroyThread();
					MainAct.this.finish();
					System.exit(0);
				}
			}).show();
		}
		return netSataus;
	}
	
	public static void remove(View activity) {
	    activityList.remove(activity);
	}

	public static void add(View activity) {
	    activityList.add(activity);
	}

	/**
	 * Three paths: the More tab is started through startActivity on every visit, with login
	 * extras; if any of the three data tabs has flagged a network error, the requested tab is
	 * restarted only when the network is now available; otherwise the cached child is reused.
	 */
	private void LaunchContentViews(String id, Class<?> cls)
	{
		mainContent.removeAllViews();
		if (id.equals(KMConfig.ID_ACT_MORE)) {
			Intent intent = new Intent(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("USERID", LoginAct.UserId);
			intent.putExtra("USERNAME", LoginAct.UserName);
			intent.putExtra("USERPWD", LoginAct.UserPwd);
			mainContent.addView(lActManager.startActivity(id, intent).getDecorView());
		}
		else if (IndexAct.isIndexNetError || PriceAct.isPriceNetError || SuppurAct.isSuppurNetError) {
			if (NetWorkStatus()) {
				Toast.makeText(MainAct.this, R.string.is_refreshing, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, cls);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainContent.addView(lActManager.startActivity(id, intent).getDecorView());
			}
		}
		else {
			// The child is created only on the first visit, through initIntent; after that the
			// same instance's decor view is re-added.
			Activity contentActivity = lActManager.getActivity(id);
			if (contentActivity == null) {
				lActManager.startActivity(id, initIntent(cls));
			}
			mainContent.addView(lActManager.getActivity(id).getWindow().getDecorView());
		}
	}

	/**
	 * Builds a CLEAR_TOP intent for cls that carries LoginAct's current static user id, name and
	 * password as extras.
	 */
	private Intent initIntent(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("USERID", LoginAct.UserId);
		intent.putExtra("USERNAME", LoginAct.UserName);
		intent.putExtra("USERPWD", LoginAct.UserPwd);
		return intent;
	}

	/**
	 * Resets all four buttons to white, then turns the chosen one red; an index outside 0–3 leaves
	 * all four white.
	 */
	private void SetSelectButtomBtn(int index)
	{
		int selColor = getResources().getColor(R.color.red);
		int norColor = getResources().getColor(R.color.white);
		mIndexBtn.setTextColor(norColor);
		mPriceBtn.setTextColor(norColor);
		mSupplyBtn.setTextColor(norColor);
		mMoreBtn.setTextColor(norColor);
		switch (index) {
		case 0:
			mIndexBtn.setTextColor(selColor);
			break;
		case 1:
			mPriceBtn.setTextColor(selColor);
			break;
		case 2:
			mSupplyBtn.setTextColor(selColor);
			break;
		case 3:
			mMoreBtn.setTextColor(selColor);
			break;
		}
	}

	/**
	 * If a popup exists, it is dismissed and the caller then shows the same window again; a new
	 * one is inflated only after the touch listener has cleared the field to null.
	 */
	private void getPopupWindow()
	{
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		else {
			initPopuptWindow();
		}
	}

	protected void initPopuptWindow()
	{
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_menu, null, false);
		// Width is half the screen width (for example, 720 >> 1 = 360) and height is a fixed 260
		// px; true makes the popup focusable.
		popupWindow = new PopupWindow(popupWindow_view, Tools.SW>>1, 260, true);
		popupWindow_view.setFocusable(true);
		// A touch on the popup content dismisses it and nulls the field, so the next header tap
		// inflates a fresh popup; returning false lets the touch still reach the buttons.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		final Button btn_sup = (Button) popupWindow_view.findViewById(R.id.btn_fb_supply);
		final Button btn_pur = (Button) popupWindow_view.findViewById(R.id.btn_fb_purchase);
		// With no user id, the user goes to login; if HaveShop is the string "false", to shop
		// registration; otherwise to FbSupplyAct. SUP_PUR is set to "supply" on every path.
		btn_sup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SUP_PUR", "supply");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (UtilsString.isEmpty(LoginAct.UserId)) {
					Toast.makeText(MainAct.this.getApplicationContext(), R.string.login_not_info, Toast.LENGTH_SHORT).show();
					intent.setClass(MainAct.this.getApplicationContext(), LoginAct.class);
				}
				else {
					intent.putExtra("USERID", LoginAct.UserId);
					intent.putExtra("USERNAME", LoginAct.UserName);
					intent.putExtra("USERPWD", LoginAct.UserPwd);
					if (LoginAct.HaveShop.equals("false")) {
						Toast.makeText(MainAct.this.getApplicationContext(), R.string.login_not_shop, Toast.LENGTH_SHORT).show();
						intent.setClass(MainAct.this.getApplicationContext(), RegistShopAct.class);
					}
					else {
						intent.setClass(MainAct.this.getApplicationContext(), FbSupplyAct.class);
					}
				}
				MainAct.this.startActivity(intent);
				MainAct.this.popupWindow.dismiss();
			}
		});
		// Same as the supply button, but without the shop check: logged-in users go straight to
		// FbPurchaseAct.
		btn_pur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SUP_PUR", "purchase");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (UtilsString.isEmpty(LoginAct.UserId)) {
					Toast.makeText(MainAct.this.getApplicationContext(), R.string.login_not_info, Toast.LENGTH_SHORT).show();
					intent.setClass(MainAct.this.getApplicationContext(), LoginAct.class);
				}
				else {
					intent.setClass(MainAct.this.getApplicationContext(), FbPurchaseAct.class);
					intent.putExtra("USERID", LoginAct.UserId);
					intent.putExtra("USERNAME", LoginAct.UserName);
					intent.putExtra("USERPWD", LoginAct.UserPwd);
				}
				MainAct.this.startActivity(intent);
				MainAct.this.popupWindow.dismiss();
			}
		});
	}

	/**
	 * Routes each bottom button to its tab; AnimationShow is called on the index, price and supply
	 * tabs only.
	 */
	private class BottomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.bottom_index:
				SetSelectButtomBtn(0);
				LaunchContentViews(KMConfig.ID_ACT_INDEX, IndexAct.class);
				mHeaderTitleText.setText(R.string.act_index);
				mHeaderFbImg.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
				mHeaderSearchImg.setVisibility(View.VISIBLE);
				IndexAct.AnimationShow();
				SearchRecord.TableName = "tb_News";
				break;
			case R.id.bottom_price:
				SetSelectButtomBtn(1);
				LaunchContentViews(KMConfig.ID_ACT_PRICE, PriceAct.class);
				mHeaderTitleText.setText(R.string.act_price);
				mHeaderFbImg.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
				mHeaderSearchImg.setVisibility(View.VISIBLE);
				PriceAct.AnimationShow();
				SearchRecord.TableName = "tb_Price";
				break;
			case R.id.bottom_supply:
				SetSelectButtomBtn(2);
				LaunchContentViews(KMConfig.ID_ACT_SUPPUR, SuppurAct.class);
				mHeaderTitleText.setText(R.string.act_suppurt);
				mHeaderFbImg.setVisibility(View.VISIBLE);
				ivLine.setVisibility(View.VISIBLE);
				mHeaderSearchImg.setVisibility(View.VISIBLE);
				SuppurAct.AnimationShow();
				// A mFlagAct of 0 selects the supply table; any other value selects the purchase
				// table.
				if (SuppurAct.mFlagAct == 0) {
					SearchRecord.TableName = "tb_Supply";
				}
				else {
					SearchRecord.TableName = "tb_Purchase";
				}
				break;
			// The More tab hides all three header icons and leaves SearchRecord.TableName
			// unchanged.
			case R.id.bottom_more:
				SetSelectButtomBtn(3);
				LaunchContentViews(KMConfig.ID_ACT_MORE, MoreAct.class);
				mHeaderTitleText.setText(R.string.act_more);
				mHeaderFbImg.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
				mHeaderSearchImg.setVisibility(View.GONE);
				break;
			}
		}
	}

	private class HeaderOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {

			case R.id.header_search_img:
				Intent intent = new Intent(MainAct.this.getApplicationContext(), SearchAct.class);
				MainAct.this.startActivity(intent);
				break;
			case R.id.header_fb_img:
				// getPopupWindow guarantees popupWindow is non-null here; the popup drops down 8
				// px below the tapped icon.
				getPopupWindow();
				popupWindow.showAsDropDown(v, 0, 8);
				break;
			}
		}
	}

}
