package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobile Statistics (mobstat) analytics library, which no package
 * registry serves. It sends nothing: each call the app makes is a no-op.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setLogSenderDelayed(int delay) {
	}
}
