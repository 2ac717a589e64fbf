/*
 * Holds the endpoint URLs for the SMS gateway, the mutable credential and channel fields that
 * ShortMessageBundleLife fills at startup, and the property keys it looks up.
 */
package com.cytavo.platform.shortmessage;

/**
 * 短信相关的常量变量
 */
public class ShortMessageGlobalVar {
	
	public static final String STR_REG_URL ="http://www.stongnet.com/sdkhttp/reg.aspx";
	
	public static final String STR_BALANCE_URL ="http://www.stongnet.com/sdkhttp/getbalance.aspx";
	
	/**
	 * ShortMessageUtil.sendMessage posts immediate sends to this endpoint.
	 */
	public static final String STR_SMS_URL ="http://www.stongnet.com/sdkhttp/sendsms.aspx";
	
	/**
	 * Scheduled sends from sendMessageOnTime go here, with the extra tim parameter.
	 */
	public static final String STR_SCH_SMS_URL ="http://www.stongnet.com/sdkhttp/sendschsms.aspx";
	
	public static final String STR_STATUS_URL ="http://www.stongnet.com/sdkhttp/getmtreport.aspx";
	
	public static final String STR_UPPWD_URL ="http://www.stongnet.com/sdkhttp/uptpwd.aspx";
	
	/**
	 * 注册号
	 */
	public static String STR_REG = "YOUR_REG_CODE";
	
	/**
	 * 密码
	 */
	public static String STR_PWD = "YOUR_PASSWORD";
	
	/**
	 * 通道（非必填项）
	 */
	public static String STR_SOURCE_ADD = "";
	
	/**
	 * properties中的短信注册号
	 */
	public static final String PLATFORM_MOBILE_REG = "platform_mobile_reg";
	
	/**
	 * properties中的短信密码
	 */
	public static final String PLATFORM_MOBILE_PWD = "platform_mobile_pwd";
	
	/**
	 * properties中的通道
	 */
	public static final String PLATFORM_MOBILE_SOURCEADD = "platform_mobile_sourceadd";
	
}
