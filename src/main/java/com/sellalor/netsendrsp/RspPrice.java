/*
 * Fetches one page of drug prices for a trading site. setData stores the page, row limit and site,
 * loadData builds the price POST body, and parseJson fills rev_ObjPriceInfoArr from the priceInfo
 * array. The body also depends on login state, read from LoginAct.UserId when loadData runs. So
 * the same page requested before and after login yields different payloads.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjPriceInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 按产地分页获取药价
 * @ClassName  RspPrice 
*/
public class RspPrice extends NetMessage {
	/**
	 * These are site names a caller can pass as site. loadData encodes the body as UTF-8, so these
	 * non-ASCII values reach the server intact.
	 */
	public static final String SITE_BOZHOU = "亳州";
	public static final String SITE_ANGUO = "安国";
	public static final String SITE_LIANQIAO = "廉桥";
	public static final String SITE_PULIN = "普宁";
	public static final String SITE_YULIN = "玉林";
	
	private int pageNum = 0;
	private int maxRows = 10;
	public int rev_total = 0;
	public ObjPriceInfo []rev_ObjPriceInfoArr;

	public String site = null;

	private Context context = null;

	public RspPrice(Context context){
		this.context = context;
	}
	
	public void setData(int pageNum,int maxRows,String site){
		this.pageNum = pageNum;
		this.maxRows = maxRows;
		this.site = site;
	}
	
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		this.url = url + "price";		
		try {
			jsonObj.put("pageNum", pageNum);				
			jsonObj.put("maxRows", maxRows);
			jsonObj.put("site", site);
			// The user flag is added only for a non-null, non-empty user id. A logged-out caller
			// sends no user key at all rather than an empty one.
			if(LoginAct.UserId != null && !LoginAct.UserId.equals("")){
			    jsonObj.put("user", "1");
			}
			sendPostData = jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean equalsObject(Object obj) {		
		if(obj instanceof RspPrice){
			RspPrice tem = (RspPrice)obj;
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
			// Each element is expected to be a JSON object, and rev_total equals the returned row
			// count, so 0 rows yields an empty array. If parsing fails partway through, rev_total
			// already holds the full length while the later slots stay null.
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
