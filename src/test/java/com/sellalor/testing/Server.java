/*
 * Gives tests the address of one HTTP service that every Robolectric sandbox shares, and lets them
 * read its visit counts, change its version number or take it offline. Every call goes by
 * reflection to static members of com.sellalor.stub.KmService, loaded through the system class
 * loader, so no sandbox class loader gets its own copy. url() does the start-up; the other methods
 * call it first, so any of them can be called first.
 */
package com.sellalor.testing;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * 测试用: 每个 JVM 只启动一次 stubs/ 中的服务替身(com.sellalor.stub.KmService), 并在应用读
 * KMConfig.ServerURL 之前把系统属性 kmzyw.server 指向它. 替身由系统类加载器载入, 所以
 * Robolectric 的各个沙箱类加载器共用同一个服务和它的数据.
 */
public final class Server {
	private Server() {
	}

	/** 服务地址; 系统属性 kmzyw.server 已设时沿用它 */
	public static String url() {
		// Locking the shared properties object makes the check and the start one atomic step, so
		// concurrent callers cannot start two services.
		synchronized (System.getProperties()) {
			String url = System.getProperty("kmzyw.server");
			if (url == null) {
				url = (String) call("start");
				System.setProperty("kmzyw.server", url);
			}
			return url;
		}
	}

	/** visit 累计的某一标志(news, location, market, analysis, price, pricehistory, supply, purchase)的次数 */
	public static int visits(String flag) {
		url();
		return (Integer) call("visits", flag);
	}

	/** 换掉服务端的版本号 */
	public static void setVersion(String verNum) {
		url();
		call("setVersion", verNum);
	}

	/** 服务不可达时运行 r: 停掉替身的监听, r 之后在原地址重新监听 */
	public static void down(Runnable r) throws Exception {
		url();
		Class<?> c = ClassLoader.getSystemClassLoader().loadClass("com.sellalor.stub.KmService");
		Field server = c.getDeclaredField("server"), service = c.getDeclaredField("service");
		server.setAccessible(true);
		service.setAccessible(true);
		HttpServer up = (HttpServer) server.get(null);
		InetSocketAddress address = up.getAddress();
		// stop(0) closes the listener at once, without waiting for open exchanges to finish.
		up.stop(0);
		try {
			r.run();
		} finally {
			// Runs in finally so the service comes back even when r throws; a new HttpServer is
			// bound to the same address, the saved handler keeps the service's data, and the field
			// is updated so the next down() stops the new server.
			HttpServer again = HttpServer.create(address, 0);
			again.createContext("/app/services/", (HttpHandler) service.get(null));
			again.start();
			server.set(null, again);
		}
	}

	private static Object call(String method, String... args) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("com.sellalor.stub.KmService");
			// Every parameter is a String, so the method is looked up with one String.class per
			// argument; "start" takes none.
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			return c.getMethod(method, types).invoke(null, (Object[]) args);
		} catch (Exception e) {
			// Turns any reflection or start failure into an unchecked exception carrying the
			// method name.
			throw new IllegalStateException("服务替身调用失败: " + method, e);
		}
	}
}
