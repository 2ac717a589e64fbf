/*
 * Sends SMS messages, checks the account balance and reads delivery reports by POSTing form
 * strings to the gateway URLs in ShortMessageGlobalVar. Every request is built from the current
 * STR_REG and STR_PWD values, and send requests also carry STR_SOURCE_ADD. The array and Date
 * overloads only reshape their input (a comma-joined phone string, a formatted time) and then hand
 * off to the String-based methods. A reply counts as success only if it begins with "result=0";
 * any other reply, or null, raises ShortMessageSendException.
 */
package com.cytavo.platform.shortmessage;

import com.cytavo.platform.shortmessage.domain.ShortMessageSendingReport;
import com.cytavo.platform.shortmessage.exception.ShortMessageSendException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShortMessageUtil {

	/**
	 * 发送短信
	 * 
	 * @param mobileNumber
	 *            电话号码
	 * @param content
	 *            内容
	 * @throws ShortMessageSendException
	 */
	public static void sendMessage(String mobileNumber, String content) throws ShortMessageSendException {
		// A null or empty number string returns without any request and without an error. Only one
		// trailing comma is removed.
		if (mobileNumber != null && mobileNumber.length() > 0) {
			if (mobileNumber.endsWith(",")) {
				mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
			}
			try {
				// The content goes through HttpSend.paraTo16 and is appended without URLEncoder,
				// while the phone list is URL-encoded.
				content = HttpSend.paraTo16(content);
				String strSmsParam = "reg=" + ShortMessageGlobalVar.STR_REG + "&pwd=" + ShortMessageGlobalVar.STR_PWD
						+ "&sourceadd=" + ShortMessageGlobalVar.STR_SOURCE_ADD + "&phone=" + URLEncoder.encode(mobileNumber, "UTF-8")
						+ "&content=" + content;
				String result = HttpSend.postSend(ShortMessageGlobalVar.STR_SMS_URL, strSmsParam);
				if (result == null || !result.startsWith("result=0")) {
					throw new ShortMessageSendException("短信发送失败，失败错误代码为：" + result);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param mobileNumber
	 *            手机号数组
	 * @param content
	 *            短信内容
	 * @throws ShortMessageSendException
	 */
	public static void sendMessage(String[] mobileNumber, String content) throws ShortMessageSendException {
		if (mobileNumber != null && mobileNumber.length > 0) {
			String mobileStr = "";
			// Joins the numbers with commas, e.g. {"a","b"} builds "a,b," and the substring then
			// trims it to "a,b".
			for (String str : mobileNumber) {
				mobileStr += str + ",";
			}
			mobileStr = mobileStr.substring(0, mobileStr.length() - 1);
			sendMessage(mobileStr, content);
		} else {
			return;
		}
	}

	/**
	 * 发送短信，参数time为定时发送时间
	 * 
	 * @param mobileNumber
	 *            电话号码
	 * @param content
	 *            内容
	 * @param time
	 *            发送时间
	 * @throws ShortMessageSendException
	 */
	public static void sendMessageOnTime(String mobileNumber, String content, String time)
			throws ShortMessageSendException {
		if (mobileNumber != null && mobileNumber.length() > 0) {
			if (mobileNumber.endsWith(",")) {
				mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
			}
			try {
				content = HttpSend.paraTo16(content);
				// Same request as sendMessage plus tim, the URL-encoded schedule time string,
				// which is passed on in whatever format the caller gives.
				String strSmsParam = "reg=" + ShortMessageGlobalVar.STR_REG + "&pwd=" + ShortMessageGlobalVar.STR_PWD
						+ "&sourceadd=" + ShortMessageGlobalVar.STR_SOURCE_ADD + "&phone=" + URLEncoder.encode(mobileNumber, "UTF-8")
						+ "&content=" + content + "&tim=" + URLEncoder.encode(time, "UTF-8");
				String result = HttpSend.postSend(ShortMessageGlobalVar.STR_SCH_SMS_URL, strSmsParam);
				if (result == null || !result.startsWith("result=0")) {
					throw new ShortMessageSendException("短信发送失败，失败错误代码为：" + result);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送短信，参数date为定时发送时间
	 * 
	 * @param mobileNumber
	 *            电话号码
	 * @param content
	 *            内容
	 * @param date
	 *            发送时间
	 * @throws ShortMessageSendException
	 */
	public static void sendMessageOnTime(String mobileNumber, String content, Date date)
			throws ShortMessageSendException {
		if (mobileNumber != null && mobileNumber.length() > 0) {
			if (mobileNumber.endsWith(",")) {
				mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
			}
			// Dates are formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone before
			// delegating to the String overload.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(date);
			sendMessageOnTime(mobileNumber, content, time);
		}
	}

	/**
	 * 发送短信，定时
	 * 
	 * @param mobileNumber
	 *            手机号数组
	 * @param content
	 *            短信内容
	 * @param time
	 *            发送时间
	 * @throws ShortMessageSendException
	 */
	public static void sendMessageOnTime(String[] mobileNumber, String content, String time)
			throws ShortMessageSendException {
		if (mobileNumber != null && mobileNumber.length > 0) {
			String mobileStr = "";
			// This joins the numbers the same way as the array sendMessage overload, then forwards
			// to the String-time variant.
			for (String str : mobileNumber) {
				mobileStr += str + ",";
			}
			mobileStr = mobileStr.substring(0, mobileStr.length() - 1);
			sendMessageOnTime(mobileStr, content, time);
		} else {
			return;
		}
	}

	/**
	 * 发送短信，定时
	 * 
	 * @param mobileNumber
	 *            手机号数组
	 * @param content
	 *            短信内容
	 * @param date
	 *            发送时间
	 * @throws ShortMessageSendException
	 */
	public static void sendMessageOnTime(String[] mobileNumber, String content, Date date)
			throws ShortMessageSendException {
		if (mobileNumber != null && mobileNumber.length > 0) {
			String mobileStr = "";
			for (String str : mobileNumber) {
				mobileStr += str + ",";
			}
			mobileStr = mobileStr.substring(0, mobileStr.length() - 1);
			// The time is built with the same yyyy-MM-dd HH:mm:ss pattern as the single-number
			// Date overload, so both paths send matching time strings.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(date);
			sendMessageOnTime(mobileStr, content, time);
		} else {
			return;
		}
	}

	/**
	 * 短信余额查询
	 * 
	 * @return 短信余额
	 * @throws ShortMessageSendException
	 */
	public static int getBalance() throws ShortMessageSendException {
		int balance = 0;
		String strSmsParam = "reg=" + ShortMessageGlobalVar.STR_REG + "&pwd=" + ShortMessageGlobalVar.STR_PWD;
		String result = HttpSend.postSend(ShortMessageGlobalVar.STR_BALANCE_URL, strSmsParam);
		if (result != null && result.startsWith("result=0")) {
			// Splitting on "=" puts the balance at index 2. For a reply like
			// "result=0&balance=500" the parts are "result", "0&balance" and "500". A non-numeric
			// third part makes parseInt throw NumberFormatException.
			String[] parts = result.split("=");
			balance = Integer.parseInt(parts[2]);
		} else {
			throw new ShortMessageSendException("短信余额查询失败，失败错误代码为：" + result);
		}
		return balance;
	}

	/**
	 * 短信发送报告查询
	 * 
	 * @throws ShortMessageSendException
	 * @return 返回获取短信发送报告的相关信息状态
	 * 
	 */
	public static ShortMessageSendingReport getShortMessageSendingReport() throws ShortMessageSendException {
		String strSmsParam = "reg=" + ShortMessageGlobalVar.STR_REG + "&pwd=" + ShortMessageGlobalVar.STR_PWD;
		String result = HttpSend.postSend(ShortMessageGlobalVar.STR_STATUS_URL, strSmsParam);
		if (result != null && result.startsWith("result=0")) {
			// The reply is split into &-separated key=value pairs. Fields are set only for the
			// five keys matched below, compared exactly (including the spelling "sucessnum"), and
			// any other keys are ignored.
			String[] pairs = result.split("&");
			ShortMessageSendingReport report = new ShortMessageSendingReport();
			for (String str : pairs) {
				String[] pair = str.split("=");
				if ("total".equals(pair[0])) {
					report.setTotal(Integer.parseInt(pair[1]));
				} else if ("waitnum".equals(pair[0])) {
					report.setWaitnum(Integer.parseInt(pair[1]));
				} else if ("sendingnum".equals(pair[0])) {
					report.setSendingnum(Integer.parseInt(pair[1]));
				} else if ("sucessnum".equals(pair[0])) {
					report.setSuccessnum(Integer.parseInt(pair[1]));
				} else if ("failnum".equals(pair[0])) {
					report.setFailnum(Integer.parseInt(pair[1]));
				}
			}
			return report;
		} else {
			throw new ShortMessageSendException("获取短信发送报告查询失败，失败错误代码为：" + result);
		}
	}

	/**
	 * Parses a fixed timestamp with the same pattern and schedules one message to a single number
	 * through the Date overload.
	 */
	public static void main(String[] args) throws ShortMessageSendException, ParseException {
		 String str = "2012-11-22 10:21:00"; 
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 
		 Date date =  sdf.parse(str); 
		ShortMessageUtil.sendMessageOnTime("13800000000", "蟹蟹你好，感恩节快乐！", date);
	}

}
