/*
 * Single worker thread that runs queued NetMessage requests one at a time, in arrival order. For
 * each one it calls rev to fetch the reply, removes it from the queue, then calls handleMessage.
 * getInstance creates and starts a new thread when none exists or the last one has ended.
 */
package com.sellalor.net;

import java.util.Vector;

/**
 * @功能: 网络应答处理线程
 * @功能: 将离开发送队列中的网络请求，通过网络发送出去，并将应答返回数据处理
 */
public final class NetRevThread extends Thread {
	private final String TAG = "NetRevThread";
	private static NetRevThread instance;
	public static boolean isRunning          = false;  //是否处于运行状态  
	private Vector<NetMessage> queue         = null;   //消息队列

	private NetRevThread() {  
		super("NetRevThread");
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
	 * 功能：请求放入应答队列中
	 */
	public void postNetMsg(NetMessage msg) {
		synchronized (queue) {
			int size = queue.size();
			for (int i = 0; i < size; i++) {
				NetMessage nm = queue.get(i);
				// equalsObject returns false in the base NetMessage, so only types that override
				// it are merged. A match keeps the queued request and takes only the new handler.
				if (nm.equalsObject(msg)) {
					nm.handler = msg.handler;
					return;
				}
			}
		}
		queue.add(msg);
		// Notifies only when the queue goes from empty to one entry, the only case in which run
		// may be waiting.
		if(queue.size() == 1){
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * 功能：获取线程中单例
	 */
	public static NetRevThread getInstance() {
		if (instance == null || !instance.isAlive()) {
			instance = null;
			instance = new NetRevThread();
		}
		return instance;
	}

	/**
	 * 功能：线程run方法，处理应答请求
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
					// An interrupt while waiting stops the loop.
					continue;
				}
			}

			// 消息队列中取出请求
			NetMessage msg = queue.firstElement();
			// 获取网络应答数据
			msg.rev();
			// 网络应答后，消息队列移除消息请求
			synchronized (queue) {
				queue.removeElement(msg);
			}
			
			// 处理网络应答请求
			msg.handleMessage();
		}
	}
}
