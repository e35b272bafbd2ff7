/*
 * Searches drug prices by keyword within a site, one page at a time. setData stores the paging and
 * filters, loadData serializes them into the qprice POST body, and parseJson builds
 * rev_ObjPriceInfoArr from priceInfo. Unlike the per-site price listing, each result also carries
 * its own site, and no login flag is sent.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjPriceInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function 药品查询
 * @ClassName  RspPriceQuery 
*/
public class RspPriceQuery extends NetMessage{
	private int pageNum = 0;
	private int maxRows = 10;
	public String keyWord = null;
	public String site = null;
	
	public int rev_total = 0;
	public ObjPriceInfo []rev_ObjPriceInfoArr;
	
	private Context context = null;
	
	public RspPriceQuery(Context context){
		this.context = context;
	}

	public void setData(int pageNum,int maxRows,String keyWord,String site){
		this.pageNum = pageNum;
		this.maxRows = maxRows;
		this.keyWord = keyWord;
		this.site = site;
	}
	
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "qprice";		
		try {
			jsonObj.put("pageNum", pageNum);				
			jsonObj.put("maxRows", maxRows);
			// keyWord and site are put even when null. org.json's put with a null value removes
			// the key, so an unset filter is simply absent from the body.
			jsonObj.put("keyWord", keyWord);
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
		if(obj instanceof RspPriceQuery){
			RspPriceQuery tem = (RspPriceQuery)obj;
			// Equality compares the exact serialized text, so a different keyword or page makes
			// two queries distinct. A query whose body was never built matches any other query.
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
			JSONObject	priceReObj = new JSONObject(strResult);
			JSONArray priceInfoArr = priceReObj.getJSONArray("priceInfo");
			rev_total = priceInfoArr.length();
			rev_ObjPriceInfoArr = new ObjPriceInfo[rev_total];
			for(int i = 0;i < rev_total;i++){
				JSONObject objItem = (JSONObject)priceInfoArr.opt(i);
				rev_ObjPriceInfoArr[i] = new ObjPriceInfo();
				rev_ObjPriceInfoArr[i].setDrugName(Tools.getJsonValue(objItem, "drugName"));
				rev_ObjPriceInfoArr[i].setDrugcategoryId(Tools.getJsonValue(objItem,"drugcategoryId"));
				rev_ObjPriceInfoArr[i].setOrigin(Tools.getJsonValue(objItem, "origin"));
				rev_ObjPriceInfoArr[i].setPrice(Tools.getJsonValue(objItem, "price"));
				rev_ObjPriceInfoArr[i].setPriceDate(Tools.getJsonValue(objItem, "priceDate"));
				rev_ObjPriceInfoArr[i].setStandard(Tools.getJsonValue(objItem, "standard"));
				// Besides the six fields the paged price listing reads, each row's site is copied
				// too, so every result keeps its own site value.
				rev_ObjPriceInfoArr[i].setSite(Tools.getJsonValue(objItem, "site"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
