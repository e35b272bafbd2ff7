/*
 * Treats null, empty and whitespace-only text as empty.
 */
package com.sellalor.common;

public class UtilsString {

	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}

		return false;
	}
}
