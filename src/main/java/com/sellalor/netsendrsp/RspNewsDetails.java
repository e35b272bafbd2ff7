/*
 * Requests the full text of one news item by its sid and holds the author, content, date, source
 * and title from the reply. setData stores the id, and loadData appends newsContent to url and
 * sends the id as the JSON body. parseJson copies the reply's fields through Tools.getJsonValue
 * for the getters to return once netReResult has run.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspNewsDetails extends NetMessage {
	
	private String sid         = null;//新闻id
	private String rev_author   = null;//作者
	private String rev_content     = null;//新闻内容
	private String rev_publishdate    = null;//发表时间
	private String rev_source  = null;//新闻来源
	private String rev_title  = null;//新闻标题
	private Context context   = null;
	
	public RspNewsDetails(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param sid 新闻id
	 */
	public void setData(String sid)
	{
		this.sid = sid;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "newsContent";
	   
	   try {
		// put drops a null sid, giving the body {}, and equalsObject then treats any two such
		// requests as one.
		jsonObj.put("sid", sid);
		sendPostData = jsonObj.toString().getBytes("UTF-8");
	} catch (JSONException e) {
		e.printStackTrace();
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
		if (o instanceof RspNewsDetails)
		{
			RspNewsDetails tem = (RspNewsDetails) o;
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
	
	
	public String getRev_content() {
		return rev_content;
	}
	public String getRev_author() {
		return rev_author;
	}
	public String getRev_publishdate() {
		return rev_publishdate;
	}
	public String getRev_source() {
		return rev_source;
	}

	protected void parseJson(String strResult) {
		JSONObject jsonObj;
  		try {
			// Invalid JSON stops here and keeps all earlier values.
			jsonObj = new JSONObject(strResult);
			rev_author = Tools.getJsonValue(jsonObj ,"author");
			rev_content = Tools.getJsonValue(jsonObj ,"content");
			rev_publishdate = Tools.getJsonValue(jsonObj ,"publishdate");
			rev_source = Tools.getJsonValue(jsonObj ,"source");
			// rev_title is filled here but has no getter, so only code inside this class can read
			// it.
			rev_title = Tools.getJsonValue(jsonObj ,"title");
		       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
