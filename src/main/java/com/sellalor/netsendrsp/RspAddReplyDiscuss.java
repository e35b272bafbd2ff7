/*
 * Builds the POST body for posting a new comment on a news item or replying to an existing
 * comment, and reads back the server's code and message. Callers fill the fields through one of
 * the setData overloads. loadData then picks the endpoint from typeReplayDiscuss and serializes
 * the JSON into sendPostData. equalsObject compares those bytes to spot repeats, and parseJson
 * fills rev_code and rev_message for handleMessage to pass on through netReResult.
 */
package com.sellalor.netsendrsp;

import android.content.Context;

import com.sellalor.net.NetMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspAddReplyDiscuss extends NetMessage {

	private String nickname       = null;
	private String content        = null;
	private String newsId         = null;
	private String reviewId       = null;
	private String rev_message  = null;
	private String rev_code = null;
	private int typeReplayDiscuss = 0;//0表示默认，1表示新建，2表示回复
	private Context context       = null;
	
	public static final int TYPE_REPLAY_ADD = 1;//新建评论
	public static final int TYPE_REPLAY_REP = 2;//回复评论
	
	public RspAddReplyDiscuss(Context context)
	{
		this.context = context;
	}
	/**
	 * @param nickname 昵称
	 * @param content  评论内容
	 * @param newsId   新闻Id
	 * @param typeReplayDiscuss TYPE_REPLAY_ADD 新建评论 or TYPE_REPLAY_REP 回复评论
	 */
	public void setData(String nickname, String content, String newsId, int typeReplayDiscuss)
	{
		this.nickname = nickname;
		this.content = content;
		this.newsId = newsId;
		this.typeReplayDiscuss = typeReplayDiscuss;
	}
	
	/**
	 * @param nickname 昵称
	 * @param content  评论内容
	 * @param newsId   新闻Id
	 * @param reviewId 评论主Id
	 */
	public void setData(String nickname, String content, String newsId,String reviewId, int typeReplayDiscuss){
		this.nickname = nickname;
		this.content = content;
		this.newsId = newsId;
		this.reviewId = reviewId;
		this.typeReplayDiscuss = typeReplayDiscuss;
	}
	
	@Override
	public void loadData()
	{
	   JSONObject jsonObj = new JSONObject();
	   
	   // Only TYPE_REPLAY_ADD selects newDiscuss; TYPE_REPLAY_REP and the unset default 0 both
	   // take the else branch to replyReview. The suffix is appended to url, so calling loadData
	   // twice on one instance appends it twice.
	   if(TYPE_REPLAY_ADD == typeReplayDiscuss)
	       url += "newDiscuss";
	   else
		   url += "replyReview";
	   
	   try {
		jsonObj.put("nickname",    nickname);
		jsonObj.put("content",     content);
		jsonObj.put("newsId",      newsId);
		
		// org.json's put removes the key for a null value, so a null field is dropped rather than
		// sent. A reply built with the four-argument setData leaves reviewId null and so carries
		// no reviewId key.
		if(TYPE_REPLAY_REP == typeReplayDiscuss){
			jsonObj.put("reviewId",    reviewId);
		}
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
		if (o instanceof RspAddReplyDiscuss)
		{
			RspAddReplyDiscuss tem = (RspAddReplyDiscuss) o;
			// If either message has not run loadData yet, the two count as equal.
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
			// getString throws when the key is absent, so a reply without message also leaves
			// rev_code unset.
			rev_message = jsonObj.getString("message");
			rev_code    = jsonObj.getString("code");
 	       } catch (JSONException e) {
  		    e.printStackTrace();
		}

	}
	
}
