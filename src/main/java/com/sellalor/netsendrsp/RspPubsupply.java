/*
 * Submits a supply offer. setData collects the seller id, drug name, category and subcategory,
 * location, standard, quantity and unit, and loadData posts them to pubsupply as JSON. parseJson
 * keeps the server's message and code for the two getters. It mirrors the purchase submission,
 * except that the category fields replace contact and mobile.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function 供应发布
 * @ClassName  RspPubsupply
*/
public class RspPubsupply extends NetMessage {
	private String userId = null;
	private String drugName = null;
	private String class_id = null;
	private String subclass = null;
	private String province = null;
	private String city = null;
	private String address = null;
	private String standard = null;
	private int amount = 0;
	private String unit = null;
	
	private String rev_message = null;
	private String rev_code = null;
	
	private Context context = null;
	
	/**
	 * Both getters return null until parseJson has succeeded on a response.
	 */
	public String getRev_message() {
		return rev_message;
	}
	public String getRev_code() {
		return rev_code;
	}
	public RspPubsupply(Context context){
		this.context = context;
	}
	public void setData(String userId,String drugName,String class_id,String subclass,String province,String city,String address,
			String standard,int amount,String unit){
		this.userId = userId;
		this.drugName = drugName;
		this.class_id = class_id;
		this.subclass = subclass;
		this.province = province;
		this.city  = city;
		this.address = address;
		this.standard = standard;
		this.amount = amount;
		this.unit = unit;
	}
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "pubsupply";		
		try {
			jsonObj.put("userId", userId);				
			jsonObj.put("drugName", drugName);
			jsonObj.put("class_id", class_id);
			jsonObj.put("subclass", subclass);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("address", address);
			jsonObj.put("standard", standard);
			// amount goes out as a JSON number. The other nine values are strings, and any null
			// ones are left out of the body.
			jsonObj.put("amount", amount);
			jsonObj.put("unit", unit);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean equalsObject(Object obj) {
		if(obj instanceof RspPubsupply){
			RspPubsupply tem = (RspPubsupply)obj;
			// A submission whose body is not built yet matches any other supply submission.
			// Otherwise, only identical serialized bodies match.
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
			JSONObject	supplyReObj = new JSONObject(strResult);
			// If code is absent, rev_message is already set when getString throws, so the two
			// results can come from different responses.
			rev_message = supplyReObj.getString("message");
			rev_code = supplyReObj.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
