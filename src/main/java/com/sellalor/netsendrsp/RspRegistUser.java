/*
 * Sends a user registration and records the server's reply. One of the two setData overloads fills
 * the eight fields, and loadData then appends the register path to the url and builds a UTF-8 JSON
 * body in which the password has first been passed through Tools.GetMD5. parseJson stores message
 * and code from the reply for getRev_message and getRev_code. handleMessage runs the base handling
 * and then reports this object through netReResult.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspRegistUser extends NetMessage{
	private String username = null;
	private String password = null;
	private String contactname = null;
	private String mobile = null;
	private String province = null;
	private String city = null;
	private String address = null;
	private String shop = null;
	
	private String rev_message = null;
	private String rev_code = null;
	
	private Context context = null;
	
	public String getRev_message() {
		return rev_message;
	}

	public String getRev_code() {
		return rev_code;
	}
	
	public RspRegistUser(Context context)
	{
		this.context = context;
	}
	
	/**
	 * This short form is for sign-up without contact details. The five optional fields become
	 * empty strings, so the payload still carries those keys with blank values, where null fields
	 * would have their keys dropped.
	 */
	public void setData(String username, String password, String contactname)
	{
		this.username = username;
		this.password = password;
		this.contactname = contactname;
		this.mobile = "";
		this.province = "";
		this.city = "";
		this.address = "";
		this.shop = "";
	}
	
	public void setData(String username, String password, String contactname, String Mobile, String province, String city, String address, String shop)
	{
		this.username = username;
		this.password = password;
		this.contactname = contactname;
		this.mobile = Mobile;
		this.province = province;
		this.city = city;
		this.address = address;
		this.shop = shop;
	}
	
	public void loadData()
	{
		JSONObject jsonObj = new JSONObject();
		
		url += "register";		
		try {
			jsonObj.put("username", username);
			// Only the password goes through Tools.GetMD5, and the server receives that result,
			// never the raw string.
			jsonObj.put("password",Tools.GetMD5(password));
			jsonObj.put("contactname",contactname);
			jsonObj.put("mobile",mobile);
			jsonObj.put("province",province);
			jsonObj.put("city",city);
			jsonObj.put("address",address);
			jsonObj.put("shop",shop);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The comparison is on the full JSON body, so the same username with different details counts
	 * as a different message.
	 */
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspRegistUser)
    	{
    		RspRegistUser tem = (RspRegistUser) obj;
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
			// The order matters on failure: a reply missing message throws before code is read, so
			// both fields stay as they were.
			rev_message = jsonObj.getString("message");	
			rev_code = jsonObj.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
