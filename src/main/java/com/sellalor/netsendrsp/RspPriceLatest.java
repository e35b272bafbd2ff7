/*
 * Requests the latest prices for one drug at one site and keeps the response as two parallel raw
 * JSON arrays, date and price, for the caller to read. The POST body sends only drugId and site;
 * drugName is just carried along and handed back through getDrugName.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 最新药价查询
 * @ClassName  RspPriceLatest 
*/
public class RspPriceLatest extends NetMessage {
	public int rev_total = 0;
	
	private String drugId = null;
	private String drugName = null;
	private String site = null;
	
	public JSONArray rev_dataJArr = null;
	public JSONArray rev_priceJArr = null;
	
	private Context context = null;
	
	public RspPriceLatest(Context context){
		this.context = context;
	}
	
	public String getDrugName() {
		return drugName;
	}

	public void setData(String drugId,String site,String drugName){
		this.drugId = drugId;
		this.site = site;
		this.drugName = drugName;
	}
	
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "priceLatest";		
		try {
			jsonObj.put("drugId", drugId);				
			jsonObj.put("site", site);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean equalsObject(Object obj) {
		if(obj instanceof RspPriceLatest){
			RspPriceLatest tem = (RspPriceLatest)obj;
			// Equality ignores drugName because it never enters the payload.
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

	@Override
	protected void parseJson(String strResult) {
		try {
			JSONObject	dataReObj = new JSONObject(strResult);
			// rev_total follows the length of the date array, and the price array is stored as is,
			// with no check that the two lengths match. A missing price key leaves rev_dataJArr
			// and rev_total updated but rev_priceJArr unchanged.
			rev_dataJArr = dataReObj.getJSONArray("date");		
			rev_total = rev_dataJArr.length();		
			rev_priceJArr = dataReObj.getJSONArray("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
