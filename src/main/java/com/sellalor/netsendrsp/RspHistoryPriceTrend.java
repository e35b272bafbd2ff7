/*
 * Requests the price trend of one drug with no date range and exposes the dates and prices as raw
 * JSON arrays. It sends only drugName to historyPriceTrend and otherwise follows the same steps as
 * the ranged history request: setData, then loadData to build sendPostData, then parseJson to fill
 * the public arrays.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspHistoryPriceTrend extends NetMessage {
	
	public int rev_total         = 0;//总记录数
	
	private String drugName     = null;//药品名称
	public JSONArray rev_dataJArr     = null;
	public JSONArray rev_priceJArr  = null;
	
	private Context context = null;
	
	public RspHistoryPriceTrend(Context context)
	{
		this.context = context;
	}
	
	public String getDrugName() {
		return drugName;
	}

	/**
	 * @param drugName 药品名称
	 */
	public void setData(String drugName)
	{
		this.drugName = drugName;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "historyPriceTrend";
	   
	   try {
		jsonObj.put("drugName", drugName);
		// If drugName was never set, put drops the null key and the body is just {}.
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
		if (o instanceof RspHistoryPriceTrend)
		{
			RspHistoryPriceTrend tem = (RspHistoryPriceTrend) o;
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
			rev_dataJArr = jsonObj.getJSONArray("date");
			// For a reply whose date array holds two entries, rev_total becomes 2; it reflects the
			// dates, not the prices.
			rev_total = rev_dataJArr.length();
			rev_priceJArr = jsonObj.getJSONArray("price");
		       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
