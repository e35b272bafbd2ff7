/*
 * Polls a server once an hour for a bulletin and posts a system notification when its message ID
 * differs from the last one seen. onStartCommand starts a MessageThread that calls
 * getServerMessage in a loop. Each call queues a fresh RspBulletin with this service as its
 * handler, so the reply arrives in netResponse. netResponse moves to mHandler's thread, checks the
 * ID against the "msgtab" preferences, and builds a notification whose tap opens MessageActivity.
 */
package com.sellalor.messagenotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.sellalor.common.KMConfig;
import com.sellalor.common.UtilsString;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspBulletin;

public class MessageService extends Service implements NetHandler {

	/**
	 * Poll interval in milliseconds: 60 * 60 * 1000 = 3,600,000, which is one hour.
	 */
	private final static int								MESSAGE_FREQUENCY			= 60 * 60 * 1000;
	
	private final static String								MESSAGE_NOTIFICATION_TITLE	= "来自药材通的消息";

	private MessageThread									messageThread				= null;
	
	private Intent											messageIntent				= null;
	
	private PendingIntent									messagePendingIntent		= null;
	
	/**
	 * Raised after every notification, so each new bulletin gets its own notification rather than
	 * replacing the last one.
	 */
	private int												messageNotificationID		= 1000;  // 消息通知id从1000开始
	
	private Notification									messageNotification			= null;
	
	private NotificationManager								messageNotificatioManager	= null;
	
	private RspBulletin 									mRspBulletin       = null;  
	
	/**
	 * Created with the service, so it is tied to the looper of the thread that builds the service.
	 */
	private Handler 										mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Every start command creates and starts another polling thread.
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		System.exit(0);
		super.onDestroy();
	}

	class MessageThread extends Thread {

		public boolean	isRunning	= true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					getServerMessage();
					// Polls before sleeping, so a request goes out as soon as the thread starts;
					// an interrupt during the sleep ends the loop.
					Thread.sleep(MESSAGE_FREQUENCY);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isRunning = false;
				}
			}
		}
	}
	
	public void getServerMessage(){
		mRspBulletin = new RspBulletin(this);
		mRspBulletin.handler = this;
		mRspBulletin.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mRspBulletin);
	}
	
	@Override
	public void netResponse(final Object obj) {
		new Thread(new Runnable() {	
					@Override
					public void run() {
                        mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(obj instanceof RspBulletin){
									mRspBulletin = (RspBulletin)obj;
									//获取当前消息ID
									String strCurrentMsg = mRspBulletin.getMessageId();
									if (!UtilsString.isEmpty(strCurrentMsg)) {
										//如果与存放的消息ID不同此消息显示
										SharedPreferences msgSP = getSharedPreferences("msgtab", 0);
										String strFormerMsg = msgSP.getString("msg_id", "");									
										// The new ID is saved before the notification is built, so
										// the same bulletin is never shown twice, even after a
										// restart.
										if (!strFormerMsg.equals(strCurrentMsg)) {
											msgSP.edit().putString("msg_id",strCurrentMsg).commit();
											
											String title = mRspBulletin.getTitle();
											String content = mRspBulletin.getContent();																		
											// 点击通知显示的内容									
											messageIntent = new Intent(MessageService.this, MessageActivity.class);
											messageIntent.putExtra("title", title);
											messageIntent.putExtra("content", content);
											// Request code 0 and FLAG_UPDATE_CURRENT make every
											// notification share one PendingIntent, whose extras
											// are replaced by the latest title and content.
											messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
																											
											messageNotification = new Notification.Builder(MessageService.this).setSmallIcon(R.drawable.ic_launcher)
													.setTicker("新消息").setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
													.setContentTitle(MESSAGE_NOTIFICATION_TITLE).setContentText(title)
													.setContentIntent(messagePendingIntent).build();
											messageNotificatioManager.notify(messageNotificationID, messageNotification);
											messageNotificationID ++;
										}
									}
								}
				          	}
                        });
					}
		 }).start();	
	}

	@Override
	public void netError(Object obj, int errorcode) {
		
	}
}
