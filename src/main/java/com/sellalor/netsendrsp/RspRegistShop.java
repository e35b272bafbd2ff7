/*
 * Registers a shop for a user and keeps the server's message and code. setData stores the six
 * fields, and loadData appends the shop path to the url and serialises them as a UTF-8 JSON body
 * in sendPostData. parseJson copies message and code from the reply into fields that callers read
 * through the getters after handleMessage has passed the object to netReResult.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspRegistShop extends NetMessage{
	private String username = null;	
	private String province = null;	
	private String city = null;
	private String address = null;
	private String shop = null;
	private String phone;
	
	private String rev_message = null;
	private String rev_code = null;
	
	private Context context = null;
	
	public RspRegistShop(Context context)
	{
		this.context = context;
	}
	
	public String getRev_message() {
		return rev_message;
	}

	public String getRev_code() {
		return rev_code;
	}
	
	/**
	 * shopName is stored as shop and sent under the key shop. Any null argument leaves its key out
	 * of the payload.
	 */
	public void setData(String username, String province, String city, String address, String shopName, String phone)
	{
		this.username = username;
		this.province = province;
		this.city = city;
		this.address = address;
		this.shop = shopName;
		this.phone = phone;
	}
	
	public void loadData()
	{
		JSONObject jsonObj = new JSONObject();
		
		url += "shop";		
		try {
			jsonObj.put("username", username);
			jsonObj.put("province",province);
			jsonObj.put("city",city);
			jsonObj.put("address",address);
			jsonObj.put("shop",shop);
			jsonObj.put("phone",phone);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Duplicate detection compares the serialised bodies, so two registrations with identical
	 * fields are treated as the same message.
	 */
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspRegistShop)
    	{
    		RspRegistShop tem = (RspRegistShop) obj;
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
			// message is read before code. A reply without message leaves both fields at their
			// previous values, null at first, while a reply with message but no code sets only
			// rev_message.
			rev_message = jsonObj.getString("message");	
			rev_code = jsonObj.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
