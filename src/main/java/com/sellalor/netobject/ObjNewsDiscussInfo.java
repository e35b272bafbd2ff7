/*
 * Holds one news comment as received: its review id, parent id, the commenter's nickname, the text
 * and the time as strings, and the support and oppose counts as ints. parentID has a setter only,
 * so this class offers no way to read it back.
 */
package com.sellalor.netobject;

/**
 * 新闻评论
 */
public class ObjNewsDiscussInfo {
	private String reviewID;
	private String parentID;
	private String nickname;
	private String content;
	private String reviewTime;
	private int support;
	private int oppose;

	public String getReviewID() {
		return reviewID;
	}

	public void setReviewID(String reviewID) {
		this.reviewID = reviewID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getOppose() {
		return oppose;
	}

	public void setOppose(int oppose) {
		this.oppose = oppose;
	}
}
