/*
 * Prepares and runs one HTTP request per NetMessage using the Apache HTTP client. sendGet or
 * sendPost must run first to build the request held in requestGet or requestPost. receiveGet and
 * receivePost then run it with a new DefaultHttpClient and return the body only for status 200,
 * otherwise null.
 */
package com.sellalor.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * @说明：网络连接发起请求，和数据收发
 * 
 */
public class NetSender {
	private final String TAG = "NetSender";

	InputStream inputStream;
	OutputStream outputStream;

	HttpURLConnection httpConnetion = null;
	private HttpGet requestGet = null;
	private HttpPost requestPost = null;
	private String url = null;

	public NetSender() {

	}

	/**
	 * @功能：准备GET请求
	 * @param url 请求地址
	 * @返回：是否准备成功
	 */
	public boolean sendGet(String url) {
		this.url = url;
		requestGet = new HttpGet(url);
		// Only builds the request; no network traffic happens until receiveGet.
		return true;
	}
	
	public boolean sendPost(byte[] buffer, String url) {
		boolean back = false;
		this.url = url;
		requestPost = new HttpPost(url);
		// Connection timeout of 5000 ms; the read timeout is added later in receivePost.
		HttpConnectionParams.setConnectionTimeout(requestPost.getParams(), 5000); // 更改HttpConnectionParams参数,链接超时
			
		requestPost.addHeader("Content-Type", "application/json");
		requestPost.addHeader("charset", "UTF-8");

		try {
			// The body is decoded with the platform default charset and re-encoded as UTF-8. An
			// IOException here makes sendPost return false.
			requestPost.setEntity(new StringEntity(new String(buffer), "UTF-8"));
			back = true;
		} catch (IOException ie) {
			Log.i(TAG + ">" + "sendData> IOException:", ie.getMessage());
			back = false;
		}

		return back;
	}

	/**
	 * @功能：接收GET请求的返回数据
	 */
	public String receiveGet() {
		HttpResponse httpResponse = null;
		
		try {
			// 获得相应对象
			httpResponse = new DefaultHttpClient().execute(requestGet);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Any other status, and any caught exception, returns null.
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @功能：接收POST请求的返回数据
	 */
	public byte[] receivePost() {
		byte[] bytes = null;
		// Without an earlier sendPost, a POST with no body is sent to the stored url.
		if (requestPost == null)
			requestPost = new HttpPost(url);
		HttpConnectionParams.setSoTimeout(requestPost.getParams(), 10000);// 更改HttpConnectionParams参数,数据读取超时
		// 响应数据对象
		HttpResponse httpResponse = null;
		String result = null;
		try {
			// 获得相应对象
			httpResponse = new DefaultHttpClient().execute(requestPost);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获得响应数据
				result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				// The UTF-8 text is turned back into bytes with the platform default charset.
				bytes = result.getBytes();
			}
		} catch (HttpHostConnectException hhce) {
			// Connection, protocol and any other failures are only logged and return null, which
			// netReResult reports as error -1.
			Log.i("NetSender","-------------------NetSend--ClientProtocolException==hhce>"+ hhce.toString());	
		} catch (ClientProtocolException e) {
			Log.i("NetSender","-------------------NetSend--ClientProtocolException==>"+ e.toString());	
		} catch (IOException e) {
			Log.i("NetSender","-------------------NetSend--IOException==>"+ e.toString());
		} catch (Exception e) {
			Log.i("NetSender","-------------------NetSend--Exception==>"+ e.toString());
		}
		return bytes;
	}
}
