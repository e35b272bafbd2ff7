/*
 * Holds a single price and its date, both as strings, for one point of a material's latest or
 * historical prices.
 */
package com.sellalor.netobject;

/**
 * 单个药材的价格信息(最新/历史价格)
 */
public class ObjPriceOnlyInfo {
	private String price;
	private String priceDate;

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
}
