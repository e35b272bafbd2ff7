/*
 * Submits a purchase request. setData collects the buyer, drug, contact and location details plus
 * the quantity, and loadData posts them as JSON to pubpurchase. parseJson stores the server's
 * message and code for getRev_message and getRev_code. Both result fields stay null until a
 * response has been parsed.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function 求购发布
 * @ClassName  RspPubpurchase 
*/
public class RspPubpurchase extends NetMessage {
	private String userId = null;
	private String drugName = null;
	private String contact = null;
	private String mobile = null;
	private String province = null;
	private String city = null;
	private String address = null;
	private String standard = null;
	/**
	 * amount defaults to 0 and is sent as a JSON number, while every other field is a string.
	 */
	private int amount = 0;
	private String unit = null;
	
	private String rev_message = null;
	private String rev_code = null;
	
	private Context context = null;
	
	public RspPubpurchase(Context context){
		this.context = context;
	}
	public void setData(String userId,String drugName,String contact,String mobile,String province,String city,String address,
			String standard,int amount,String unit){
		this.userId = userId;
		this.drugName = drugName;
		this.contact = contact;
		this.mobile = mobile;
		this.province = province;
		this.city  = city;
		this.address = address;
		this.standard = standard;
		this.amount = amount;
		this.unit = unit;
	}
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "pubpurchase";		
		try {
			// org.json drops null fields from the body rather than sending them as null, so the
			// server sees only the fields that were set.
			jsonObj.put("userId", userId);				
			jsonObj.put("drugName", drugName);
			jsonObj.put("contact", contact);
			jsonObj.put("mobile", mobile);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("address", address);
			jsonObj.put("standard", standard);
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
		if(obj instanceof RspPubpurchase){
			RspPubpurchase tem = (RspPubpurchase)obj;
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
			JSONObject	purchaseReObj = new JSONObject(strResult);
			// message is read before code. If code is missing, getString throws after rev_message
			// has already been updated, which leaves rev_code at its previous value (null on a
			// fresh object).
			rev_message = purchaseReObj.getString("message");
			rev_code = purchaseReObj.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getRev_message() {
		return rev_message;
	}
	public String getRev_code() {
		return rev_code;
	}
}
