/*
 * A singleton worker thread takes NetMessage requests in arrival order. It calls send() on each to
 * prepare the request, then hands the message to NetRevThread. While the queue is empty the thread
 * waits on its own monitor, and postNetMsg wakes it when the queue goes from empty to one item.
 * destroyThread clears the queue and the instance and wakes the loop so it can end.
 */
package com.sellalor.net;

import java.util.Vector;

/**
 * @功能: 网络请求发送线程
 * @功能: 取出发送队列中的网络请求，准备好请求内容(send)后交给NetRevThread收取应答
 */
public final class NetSendThread extends Thread {
	private static NetSendThread instance;
	public static boolean isRunning          = false;  //是否处于运行状态
	private Vector<NetMessage> queue         = null;   //消息队列

	private NetSendThread() {
		super("NetSendThread");
		queue = new Vector<NetMessage>(10, 10);
		isRunning = true;
		start();
	}

	public void destroyThread() {
		instance = null;
		isRunning = false;
		queue.removeAllElements();
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * 功能：请求放入发送队列中
	 * 请求内容在send()时才生成，此时同类请求无法比较，所以重复请求由NetRevThread去除
	 */
	public void postNetMsg(NetMessage msg) {
		queue.add(msg);
		if (queue.size() == 1) {
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * 功能：获取线程中单例
	 */
	public static NetSendThread getInstance() {
		// A new thread is created, and started by its constructor, when none exists or the
		// previous one has ended.
		if (instance == null || !instance.isAlive()) {
			instance = new NetSendThread();
		}
		return instance;
	}

	/**
	 * 功能：线程run方法，发送请求
	 */
	public void run() {
		while (isRunning) {
			if (queue.isEmpty()) {
				try {
					synchronized (this) {
						if (queue.isEmpty()) {
							wait();  //线程处于等待状态
						}
					}
					continue;
				} catch (InterruptedException e) {
					isRunning = false;
					continue;
				}
			}

			// 消息队列中取出请求
			NetMessage msg = queue.firstElement();
			// 加载请求内容并准备请求
			msg.send();
			synchronized (queue) {
				queue.removeElement(msg);
			}
			// 交给应答线程收取应答
			NetRevThread.getInstance().postNetMsg(msg);
		}
	}
}
