/*
 * Builds queue task ids from the host address, the current time and a counter, and formats
 * timestamps for the task journal.
 */
package com.cytavo.platform.task.tool;

import com.cytavo.platform.utiltools.io.NetUtil;
import com.cytavo.platform.utiltools.util.DateUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommUtil {
	private static Logger log = LoggerFactory.getLogger(CommUtil.class);
	
	/**
	 * Shared by all threads; getAndIncrement gives each call a distinct value, starting at 1 and
	 * wrapping to negative after Integer.MAX_VALUE.
	 */
	private static AtomicInteger count = new AtomicInteger(1);
	private static int getAtomicCount(){
		return count.getAndIncrement();
	}
	/**
	 * 
	 * <pre>
	 * Description:
	 * 获取队列任务ID，由本机IP、当前时间毫秒数和自增计数组成
	 * Remarks:
	 * </pre>
	 * @return
	 */
	public static String getQueueTaskKey() {
		
		// Keys made in the same millisecond differ only by the counter, so the first and second
		// calls end in _1 and _2 after the same address and time.
		return NetUtil.resolveIpAddress("localhost") + "_" + System.currentTimeMillis() + "_" + getAtomicCount();
	}
	/**
	 * 
	 * <pre>
	 * Description:
	 * 获取当前时间的字符串
	 * Remarks:
	 * </pre>
	 * @return
	 */
	public static String getTimeStr() {
		return getTimeStr(null);
	}
	/**
	 * 
	 * <pre>
	 * Description:
	 * 获取指定时间的字符串
	 * Remarks:
	 * </pre>
	 * @param date
	 * @return
	 */
	public static String getTimeStr(Date date) {
		if (date == null) {
			date = new Date();
		}
		// The pattern keeps milliseconds, so rows written close together still get different time
		// strings.
		return DateUtil.date2String(date, "yyyy-MM-dd HH:mm:ss SSS");
	}
}
