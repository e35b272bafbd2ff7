/*
 * Sends a login for a supplier or purchaser account and reads back the server's code and message.
 * setData takes the account type, the user name and the plain password. loadData appends login to
 * url and puts the password through Tools.GetMD5, so only that result goes into the JSON body.
 * parseJson keeps the reply's code and message for the getters once netReResult has run.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆
public class RspLogin extends NetMessage {

	private String publishType  = null;
	private String username     = null;
	private String password     = null;
	private String rev_code     = null;
	private String rev_message  = null;
	
	// publish_type   登陆类型
	public static final String TYPE_LOGIN_SUP = "supply";       // 供应商
    /**
     * setData does not check publishType, so any string passed there is sent as is; these two are
     * the values the class names.
     */
    public static final String TYPE_LOGIN_PUR = "purchase";     // 购买商
	
	private Context context     = null;
	
	public RspLogin(Context context)
	{
		this.context = context;
	}
	/**
	 * @param publishType TYPE_LOGIN_SUP 供应商登陆 or TYPE_LOGIN_PUR 购买商登录
	 * @param username 登录Id
	 * @param password 密码
	 */
	public void setData(String publishType, String username, String password)
	{
		this.publishType = publishType;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "login";
	   
	   try {
		jsonObj.put("publishType", publishType);
		jsonObj.put("username",    username);
		// The password stays plain in its field until this point. equalsObject compares bodies
		// holding the GetMD5 result, so two logins with the same type, account and password count
		// as repeats.
		jsonObj.put("password",    Tools.GetMD5(password));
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
		if (o instanceof RspLogin)
		{
			RspLogin tem = (RspLogin) o;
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
	public String getRev_code() {
		return rev_code;
	}
	public String getRev_message() {
		return rev_message;
	}
	
	protected void parseJson(String strResult) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(strResult);
			// code is read first, so a reply lacking code also leaves rev_message unset.
			rev_code    = jsonObj.getString("code");
			rev_message = jsonObj.getString("message");
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
