/*
 * Checks the form of CommUtil's queue key: a dotted IPv4 address, a 13-digit millisecond time and
 * a counter, joined by underscores and different on each call. Also checks its time string, whose
 * milliseconds follow a space rather than a dot, e.g. 05:06:07.089 gives "05:06:07 089".
 */
package com.cytavo.platform.task.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class CommUtilTest {

	@Test
	public void queueKeyIsIpMillisCountAndUnique() {
		String first = CommUtil.getQueueTaskKey();
		String second = CommUtil.getQueueTaskKey();
		assertTrue(first, first.matches("\\d+\\.\\d+\\.\\d+\\.\\d+_\\d{13}_\\d+"));
		assertNotEquals(first, second);
	}

	@Test
	public void timeStrHasMilliseconds() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		assertEquals("2026-03-04 05:06:07 089", CommUtil.getTimeStr(sdf.parse("2026-03-04 05:06:07.089")));
		assertTrue(CommUtil.getTimeStr().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\d{3}"));
	}
}
