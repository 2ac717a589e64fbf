/*
 * Null, "" and whitespace-only strings such as " \t" give false.
 */
package com.cytavo.platform.utiltools.util;

public class StringUtil {

	/**
	 * 字符串不为null且不全是空白
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
