/*
 * Formats a Date by pattern, building a new SimpleDateFormat on each call so no formatter instance
 * is shared between threads.
 */
package com.cytavo.platform.utiltools.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按pattern格式化日期
	 */
	public static String date2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
