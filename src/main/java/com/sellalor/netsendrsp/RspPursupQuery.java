/*
 * Searches supply or purchase listings by drug name, with paging. setData picks the listing type,
 * and that single pursup_type value steers two steps: loadData uses it to choose the qpurchase or
 * qsupply path, and parseJson uses it to choose which reply array to read. Each array entry
 * becomes one ObjPursupInfo in rev_ObjPursupInfoArr, and its count goes into rev_total.
 * handleMessage runs the base handling and then calls netReResult with this object.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjPursupInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspPursupQuery extends NetMessage{
	public static final String TYPE_SUPPLY = "supply";  //供应信息
	public static final String TYPE_PURCHASE = "purchase";  //求购信息
	/**
	 * The default is empty, which counts as supply in both loadData and parseJson, because only an
	 * exact match with TYPE_PURCHASE selects purchase.
	 */
	private String pursup_type = "";  //供求信息类型
	private int pageNum = 0;	
	private int maxRows = 10;
	
	public int rev_total = 0;
	public String drugName = null; 
	
	public ObjPursupInfo[] rev_ObjPursupInfoArr; 
	private Context context = null;
	
	public RspPursupQuery(Context context)
	{
		this.context = context;
	}
	
	public void setData(int pageNum, int maxRows, String drugName, String type)
	{
		this.pageNum = pageNum;
		this.maxRows = maxRows;
		this.drugName = drugName;
		this.pursup_type = type;
	}
	
	public void loadData()
	{
		JSONObject jsonObj = new JSONObject();
		
		// For example, type "purchase" posts to qpurchase, while "supply", null or any other value
		// posts to qsupply.
		if(TYPE_PURCHASE.equals(pursup_type))
			url += "qpurchase";	
		else
			url += "qsupply";
			
		try {
			jsonObj.put("pageNum", pageNum);
			jsonObj.put("maxRows", maxRows);
			// A null drugName leaves the key out of the payload, because JSONObject.put with a
			// null value removes the mapping.
			jsonObj.put("drugName", drugName);
			
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspPursupQuery)
    	{
    		RspPursupQuery tem = (RspPursupQuery) obj;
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
			
			JSONArray jsonObjs= null;
			// The array key follows the same type that chose the endpoint. If setData changes
			// pursup_type between loadData and the reply, the other key is read instead.
			if(TYPE_PURCHASE.equals(pursup_type))
				jsonObjs = jsonObj.getJSONArray("purchaseInfo"); 
			else
				jsonObjs = jsonObj.getJSONArray("supplyInfo");
			
			// A reply whose array holds 4 entries gives rev_total 4 and four ObjPursupInfo
			// objects. A missing key throws before this point and leaves both fields unchanged.
			rev_total = jsonObjs.length();
			rev_ObjPursupInfoArr = new ObjPursupInfo[rev_total];
			
			for(int i=0; i<rev_total; i++)
			{
				JSONObject jsonObjItem = (JSONObject) jsonObjs.opt(i);
				rev_ObjPursupInfoArr[i] = new ObjPursupInfo();
				
				rev_ObjPursupInfoArr[i].setContact(Tools.getJsonValue(jsonObjItem, "contact"));
				rev_ObjPursupInfoArr[i].setMobilePhone(Tools.getJsonValue(jsonObjItem, "mobilePhone"));
				rev_ObjPursupInfoArr[i].setOfferSpecific(Tools.getJsonValue(jsonObjItem, "offerSpecific"));
				rev_ObjPursupInfoArr[i].setStartDate(Tools.getJsonValue(jsonObjItem, "startDate"));
				rev_ObjPursupInfoArr[i].setTitle(Tools.getJsonValue(jsonObjItem, "title"));				
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
}
