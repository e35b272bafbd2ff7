package com.sellalor.common;

public class KMConfig {
	public static final String ServerURL = "http://www.server.example/app/services/";
	public final static String ID_ACT_INDEX = "id_act_index";
	public final static String ID_ACT_MORE = "id_act_more";
	public final static String ID_ACT_PRICE = "id_act_price";
	public final static String ID_ACT_SUPPUR = "id_act_suppur";
	/**
	 * Values for a request's httpType. The vote and visit requests use POST.
	 */
	public final static int GET = 0;
	public final static int POST = 1;	
}
