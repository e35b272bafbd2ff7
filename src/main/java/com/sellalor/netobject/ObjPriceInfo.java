/*
 * Holds one row of the medicinal-material price list: category id, drug name, origin, price, price
 * date, standard and site. Every field, the price included, is kept as the string received, so
 * callers that need numbers parse it themselves.
 */
package com.sellalor.netobject;

/**
 * 药材价格列表项
 */
public class ObjPriceInfo {
	private String drugcategoryId;
	private String drugName;
	private String origin;
	private String price;
	private String priceDate;
	private String standard;
	private String site;

	public String getDrugcategoryId() {
		return drugcategoryId;
	}

	public void setDrugcategoryId(String drugcategoryId) {
		this.drugcategoryId = drugcategoryId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(String priceDate) {
		this.priceDate = priceDate;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
