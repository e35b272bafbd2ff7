/*
 * Covers the launch flow, the update prompt and download, the main shell's tabs and publish
 * routing, the no-network dialog, bulletin notifications and visit counters. Steps share state
 * through SharedPreferences ("share" isFirstRun, "updateflag" updatetime), the Wi-Fi enabled flag,
 * and static fields in LoginAct, Tools, SearchRecord and Server, so the order of steps within a
 * test matters and tests put back the statics they change. Asynchronous work is awaited with
 * MainLooper.idleUntil. netIdle reports when both singleton network threads are waiting, which the
 * visit test uses to know that every request has been handled.
 */
package com.sellalor.kmzyw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellalor.common.Tools;
import com.sellalor.messagenotify.MessageActivity;
import com.sellalor.messagenotify.MessageService;
import com.sellalor.net.NetRevThread;
import com.sellalor.net.NetSendThread;
import com.sellalor.price.HistoryPriceActivity;
import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	Context app;

	@Before
	public void setUp() {
		Server.url();
		app = RuntimeEnvironment.getApplication();
	}

	/** 启动: 首次 → 引导页, 最后一页 → MainAct; 之后 Wi-Fi 开 → 查版本 → MainAct; Wi-Fi 关 → 1 秒后 MainAct */
	@Test
	public void launch() {
		// On a first run LoadingAct goes to GuideAct. isFirstRun is read with a default of true,
		// so reading false proves that the launch wrote it.
		Activity loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
		assertFalse(app.getSharedPreferences("share", 0).getBoolean("isFirstRun", true));

		GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager jumps to its last page without animation, and idling lays it out. Its children
		// are not kept in page order, so every child with a click listener is clicked.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		setWifi(true);
		// With Wi-Fi on, LoadingAct checks the version asynchronously, then starts MainAct and
		// finishes itself.
		Activity later = Robolectric.buildActivity(LoadingAct.class).setup().get();
		ShadowActivity s = shadowOf(later);
		assertTrue(MainLooper.idleUntil(() -> s.peekNextStartedActivity() != null, 10000));
		assertEquals(MainAct.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());

		setWifi(false);
		// Nothing is started at resume with Wi-Fi off. Only after the looper clock moves on 1000
		// ms does MainAct start.
		ShadowActivity s2 = shadowOf(Robolectric.buildActivity(LoadingAct.class).create().start().resume().get());
		assertNull(s2.peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainAct.class.getName(), s2.getNextStartedActivity().getComponent().getClassName());
	}

	/** 更新: 新版本 → 对话框; 暂不更新 → 记时间, MainAct, 31 天内不再问; 更新 → 下载到 download/ 后安装 */
	@Test
	public void updateAtLaunch() throws Exception {
		// Version "9.9" makes an update available. The finally block puts back "1.0.0" so other
		// tests get no prompt.
		Server.setVersion("9.9");
		try {
			// isFirstRun is set to false so that LoadingAct skips the guide and goes to the
			// version check.
			app.getSharedPreferences("share", 0).edit().putBoolean("isFirstRun", false).commit();
			setWifi(true);
			Activity a = Robolectric.buildActivity(LoadingAct.class).setup().get();
			AlertDialog d = noticeDialog();
			click(d, DialogInterface.BUTTON_NEGATIVE);
			// Choosing not to update stores a non-zero updatetime before MainAct is started.
			assertTrue(app.getSharedPreferences("updateflag", 0).getLong("updatetime", 0) > 0);
			assertEquals(MainAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			ShadowAlertDialog.reset();
			// With updatetime recently stored, a second launch goes straight to MainAct and shows
			// no dialog.
			ShadowActivity b = shadowOf(Robolectric.buildActivity(LoadingAct.class).setup().get());
			assertTrue(MainLooper.idleUntil(() -> b.peekNextStartedActivity() != null, 10000));
			assertEquals(MainAct.class.getName(), b.getNextStartedActivity().getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// Clearing updateflag brings the prompt back, and mounting external storage lets the
			// download be written.
			app.getSharedPreferences("updateflag", 0).edit().clear().commit();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowActivity c = shadowOf(Robolectric.buildActivity(LoadingAct.class).setup().get());
			click(noticeDialog(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
			assertTrue(MainLooper.idleUntil(() -> c.peekNextStartedActivity() != null, 10000));
			Intent install = c.getNextStartedActivity();
			// The file must end up at download/kmzyw.apk, 8192 bytes long, with the bar at 100 and
			// the progress dialog closed.
			File apk = new File(Environment.getExternalStorageDirectory(), "download/kmzyw.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(8192, apk.length());
			assertEquals(100, bar.getProgress());
			assertFalse(progress.isShowing());

			ShadowAlertDialog.reset();
			Activity e = Robolectric.buildActivity(LoadingAct.class).setup().get();
			click(noticeDialog(), DialogInterface.BUTTON_POSITIVE);
			// The download is cancelled from the progress dialog. If it finished first, the
			// install Intent is queued ahead of MainAct and is skipped.
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			Intent n = shadowOf(e).getNextStartedActivity();
			if (Intent.ACTION_VIEW.equals(n.getAction()))// 取消前已下载完
				n = shadowOf(e).getNextStartedActivity();
			assertEquals(MainAct.class.getName(), n.getComponent().getClassName());
			assertTrue(e.isFinishing());
		} finally {
			Server.setVersion("1.0.0");
		}
	}

	/** 主界面: 四个标签换子界面, 标题, 颜色, 搜索表; 搜索; 供求的 "+" 按登录与商铺分流; 返回一次提示 */
	@Test
	public void mainShell() {
		LoginAct.UserId = "";
		LoginAct.HaveShop = "false";
		// Touch mode is set before MainAct is built, so focus is as on a touch screen.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);// 触屏, 如在手机上
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// 启动后即按返回, 经顶层窗口的 decor view 送达 (焦点是窗口自己给的)
		View decor = main.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press only shows this toast and does not finish MainAct.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		LinearLayout mount = (LinearLayout) main.findViewById(R.id.main_mount_layout);
		int[] tabs = { R.id.bottom_index, R.id.bottom_price, R.id.bottom_supply, R.id.bottom_more };
		String[] ids = { "id_act_index", "id_act_price", "id_act_suppur", "id_act_more" };
		int[] titles = { R.string.act_index, R.string.act_price, R.string.act_suppurt, R.string.act_more };
		String[] tables = { "tb_News", "tb_Price", "tb_Supply", "tb_Supply" };
		// The index tab is clicked last, after the others, so switching back to it is checked too.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(1, mount.getChildCount());
			// The mount layout holds exactly one view, the decor view of the chosen tab's child
			// activity.
			assertSame(main.getLocalActivityManager().getActivity(ids[i]).getWindow().getDecorView(), mount.getChildAt(0));
			assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.header_title_text)).getText().toString());
			for (int t = 0; t < 4; t++)
				assertEquals(main.getResources().getColor(t == i ? R.color.red : R.color.white),
						((RadioButton) main.findViewById(tabs[t])).getCurrentTextColor());
			// SearchRecord.TableName is static and changes with the tab, and the supply and more
			// tabs share tb_Supply.
			assertEquals(tables[i], SearchRecord.TableName);
			// The publish icon shows only on the supply tab, and the search icon is hidden only on
			// the more tab.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, main.findViewById(R.id.header_fb_img).getVisibility());
			assertEquals(i == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.header_search_img).getVisibility());
		}
		main.findViewById(R.id.header_search_img).performClick();
		assertEquals(SearchAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.bottom_supply).performClick();
		// Publishing while logged out goes to LoginAct with SUP_PUR "supply". Logged in without a
		// shop it goes to the shop registration screen, and with a shop to the publish screen.
		Intent i = publish(main, R.id.btn_fb_supply);
		assertEquals(LoginAct.class.getName(), i.getComponent().getClassName());
		assertEquals("supply", i.getStringExtra("SUP_PUR"));
		assertEquals(main.getString(R.string.login_not_info), ShadowToast.getTextOfLatestToast());
		LoginAct.UserId = "7";
		assertEquals("com.sellalor.view.RegistShopAct", publish(main, R.id.btn_fb_supply).getComponent().getClassName());
		assertEquals(main.getString(R.string.login_not_shop), ShadowToast.getTextOfLatestToast());
		LoginAct.HaveShop = "true";
		assertEquals("com.sellalor.view.FbSupplyAct", publish(main, R.id.btn_fb_supply).getComponent().getClassName());
		i = publish(main, R.id.btn_fb_purchase);
		assertEquals("com.sellalor.view.FbPurchaseAct", i.getComponent().getClassName());
		assertEquals("7", i.getStringExtra("USERID"));
		LoginAct.UserId = "";
	}

	/** 没有网络: 主界面打开设置/退出对话框 */
	@Test
	public void mainShellWithoutNetwork() {
		// Both mobile and Wi-Fi are marked disconnected before MainAct is built.
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(t,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, false, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(MainAct.class).setup();
		assertEquals("没有可用的网络!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private Intent publish(MainAct main, int button) {
		main.findViewById(R.id.header_fb_img).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
		assertFalse(pop.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	/** 公告: 新的 messageId 发通知, 点开 MessageActivity 显示标题和内容; 同一条不再发 */
	@Test
	public void bulletin() {
		// The service is started once with start id 1, and the bulletin is fetched asynchronously.
		ServiceController<MessageService> svc = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(MainLooper.idleUntil(() -> nm.size() == 1, 10000));
		Notification n = nm.getAllNotifications().get(0);
		// The notification's contentIntent must open MessageActivity, and that saved Intent is
		// used to build it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		Activity msg = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("年末行情提示", ((TextView) msg.findViewById(R.id.message_title)).getText().toString());
		assertTrue(((TextView) msg.findViewById(R.id.message_content)).getText().toString().startsWith("年末药市交易转旺"));

		svc.startCommand(0, 2);
		// The condition is always false, so this idles the full 2000 bound. The second start,
		// which gets the same bulletin, must not add a notification.
		MainLooper.idleUntil(() -> false, 2000);
		assertEquals(1, nm.size());
	}

	/** 访问量: 各版块第一次查看发一次 visit, 成功后不再发; 服务不可达时标志留着, 下次查看再发 */
	@Test
	public void visitCounts() throws Exception {
		String[] flags = { "news", "location", "market", "analysis", "price", "pricehistory", "supply", "purchase" };
		// Earlier network traffic is drained first so that the visit counts used as a baseline are
		// stable.
		MainLooper.idleUntil(StartJobsTest::netIdle, 10000);
		Tools.VIS_NEWS = Tools.VIS_LOCATION = Tools.VIS_MARKET = Tools.VIS_ANALYSIS = true;
		Tools.VIS_PRICE = Tools.VIS_PRICEHISTORY = Tools.VIS_SUPPLY = Tools.VIS_PURCHASE = true;
		int[] want = new int[8];
		// Each of the 8 counters is expected to go up by exactly one, for example from 4 to 5.
		for (int f = 0; f < 8; f++)
			want[f] = Server.visits(flags[f]) + 1;
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		Activity index = main.getLocalActivityManager().getActivity("id_act_index");
		for (int b : new int[] { R.id.btn_area, R.id.btn_market, R.id.btn_analyse })
			index.findViewById(b).performClick();
		main.findViewById(R.id.bottom_price).performClick();
		main.findViewById(R.id.bottom_supply).performClick();
		main.getLocalActivityManager().getActivity("id_act_suppur").findViewById(R.id.btn_pur).performClick();
		// HistoryPriceActivity is given only the extras it reads: a drug name and one-entry date
		// and price arrays.
		Intent history = new Intent(app, HistoryPriceActivity.class).putExtra("drugName", "三七")
				.putExtra("rev_dataJArr", "[\"2024-01-01\"]").putExtra("rev_priceJArr", "[\"10\"]");
		Robolectric.buildActivity(HistoryPriceActivity.class, history).setup();
		// The wait also needs netIdle, so a duplicate visit still on its way would be caught by
		// the checks below.
		assertTrue(MainLooper.idleUntil(() -> {
			for (int f = 0; f < 8; f++)
				if (Server.visits(flags[f]) != want[f])
					return false;
			return netIdle();
		}, 10000));
		// A successful visit clears its flag, so every flag must now be false.
		assertFalse(Tools.VIS_NEWS || Tools.VIS_LOCATION || Tools.VIS_MARKET || Tools.VIS_ANALYSIS || Tools.VIS_PRICE
				|| Tools.VIS_PRICEHISTORY || Tools.VIS_SUPPLY || Tools.VIS_PURCHASE);
		// Viewing news and price again must send no further visit.
		index.findViewById(R.id.btn_news).performClick();
		main.findViewById(R.id.bottom_price).performClick();
		assertTrue(MainLooper.idleUntil(StartJobsTest::netIdle, 10000));
		assertEquals(want[0], Server.visits("news"));
		assertEquals(want[4], Server.visits("price"));

		// 服务不可达: 停掉替身的监听, 查看 产地 失败, 标志留着; 恢复后再看一次才记上
		Tools.VIS_LOCATION = true;
		// Server.down runs the block while the server's listener is stopped, so the area visit
		// fails and its flag stays true.
		Server.down(() -> {
			index.findViewById(R.id.btn_area).performClick();
			assertTrue(MainLooper.idleUntil(StartJobsTest::netIdle, 10000));
		});
		assertTrue(Tools.VIS_LOCATION);
		assertEquals(want[1], Server.visits("location"));
		index.findViewById(R.id.btn_news).performClick();
		// Switching away and back to the area page sends the visit again, and only this time is it
		// counted and the flag cleared.
		index.findViewById(R.id.btn_area).performClick();
		assertTrue(MainLooper.idleUntil(() -> Server.visits("location") == want[1] + 1 && !Tools.VIS_LOCATION, 10000));
		main.getLocalActivityManager().getActivity("id_act_suppur").findViewById(R.id.btn_sup).performClick();// 静态的 SuppurAct.mFlagAct 复原
	}

	/** 发送与应答两个网络线程都在等新请求 */
	private static boolean netIdle() {
		// Both singleton threads must be WAITING at the same time, so no request is being sent and
		// no response is being read.
		return NetSendThread.getInstance().getState() == Thread.State.WAITING
				&& NetRevThread.getInstance().getState() == Thread.State.WAITING;
	}

	private AlertDialog noticeDialog() {
		// The update dialog appears only after the asynchronous version check, so the test waits
		// for it.
		assertTrue(MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(d).getTitle());
		return d;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling after the click lets the work posted by the button handler run before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setWifi(boolean on) {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
	}
}
