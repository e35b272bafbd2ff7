package com.sellalor.common;

import org.json.JSONException;
import org.json.JSONObject;

public final class DealJson {
	/**
	 * Returns "" when the key text appears nowhere in the input. contains is a plain substring
	 * test, so a key found only inside a value still reaches getString, which fails and leaves
	 * null; text that does not parse also gives null.
	 */
	public static String getJsonValue(String key, String jsonString) {
		String returnString = "";
		if (jsonString.contains(key)) {
			JSONObject jsonObject = getJSONObject(jsonString);
			returnString = null;
			if (jsonObject != null) {
				try {
					returnString = jsonObject.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return returnString;
	}

	/**
	 * Returns null for null, blank or unparsable text.
	 */
	public static JSONObject getJSONObject(String jsonString) {
		JSONObject jsonObject = null;
		if (jsonString != null && jsonString.trim().length() != 0) {
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

}
