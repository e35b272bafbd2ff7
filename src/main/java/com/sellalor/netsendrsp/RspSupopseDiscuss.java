/*
 * Posts a support or oppose vote count for a review and keeps the server's reply. setData decides
 * the direction and stores the count in the matching field. loadData then uses the same type to
 * pick the endpoint and the JSON key, adding reviewId in both cases. parseJson fills rev_message
 * and rev_code, and handleMessage passes the object to netReResult after the base handling.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspSupopseDiscuss extends NetMessage{
	/**
	 * Only TYPE_SUP is tested explicitly, so any other value, including the default 0, takes the
	 * oppose path.
	 */
	public static final int TYPE_SUP = 1;  //支持
	public static final int TYPE_OPSE = 2;  //反对
	private int type_supopse = 0;  //支持或反对信息
	private int supportNum = 0;	
	private int opposeNum = 0;
	
	private String reviewId = null;
	
	private String rev_message = null;	
	private String rev_code = null;
	
	private Context context = null;
	
	public RspSupopseDiscuss(Context context)
	{
		this.context = context;
	}
	
	/**
	 * disNum goes only into the counter for the chosen type, and the other counter keeps its
	 * earlier value, 0 at first. For example, setData(TYPE_SUP, 7, id) sets supportNum to 7 and
	 * leaves opposeNum alone.
	 */
	public void setData(int type_supopse, int disNum, String ReviewId)
	{
		this.type_supopse = type_supopse;
		if(TYPE_SUP == type_supopse)
			supportNum = disNum;
		else
			opposeNum = disNum;
		this.reviewId = ReviewId;
	}
	
	public void loadData()
	{
		JSONObject jsonObj = new JSONObject();
		try {			
			// The type chooses both endpoint and key, so the support path sends supportNum and the
			// oppose path sends opposeNum, each together with reviewId.
			if(TYPE_SUP == type_supopse)
			{
				url += "support";
				jsonObj.put("supportNum", supportNum);
			}
			else
			{
				url += "oppose";
				jsonObj.put("opposeNum", opposeNum);
			}			
			jsonObj.put("reviewId", reviewId);
			
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Two votes match only when direction, count and reviewId all serialise to the same string.
	 */
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspSupopseDiscuss)
    	{
			RspSupopseDiscuss tem = (RspSupopseDiscuss) obj;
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
	
	public int getSupportNum() {
		return supportNum;
	}

	public int getOpposeNum() {
		return opposeNum;
	}	
	
	public String getRev_message() {
		return rev_message;
	}

	protected void parseJson(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			rev_message = jsonObj.getString("message");	
			rev_code = jsonObj.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
