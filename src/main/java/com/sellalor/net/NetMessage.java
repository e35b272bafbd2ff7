/*
 * Base network request that a request type fills in by overriding loadData, parseJson and
 * equalsObject, which do nothing here. send prepares the request in its NetSender. rev runs it and
 * stores the reply back in sendGetData or sendPostData. handleMessage copies that reply into
 * revJsonString, and netReResult parses it and reports to the handler.
 */
package com.sellalor.net;

import android.util.Log;

import com.sellalor.common.KMConfig;

import java.io.UnsupportedEncodingException;

/**
 * @说明：网络请求应答路逻辑处理
 * 
 */
public class NetMessage {
	private static final String TAG = "NetMessage";
	public int httpType = KMConfig.GET;// 网络连接请求方式 0 GET 1POST
	public NetHandler handler = null;// 网络请求处理
	public String url = KMConfig.ServerURL;
	public NetSender sender = new NetSender();

	public byte[] sendPostData = null;// POST请求数据包
	public byte[] revPostData = null;// POST请求应答数据包

	public String sendGetData = null;// GET请求数据包
	public String revGetData = null;// GET请求应答数据包

	public String revJsonString = null;// GET/POST请求应答原文数据包

	public boolean equalsObject(Object o) {
		return false;
	}

	public void loadData() {

	}

	/**
	 * @功能:加载请求内容并交给NetSender准备请求
	 * @返回：操作是否成功
	 */
	public boolean send() {
		boolean backVlaue = false;
		loadData();
		if (httpType == KMConfig.GET) {// GET方式
			Log.i("NetMessage---GET发起请求 Send Get Data:　----", sendGetData);
			// For GET, the request data itself is passed to sendGet as the URL.
			backVlaue = sender.sendGet(sendGetData);
		} else {
			Log.i("NetMessage---POST发起请求 Send Post Data:　----", url);
			backVlaue = sender.sendPost(sendPostData, url);
		}
		return backVlaue;
	}

	/**
	 * @功能：从网络中取出应答数据
	 */
	public void rev() {
		if (httpType == KMConfig.GET) {//GET方式请求数据  get方式Http接口没有数据输入
			sendGetData = sender.receiveGet();
		} else {//POST方式请求数据   post方式Http接口有数据输入
			sendPostData = sender.receivePost(); // 从服务器取回数据
		}
	}

	/**
	 * 处理应答的数据，填充应答原文数据包revJsonString
	 */
	public void handleMessage() {
		// 处理GET方式应答的数据
		if (httpType == KMConfig.GET) {
			// 传送数据成功后，返回的数据
			if (sendGetData != null) {
				Log.i("NetMessage GET应答成功: ", sendGetData);
				revJsonString = sendGetData;
			}
		} else {
			// 处理POST方式应答的数据
			if (sendPostData != null && sendPostData.length > 4)
				try {
					revJsonString = new String(sendPostData, "utf-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * @功能:解析json
	 */
	protected void parseJson(String strResult) {
		
	}

	/**
	 * @功能：应答后，具体逻辑处理
	 */
	public void netReResult(NetMessage msg) {
		if (revJsonString != null) {

			parseJson(revJsonString);
		}

		// Only a null reply counts as failure, and it is reported with error code -1.
		if ((httpType == KMConfig.GET ? sendGetData : sendPostData) == null) {
			handler.netError(msg, -1);
		} else {
			if (handler != null) {
				handler.netResponse(msg);
			}
		}

	}
}
