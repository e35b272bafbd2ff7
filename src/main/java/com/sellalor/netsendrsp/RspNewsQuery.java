/*
 * Fetches a page of news titles. setData stores the page number, row limit and title filter, and
 * loadData serializes them into the qnews POST body. parseJson then turns the newsTitle array into
 * ObjNewsInfo objects, exposed through rev_total and rev_ObjNewsInfoArr. If setData is never
 * called, the request asks for page 0 with 10 rows.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjNewsInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 资讯查询
 * @ClassName  RspNewsQuery 
*/
public class RspNewsQuery extends NetMessage {
	private int pageNum = 0;
	private int maxRows = 10;
	public String title = null;

	public int rev_total = 0;
	public ObjNewsInfo []rev_ObjNewsInfoArr;

	private Context context = null;

	public RspNewsQuery(Context context){
		this.context = context;
	}
	
	public void setData(int pageNum,int maxRows,String title){
		this.pageNum = pageNum;
		this.maxRows = maxRows;
		this.title = title;
	}
	
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "qnews";		
		try {
			jsonObj.put("pageNum", pageNum);				
			jsonObj.put("maxRows", maxRows);
			jsonObj.put("title", title);
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean equalsObject(Object obj) {
		if(obj instanceof RspNewsQuery){
			RspNewsQuery tem = (RspNewsQuery)obj;
			// Two queries count as equal when either payload is still null; otherwise they are
			// equal only when the bodies decode to the same text. For example, page 0 and page 1
			// with the same title differ.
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
			JSONObject	pageReObj = new JSONObject(strResult);
			JSONArray newsTitleArr = pageReObj.getJSONArray("newsTitle");
		
			// rev_total is the number of entries actually returned, not a server-side total, so an
			// empty array gives 0 and a zero-length array. If newsTitle is missing, both fields
			// keep their previous values.
			rev_total = newsTitleArr.length();
			rev_ObjNewsInfoArr = new ObjNewsInfo[rev_total];
			for(int i = 0;i < rev_total;i++){
				JSONObject objItem = (JSONObject)newsTitleArr.opt(i);
				rev_ObjNewsInfoArr[i] = new ObjNewsInfo();
				rev_ObjNewsInfoArr[i].setSid(Tools.getJsonValue(objItem, "sid"));
				rev_ObjNewsInfoArr[i].setStatus(Tools.getJsonValue(objItem, "status"));
				rev_ObjNewsInfoArr[i].setTitle(Tools.getJsonValue(objItem, "title"));
				rev_ObjNewsInfoArr[i].setUpdatetime(Tools.getJsonValue(objItem, "updatetime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
