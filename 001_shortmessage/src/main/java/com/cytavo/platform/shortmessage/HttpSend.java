/*
 * Sends form posts to the SMS gateway and encodes message text for them. postSend writes the UTF-8
 * body, reads the whole reply, and turns any I/O failure into a null return.
 */
package com.cytavo.platform.shortmessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 短信网关的HTTP请求。走HttpURLConnection，所以JVM的http.proxyHost/http.proxyPort对其生效
 */
public class HttpSend {

	/**
	 * 短信内容转为十六进制：UTF-8的每个字节写成%XX
	 */
	public static String paraTo16(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			// b & 0xFF maps a negative byte to 0-255, so the first byte of 你 prints as %E4 and not
			// as a sign-extended value. Every byte is escaped, even ASCII, so "a" becomes %61.
			sb.append(String.format("%%%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * POST表单到网关，返回网关的应答；请求失败时返回null
	 */
	public static String postSend(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(params.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws IOException on an error status such as 500, so a refused
			// request also ends in null.
			try (InputStream is = conn.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
