/*
 * Resolves a host name, or a literal IP address, to its textual IP address, giving null when
 * resolution fails.
 */
package com.cytavo.platform.utiltools.io;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {

	/**
	 * 主机名解析出的IP地址，解析失败时返回null
	 */
	public static String resolveIpAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
