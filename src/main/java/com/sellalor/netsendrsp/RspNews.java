/*
 * Requests one page of news headlines for a channel and turns the reply into an array of
 * ObjNewsInfo. setData picks the page, the page size and the channel. loadData appends news to url
 * and adds a user flag when LoginAct.UserId holds a value, and parseJson builds rev_ObjNewsInfoArr
 * from the newsTitle array. Callers read rev_total and the array directly after netReResult fires.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjNewsInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 新闻--新闻列表
/**
 * NEWS_TYPE_01 = "资讯";
 * NEWS_TYPE_02 = "产地";
 * NEWS_TYPE_03 = "市场";
 * NEWS_TYPE_04 = "分析";
 */
public class RspNews extends NetMessage {
	
	/**
	 * pageNum and maxRows are sent as given, with no range check; the defaults 0 and 10 apply when
	 * setData is not called.
	 */
	private int pageNum         = 0;//当前页
	private int maxRows         = 10;//每页行数
	public int rev_total       = 0;//总记录数
	public ObjNewsInfo[] rev_ObjNewsInfoArr;
	
	//新闻类型
	public String channel       = null;
	public static final String NEWS_TYPE_01 = "资讯";
	public static final String NEWS_TYPE_02 = "产地";
	public static final String NEWS_TYPE_03 = "市场";
	public static final String NEWS_TYPE_04 = "分析";
	
	private Context context = null;
	
	public RspNews(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param pageNum 当前页
	 * @param maxRows 每页行数
	 * @param channel 新闻类型
	 */
	public void setData(int pageNum, int maxRows, String channel)
	{
		this.pageNum = pageNum;
	    this.maxRows = maxRows;
	    this.channel = channel;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "news";
	   
	   try {
		jsonObj.put("pageNum", pageNum);
		jsonObj.put("maxRows", maxRows);
		jsonObj.put("channel", channel);
		// The flag depends on LoginAct.UserId at the moment loadData runs. The same page requested
		// before and after login therefore yields different bodies, and equalsObject does not
		// treat them as repeats.
		if(null != LoginAct.UserId && !LoginAct.UserId.equals("")){
			jsonObj.put("user", "1");//若用户存在，则发送user = 1
		}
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
		if (o instanceof RspNews)
		{
			RspNews tem = (RspNews) o;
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
			jsonObj = new JSONObject(strResult);
			JSONArray jsonObjs = jsonObj.getJSONArray("newsTitle");
			
			// rev_total is the number of items in this reply, not a server-wide total; a page of
			// 10 headlines gives 10.
			rev_total = jsonObjs.length();
			rev_ObjNewsInfoArr = new ObjNewsInfo[rev_total];
			
			for(int i=0;i<rev_total;i++) {
				// The array is sized before the loop, so its length always equals rev_total; each
				// element is cast to JSONObject.
				JSONObject jsonObjItem= (JSONObject)jsonObjs.opt(i);
				rev_ObjNewsInfoArr[i] = new ObjNewsInfo();
				rev_ObjNewsInfoArr[i].setSid(         Tools.getJsonValue(jsonObjItem,"sid"));
				rev_ObjNewsInfoArr[i].setStatus(    Tools.getJsonValue(jsonObjItem,"status"));
				rev_ObjNewsInfoArr[i].setTitle(    Tools.getJsonValue(jsonObjItem,"title"));
				rev_ObjNewsInfoArr[i].setUpdatetime(    Tools.getJsonValue(jsonObjItem,"updatetime"));
			}
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
