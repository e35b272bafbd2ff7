/*
 * Holds one supply or purchase offer: title, start date, offer details, contact name and mobile
 * number, all plain strings behind getters and setters with no checks.
 */
package com.sellalor.netobject;

/**
 * 供应/求购信息
 */
public class ObjPursupInfo {
	private String title;
	private String startDate;
	private String offerSpecific;
	private String contact;
	private String mobilePhone;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getOfferSpecific() {
		return offerSpecific;
	}

	public void setOfferSpecific(String offerSpecific) {
		this.offerSpecific = offerSpecific;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
