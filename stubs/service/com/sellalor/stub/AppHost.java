/*
 * 替身(stand-in): 宿主, 即 Android 的那一部分. 由 Robolectric 运行: 启动服务替身 KmService 并把
 * kmzyw.server 指向它, 像 Android 一样从启动器 Activity(LoadingAct)启动本应用, 驱动主 Looper,
 * 启动应用所请求的 Activity 和 Service, 直到应用静止; 然后打印停留的界面(Activity 与可见文字),
 * 并把它画成 target/app-screen.png. 仅此而已. 运行: mvn -q test -Dtest=AppHost
 */
package com.sellalor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalor.testing.Server;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private static final long QUIET_MS = 3000;// 这么久没有新的启动即为静止
	private static final long LIMIT_MS = 30000;

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		System.out.println("service: " + Server.url());
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		long start = System.currentTimeMillis(), last = start;
		while (System.currentTimeMillis() - last < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
			if (next != null) {// 新界面盖住顶上的那个
				System.out.println("start activity: " + next.getComponent().getClassName());
				ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (prev != null)
					prev.pause();
				stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
				if (prev != null)
					prev.stop();
				last = System.currentTimeMillis();
			}
			for (int i = stack.size() - 1; i >= 0; i--) {// 已结束的销毁; 顶上的结束时回到下面的那个
				if (stack.get(i).get().isFinishing()) {
					boolean top = i == stack.size() - 1;
					if (top)
						stack.get(i).pause().stop();
					stack.remove(i).destroy();
					if (top && !stack.isEmpty())
						stack.get(stack.size() - 1).restart().resume();
				}
			}
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				System.out.println("start service: " + service.getComponent().getClassName());
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
				last = System.currentTimeMillis();
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
			while (next != null && next.getComponent() == null) {
				System.out.println("intent (no activity here): " + next);
				next = shadowOf(app).getNextStartedActivity();
			}
		}
		if (stack.isEmpty()) {
			System.out.println("screen: (none)");
			return;
		}
		Activity top = stack.get(stack.size() - 1).get();
		View decor = top.getWindow().getDecorView();
		System.out.println("screen: " + top.getClass().getName());
		if (printTexts(decor) == 0)
			System.out.println("  (no visible text)");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: target/app-screen.png");
	}

	private static int printTexts(View v) {
		int n = 0;
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
			n++;
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += printTexts(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}
}
