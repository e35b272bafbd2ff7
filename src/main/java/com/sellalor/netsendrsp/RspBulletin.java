/*
 * Fetches the current bulletin from the bulletin endpoint and holds its fields for display. The
 * request takes no parameters, so loadData only appends the endpoint and sends an empty JSON
 * object. parseJson then copies six keys of the reply through Tools.getJsonValue into the fields
 * the getters return, after handleMessage has passed the message on through netReResult.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspBulletin extends NetMessage {
	
	private String messageId   = null;//id
	private String title = null;//标题
	private String editor = null;//作者
	private String publishdate = null;//发表时间
	private String markimage = null;//图片
	private String content = null;//内容
	
	private Context context       = null;
	
	public RspBulletin(Context context)
	{
		this.context = context;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getEditor() {
		return editor;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public String getMarkimage() {
		return markimage;
	}

	public String getContent() {
		return content;
	}



	@Override
	public void loadData() {
		// With nothing put in, the body is always the text {}, so any two bulletin requests that
		// have both run loadData compare equal in equalsObject.
		JSONObject jsonObj = new JSONObject();
		url += "bulletin";
		
		try {    
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * 设置是否为重复消息，默认相同消息不发送
	 * @param o 须转换的对象
	 * @return 是否相同
	 */
	public boolean equalsObject(Object o)
	{
		if (o instanceof RspBulletin)
		{
			RspBulletin tem = (RspBulletin) o;
			if (tem.sendPostData == null || this.sendPostData == null) {
				return true;
			}
			else 
			{
				if (new String(tem.sendPostData).equals(new String(this.sendPostData))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void handleMessage()
	{
		super.handleMessage();
		this.netReResult(this);
	}
	
	protected void parseJson(String strResult) {
		JSONObject jsonObj;
  		try {
			// A reply that is not valid JSON throws here and leaves every field at its previous
			// value, which is null on a fresh instance.
			jsonObj = new JSONObject(strResult);
			messageId = Tools.getJsonValue(jsonObj, "messageId");
			title = Tools.getJsonValue(jsonObj, "title");
			editor = Tools.getJsonValue(jsonObj, "editor");
			publishdate = Tools.getJsonValue(jsonObj, "publishdate");
			markimage = Tools.getJsonValue(jsonObj, "markimage");
			content = Tools.getJsonValue(jsonObj, "content");
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
