/*
 * Holds one news list entry: its sid, status, title and update time, all as strings; status has a
 * setter but no getter.
 */
package com.sellalor.netobject;

/**
 * 新闻列表项
 */
public class ObjNewsInfo {
	private String sid;
	private String status;
	private String title;
	private String updatetime;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
