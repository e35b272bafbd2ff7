/*
 * Holds the service base URL, taken from system property kmzyw.server when set, plus activity ids
 * and the GET/POST codes used as request httpType values.
 */
package com.sellalor.common;

public class KMConfig {
	// 服务地址，可用系统属性 kmzyw.server 指定
	public static final String ServerURL = System.getProperty("kmzyw.server", "http://www.server.example/app/services/");
	public final static String ID_ACT_INDEX = "id_act_index";
	public final static String ID_ACT_MORE = "id_act_more";
	public final static String ID_ACT_PRICE = "id_act_price";
	public final static String ID_ACT_SUPPUR = "id_act_suppur";
	public final static int GET = 0;
	public final static int POST = 1;	
}
