/*
 * Requests a drug's price history limited to a span of years and exposes the reply as two raw JSON
 * arrays. setData fixes the drug and the year span, and loadData appends historyPriceBetween to
 * url and serializes them. parseJson stores the date and price arrays in public fields that
 * callers read directly once netReResult has fired.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspHistoryPriceBetween extends NetMessage {
	
	public int rev_total         = 0;//总记录数
	
	private String drugName     = null;//药品名称
	/**
	 * The defaults 1980 and 2015 apply only when setData is never called; they are sent as
	 * yearStart and yearEnd.
	 */
	private int startYear       = 1980;//开始时间
	private int endYear         = 2015;//结束时间
	public JSONArray rev_dataJArr     = null;
	public JSONArray rev_priceJArr  = null;
	
	private Context context = null;
	
	public RspHistoryPriceBetween(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param drugName 药品名称
	 * @param startYear 开始年份
	 * @param endYear 结束年份
	 */
	public void setData(String drugName, int startYear, int endYear)
	{
		this.drugName = drugName;
	    this.startYear = startYear;
	    this.endYear = endYear;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "historyPriceBetween";
	   
	   try {
		jsonObj.put("yearStart", startYear);
		jsonObj.put("yearEnd",   endYear);
		jsonObj.put("drugName",  drugName);
		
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
		if (o instanceof RspHistoryPriceBetween)
		{
			RspHistoryPriceBetween tem = (RspHistoryPriceBetween) o;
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
			// rev_total counts the date entries only. price is read after it, so a reply missing
			// price keeps rev_dataJArr and rev_total but leaves rev_priceJArr null, while a reply
			// missing date leaves all three untouched.
			rev_dataJArr = jsonObj.getJSONArray("date");
			rev_total = rev_dataJArr.length();
			rev_priceJArr = jsonObj.getJSONArray("price");
		       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
