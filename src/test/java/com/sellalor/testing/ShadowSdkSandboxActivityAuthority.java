/*
 * Robolectric shadow whose static isSdkSandboxActivityIntent always answers false, so starting a
 * child activity passes this check for every intent.
 */
package com.sellalor.testing;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 宿主的一部分: Android 15 的 ActivityThread 启动子 Activity(LocalActivityManager, 如 MainAct
 * 的各标签页)时问这个 Intent 是否属于 SDK 沙箱, 要用 Robolectric 没有的系统 Context. 本应用的
 * Intent 都不属于, 所以答 false. 由 robolectric.properties 的 shadows 用于所有测试.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
