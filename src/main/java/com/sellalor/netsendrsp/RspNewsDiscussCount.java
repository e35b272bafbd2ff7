/*
 * Requests the review count for one news item. The caller sets the news id, loadData builds the
 * reviewCount POST body, and parseJson reads the count back for getDisCount. setData must come
 * before loadData, because the body is built from newsId at that moment.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 资讯评论总数
 * @ClassName  RspNewsDiscussCount 
*/
public class RspNewsDiscussCount extends NetMessage {
	private String newsId = null;
	private int disCount = 0;
	private Context context = null;
	
	public RspNewsDiscussCount(Context context){
		this.context = context;
	}
	
	public void setData(String newsId){
		this.newsId = newsId;
	}
	
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		// This appends the endpoint to the inherited url, so a second loadData call on the same
		// object would append it twice.
		this.url = url + "reviewCount";		
		try {
			jsonObj.put("newsId", newsId);				
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean equalsObject(Object obj) {
		if(obj instanceof RspNewsDiscussCount){
			RspNewsDiscussCount tem = (RspNewsDiscussCount)obj;
			if(tem.sendPostData == null || sendPostData == null) return true;
			String src = new String(tem.sendPostData);
			String des = new String(sendPostData);
			if(src.equals(des)) return true;
		}
		return false;
	}

	@Override
	public void handleMessage() {
		super.handleMessage();
		netReResult(this);
	}
	
	public int getDisCount() {
		return disCount;
	}

	@Override
	protected void parseJson(String strResult) {
    	try {
			JSONObject countReObj = new JSONObject(strResult);
			// The count arrives in the message field. If parsing fails, disCount keeps its prior
			// value, which is 0 on a fresh object.
			disCount = countReObj.getInt("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
