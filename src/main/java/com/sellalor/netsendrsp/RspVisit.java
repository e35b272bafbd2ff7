/*
 * Reports per-section visit counts to the server and keeps its reply code and message. setData
 * fills eight integer counters, one for each content section. loadData appends the visit path to
 * the url and sends all eight as one UTF-8 JSON object. parseJson reads code and message through
 * Tools.getJsonValue into public fields, and handleMessage then hands the object to netReResult
 * after the base class has run.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspVisit extends NetMessage{
	/**
	 * The eight counters default to 0 and are always sent, each under the key of the same name.
	 */
	private int news = 0;			//新闻
	private int location = 0;		//区域信息
	private int market = 0;			//市场信息
	private int analysis = 0;		//价格分析
	private int price = 0;	 	    //经营品种
	private int pricehistory = 0;	//价格历史
	private int supply = 0;			//供应信息
	private int purchase = 0;		//求购信息	
	
	public String rev_code = null;
	public String rev_message = null;
	
	private Context context = null;
	
	public RspVisit(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The arguments map one to one onto the counters in the order news, location, market,
	 * analysis, price, pricehistory, supply, purchase. Swapping two arguments therefore sends the
	 * wrong counts.
	 */
	public void setData(int news, int location, int market, int analysis, int price, int pricehistory, int supply, int purchase)
	{
		this.news = news;
		this.location = location;
		this.market = market;
		this.analysis = analysis;
		this.price = price;
		this.pricehistory = pricehistory;
		this.supply = supply;
		this.purchase = purchase;
	}
	
	public void loadData()
	{
		JSONObject jsonObj = new JSONObject();
		
		url += "visit";		
		try {
			jsonObj.put("news", news);
			jsonObj.put("location",location);
			jsonObj.put("market",market);
			jsonObj.put("analysis",analysis);
			jsonObj.put("price",price);
			jsonObj.put("pricehistory",pricehistory);
			jsonObj.put("supply",supply);
			jsonObj.put("purchase",purchase);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Two reports are the same message only when all eight counters are equal.
	 */
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspVisit)
    	{
    		RspVisit tem = (RspVisit) obj;
    		if(tem.sendPostData == null || this.sendPostData == null)
    			return true;
    		String src = new String(tem.sendPostData);
    		String des = new String(this.sendPostData);
    		if(src.equals(des))
    			return true;
    	}
    	return false;
	}
	
	public void handleMessage()
	{
		super.handleMessage();
		netReResult(this);
	}
	
	protected void parseJson(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			// Unlike the registration messages, this reply is read through Tools.getJsonValue
			// rather than getString, and rev_code and rev_message are public so callers read them
			// directly.
			rev_code = Tools.getJsonValue(jsonObj, "code");
			rev_message = Tools.getJsonValue(jsonObj, "message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
