package com.sellalor.kmzyw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import java.io.File;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sellalor.testing.MainLooper;
import com.sellalor.testing.Server;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
		Activity loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
		assertFalse(app.getSharedPreferences("share", 0).getBoolean("isFirstRun", true));

		GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		setWifi(true);
		Activity later = Robolectric.buildActivity(LoadingAct.class).setup().get();
		ShadowActivity s = shadowOf(later);
		assertTrue(MainLooper.idleUntil(() -> s.peekNextStartedActivity() != null, 10000));
		assertEquals(MainAct.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());

		setWifi(false);
		ShadowActivity s2 = shadowOf(Robolectric.buildActivity(LoadingAct.class).create().start().resume().get());
		assertNull(s2.peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainAct.class.getName(), s2.getNextStartedActivity().getComponent().getClassName());
	}

	/** 更新: 新版本 → 对话框; 暂不更新 → 记时间, MainAct, 31 天内不再问; 更新 → 下载到 download/ 后安装 */
	@Test
	public void updateAtLaunch() throws Exception {
		Server.setVersion("9.9");
		try {
			app.getSharedPreferences("share", 0).edit().putBoolean("isFirstRun", false).commit();
			setWifi(true);
			Activity a = Robolectric.buildActivity(LoadingAct.class).setup().get();
			AlertDialog d = noticeDialog();
			click(d, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(app.getSharedPreferences("updateflag", 0).getLong("updatetime", 0) > 0);
			assertEquals(MainAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			ShadowAlertDialog.reset();
			ShadowActivity b = shadowOf(Robolectric.buildActivity(LoadingAct.class).setup().get());
			assertTrue(MainLooper.idleUntil(() -> b.peekNextStartedActivity() != null, 10000));
			assertEquals(MainAct.class.getName(), b.getNextStartedActivity().getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			app.getSharedPreferences("updateflag", 0).edit().clear().commit();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowActivity c = shadowOf(Robolectric.buildActivity(LoadingAct.class).setup().get());
			click(noticeDialog(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
			assertTrue(MainLooper.idleUntil(() -> c.peekNextStartedActivity() != null, 10000));
			Intent install = c.getNextStartedActivity();
			File apk = new File(Environment.getExternalStorageDirectory(), "download/kmzyw.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(8192, apk.length());
			assertEquals(100, bar.getProgress());
			assertFalse(progress.isShowing());
		} finally {
			Server.setVersion("1.0.0");
		}
	}

	private AlertDialog noticeDialog() {
		assertTrue(MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(d).getTitle());
		return d;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setWifi(boolean on) {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
	}
}
