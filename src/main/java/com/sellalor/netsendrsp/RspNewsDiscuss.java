/*
 * Requests the comments on one news item and turns the review array of the reply into
 * ObjNewsDiscussInfo objects. setData stores the news id, and loadData appends newsReview to url
 * and serializes the id. parseJson fills rev_ObjNewsDiscussInfoArr, whose length getRev_total
 * reports. Each comment carries its own reviewID and a parentID, and its support and oppose are
 * read as integers.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjNewsDiscussInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspNewsDiscuss extends NetMessage {
	
	private String newsId = null;
	public ObjNewsDiscussInfo[] rev_ObjNewsDiscussInfoArr;
	/**
	 * Unlike the other list replies, this count is private and read through getRev_total.
	 */
	private int rev_total = 0;
	private Context context = null;
	
	public RspNewsDiscuss(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param newsId 新闻Id
	 */
	public void setData(String newsId)
	{
		this.newsId = newsId;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "newsReview";
	   
	   try {
		jsonObj.put("newsId", newsId);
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
		if (o instanceof RspNewsDiscuss)
		{
			RspNewsDiscuss tem = (RspNewsDiscuss) o;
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
	public int getRev_total() {
		return rev_total;
	}
	protected void parseJson(String strResult) {
		JSONObject jsonObj;
  		try {
			jsonObj = new JSONObject(strResult);

			JSONArray jsonObjs = jsonObj.getJSONArray("review");
			
			rev_total = jsonObjs.length();
			// The array is sized before the loop. If an item fails getInt, the exception ends the
			// loop and the remaining slots stay null while rev_total still holds the full length,
			// so callers should check each entry for null.
			rev_ObjNewsDiscussInfoArr = new ObjNewsDiscussInfo[rev_total];
			 
			for(int i=0;i<rev_total;i++) {
				JSONObject jsonObjItem= (JSONObject)jsonObjs.opt(i);
				rev_ObjNewsDiscussInfoArr[i] = new ObjNewsDiscussInfo();
				rev_ObjNewsDiscussInfoArr[i].setContent(    Tools.getJsonValue(jsonObjItem,"content"));
				rev_ObjNewsDiscussInfoArr[i].setNickname(     Tools.getJsonValue(jsonObjItem,"nickname"));
				// getInt throws JSONException when oppose or support is missing or not a number;
				// org.json also accepts a numeric string such as "3".
				rev_ObjNewsDiscussInfoArr[i].setOppose(jsonObjItem.getInt( "oppose"));
				rev_ObjNewsDiscussInfoArr[i].setParentID(Tools.getJsonValue(jsonObjItem,"parentID"));
				rev_ObjNewsDiscussInfoArr[i].setReviewTime(  Tools.getJsonValue(jsonObjItem,"reviewTime"));
				rev_ObjNewsDiscussInfoArr[i].setSupport(jsonObjItem.getInt( "support"));
				rev_ObjNewsDiscussInfoArr[i].setReviewID(Tools.getJsonValue(jsonObjItem,"reviewID"));
				
			}
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
