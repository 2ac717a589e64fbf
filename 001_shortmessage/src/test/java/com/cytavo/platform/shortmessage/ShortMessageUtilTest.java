/*
 * Tests ShortMessageUtil's sends, timed sends, balance reads and report reads against a JDK
 * HttpServer on loopback. The server records each request's path and body as posted and replies
 * with whatever answer holds. The JVM's http.proxyHost/http.proxyPort point at that server, so the
 * full gateway URLs reach it unchanged. answer and posted are static fields shared between the
 * server's handler thread and the tests. A null answer makes the server reply 500 with no body.
 */
package com.cytavo.platform.shortmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cytavo.platform.shortmessage.domain.ShortMessageSendingReport;
import com.cytavo.platform.shortmessage.exception.ShortMessageSendException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs ShortMessageUtil against a gateway answered on loopback, reached through the JVM's proxy
 * settings as a deployment would reach a stand-in.
 */
public class ShortMessageUtilTest {

	static HttpServer gateway;
	static String answer, posted;

	@BeforeClass
	public static void startGateway() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below for http.proxyPort.
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			posted = exchange.getRequestURI().getPath() + "?"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			// A length of 0 would mean a chunked body, so an empty reply is declared with -1. A
			// null answer gives status 500, which refusalOrNoAnswerThrows relies on.
			exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		// These are JVM-wide settings, so stopGateway clears them and later test classes in the
		// same JVM connect directly again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		// Set directly, so every expected form starts with reg=reg1&pwd=pwd1&sourceadd=77.
		ShortMessageGlobalVar.STR_REG = "reg1";
		ShortMessageGlobalVar.STR_PWD = "pwd1";
		ShortMessageGlobalVar.STR_SOURCE_ADD = "77";
	}

	@AfterClass
	public static void stopGateway() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		gateway.stop(0);
	}

	@Test
	public void sendsAndTimedSendsPostTheForm() throws Exception {
		answer = "result=0";
		String account = "reg=reg1&pwd=pwd1&sourceadd=77";
		// The trailing comma is expected to be dropped from the phone field. The content is
		// expected as %XX per UTF-8 byte, so 你好 gives six escapes.
		ShortMessageUtil.sendMessage("13800000000,", "你好");
		assertEquals("/sdkhttp/sendsms.aspx?" + account + "&phone=13800000000&content=%E4%BD%A0%E5%A5%BD", posted);
		ShortMessageUtil.sendMessage(new String[] { "13800000000", "13900000000" }, "a");
		// The array is expected to be joined with a comma, which the form encodes as %2C.
		assertEquals("/sdkhttp/sendsms.aspx?" + account + "&phone=13800000000%2C13900000000&content=%61", posted);
		ShortMessageUtil.sendMessageOnTime("13800000000,", "a", "2026-01-02 03:04:05");
		// The time is expected form-encoded: the space becomes + and each colon becomes %3A.
		String timed = "/sdkhttp/sendschsms.aspx?" + account + "&phone=13800000000&content=%61&tim=2026-01-02+03%3A04%3A05";
		assertEquals(timed, posted);
		// Clearing posted makes the next assert check the request of the Date overload, not the
		// one left by the string overload.
		posted = null;
		ShortMessageUtil.sendMessageOnTime(new String[] { "13800000000" }, "a",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05"));
		assertEquals(timed, posted);
	}

	@Test
	public void readsBalanceAndReport() throws Exception {
		answer = "result=0&balance=42";
		assertEquals(42, ShortMessageUtil.getBalance());
		// Balance and report queries are expected to post only reg and pwd.
		assertEquals("/sdkhttp/getbalance.aspx?reg=reg1&pwd=pwd1", posted);
		// The reply spells sucessnum, and the test expects that value to come back from
		// getSuccessnum.
		answer = "result=0&total=9&waitnum=1&sendingnum=2&sucessnum=5&failnum=1";
		ShortMessageSendingReport report = ShortMessageUtil.getShortMessageSendingReport();
		assertEquals("/sdkhttp/getmtreport.aspx?reg=reg1&pwd=pwd1", posted);
		assertEquals(9, report.getTotal());
		assertEquals(1, report.getWaitnum());
		assertEquals(2, report.getSendingnum());
		assertEquals(5, report.getSuccessnum());
		assertEquals(1, report.getFailnum());
	}

	@Test
	public void refusalOrNoAnswerThrows() {
		answer = "result=-1";
		try {
			ShortMessageUtil.sendMessage("13800000000", "a");
			fail("a non-zero result must throw");
		} catch (ShortMessageSendException expected) {
		}
		answer = null;
		try {
			ShortMessageUtil.getBalance();
			fail("no answer must throw");
		} catch (ShortMessageSendException expected) {
		}
		try {
			ShortMessageUtil.getShortMessageSendingReport();
			fail("no answer must throw");
		} catch (ShortMessageSendException expected) {
		}
	}
}
