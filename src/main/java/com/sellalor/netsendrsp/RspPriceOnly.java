/*
 * Fetches either the latest or the historical price series for one drug at one site, with
 * price_type choosing the endpoint and body in loadData. parseJson reads the price array into
 * ObjPriceOnlyInfo entries that hold only a price and a date. setData must be called before
 * loadData, because price_type decides both the path and whether the login flag is sent.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.common.Tools;
import com.sellalor.kmzyw.LoginAct;
import com.sellalor.net.NetMessage;
import com.sellalor.netobject.ObjPriceOnlyInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function最新，历史，药品价格查询
 * @ClassName  RspPriceOnly 
*/
public class RspPriceOnly extends NetMessage {

	public int rev_total = 0;
	public static final int TYPE_LATEST = 1;
	public static final int TYPE_HISTORY = 2;
	/**
	 * Any value other than TYPE_LATEST, including the default 0, selects the history request.
	 */
	public int price_type = 0;
	
	public ObjPriceOnlyInfo []rev_ObjOnlyPriceInfoArr;

	private String drugId = null;
	private String site = null;
	private String drugName = null;

	private Context context = null;

	public RspPriceOnly(Context context){
		this.context = context;
	}
	
	public void setData(String drugId,String site,int price_type){
		this.drugId = drugId;
		this.site = site;
		this.price_type = price_type;
	}

	@SuppressWarnings("static-access")
	public void loadData() {
		JSONObject jsonObj = new JSONObject();
		/**
		 * drugId：药品ID
		 * site：地区
		 */
		if(TYPE_LATEST == price_type){
			// The endpoint and the body fields both follow price_type and must stay in step.
			// latestPrice takes drugId, site and the user flag; historyPrice takes drugId and site.
			this.url = url + "latestPrice";
		}else{
			this.url = url + "historyPrice";
		}
		try {		
			if(TYPE_LATEST == price_type){
				jsonObj.put("drugId", drugId);
				jsonObj.put("site", site);	
				// Only the latest-price request carries the user flag, so logging in changes that
				// payload but not the history one.
				if(LoginAct.UserId != null && !LoginAct.UserId.equals("")){
					jsonObj.put("user", "1");
				}
			}else{
				jsonObj.put("drugId", drugId);
				jsonObj.put("site", site);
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
		if(obj instanceof RspPriceOnly){
			RspPriceOnly tem = (RspPriceOnly)obj;
			// The type is checked before the null-payload shortcut. As a result, a latest request
			// and a history request never match, even when neither has built its body yet.
			if(tem.price_type != price_type) return false;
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
			JSONArray priceArr = priceReObj.getJSONArray("price");
			// An empty price array gives rev_total 0. On a parse error, the previous results stay
			// in place.
			rev_total = priceArr.length();
			rev_ObjOnlyPriceInfoArr = new ObjPriceOnlyInfo[rev_total];
			for(int i = 0;i < rev_total;i++){
				JSONObject objItem = (JSONObject)priceArr.opt(i);
				rev_ObjOnlyPriceInfoArr[i] = new ObjPriceOnlyInfo();
				rev_ObjOnlyPriceInfoArr[i].setPrice(Tools.getJsonValue(objItem, "price"));
				rev_ObjOnlyPriceInfoArr[i].setPriceDate(Tools.getJsonValue(objItem, "priceDate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
