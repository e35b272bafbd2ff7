/*
 * Sends a password change for a user and reads back the server's code and message. setData stores
 * the user name and the password, and loadData appends modify to url and puts Tools.GetMD5 of the
 * password into the body. parseJson fills rev_message and rev_code for the getters after
 * handleMessage reports through netReResult.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspModify extends NetMessage {

	private String username     = null;
	private String password     = null;
	private String rev_message = null;
	private String rev_code = null;
	
	private Context context     = null;
	
	public RspModify(Context context)
	{
		this.context = context;
	}
	/**
	 * @param username 登录Id
	 * @param password 密码
	 */
	public void setData(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   url += "modify";
	   
	   try {
		jsonObj.put("username", username);
		// Tools.GetMD5 runs here, when the body is built, so setData may be given the plain text
		// at any time before loadData.
		jsonObj.put("password", Tools.GetMD5(password));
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
		if (o instanceof RspModify)
		{
			RspModify tem = (RspModify) o;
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
	public String getRev_message() {
		return rev_message;
	}
	public String getRev_code() {
		return rev_code;
	}
	protected void parseJson(String strResult) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(strResult);
			// message is read before code, so a reply without message leaves both null on a fresh
			// instance.
			rev_message = jsonObj.getString("message");
			rev_code    = jsonObj.getString("code");
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
