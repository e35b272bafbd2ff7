/*
 * Lets tests wait for answers posted to the main thread: it keeps running the paused main looper's
 * due messages and checks a condition until that condition holds or time runs out.
 */
package com.sellalor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * 测试用: 应答在应用的网络线程上到达, 再投递到主线程的 Looper; Robolectric 的主 Looper
 * 默认暂停, 所以反复执行其中已到期的消息, 直到条件成立或超时.
 */
public final class MainLooper {
	private MainLooper() {
	}

	/** 条件在 timeoutMs 毫秒内成立时返回 true */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// The 10 ms pause gives the network thread time to post its work between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
