/*
 * Asks the server for the current app version and stores the reply. loadData appends the version
 * path to the url and sets a fixed body, because no parameters are needed. parseJson copies
 * verNum, releaseDate and downloadUrl into fields read through the getters. handleMessage runs the
 * base handling and then calls netReResult with this object.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspVersion extends NetMessage{
	private String versionNum = null;
	private String releaseDate  = null;
	private String downloadUrl = null;	
	
	private Context context = null;
	
	public RspVersion(Context context)
	{
		this.context = context;
	}
	
	public void setData()
	{		
	}
	
	public void loadData()
	{
		url += "version";
		try {
			// The body is built from a constant, so every RspVersion carries the same payload and
			// any two of them compare equal in equalsObject.
			sendPostData = "".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public boolean equalsObject(Object obj)
	{
		if(obj instanceof RspVersion)
    	{
    		RspVersion tem = (RspVersion) obj;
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
			// The three keys are read in order and each setter runs at once. A reply missing
			// releaseDate therefore keeps the new versionNum but leaves releaseDate and
			// downloadUrl at their previous values.
			setVersionNum(jsonObj.getString("verNum"));
			setReleaseDate(jsonObj.getString("releaseDate"));
			setDownloadUrl(jsonObj.getString("downloadUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
