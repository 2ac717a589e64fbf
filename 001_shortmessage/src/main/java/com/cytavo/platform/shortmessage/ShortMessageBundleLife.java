/*
 * Copies the SMS registration code, password and channel from the platform's global property maps
 * into the static fields of ShortMessageGlobalVar when the bundle is initialised. Values are read
 * first from SYS_DB_PROPERTIES and then from SYS_PROPERTIES. The second pass overwrites the first,
 * so SYS_PROPERTIES wins wherever both hold a value. init has to run before ShortMessageUtil sends
 * anything, or the requests carry the built-in default values.
 */
package com.cytavo.platform.shortmessage;

import com.cytavo.platform.syscontext.PlatformGlobalVar;
import com.cytavo.platform.syscontext.lifecycle.BundleLife;
import com.cytavo.platform.utiltools.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信组件生命周期：加载时从字典表和properties中读取短信配置，properties中的配置优先
 */
public class ShortMessageBundleLife implements BundleLife {

	private static Logger logger = LoggerFactory.getLogger(ShortMessageBundleLife.class);

	public void destroy() {
		logger.debug("销毁短信组件，暂无额外操作......");

	}

	public void init() {
		logger.debug("开始加载短信组件......读取properties或者字典表中的相关配置");
		// A key that is missing or blank is skipped, so the field keeps the value it already had,
		// which is its initial default at this point.
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_DB_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_REG))) {
			ShortMessageGlobalVar.STR_REG = (String) PlatformGlobalVar.SYS_DB_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_REG);
		}
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_DB_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_PWD))) {
			ShortMessageGlobalVar.STR_PWD = (String) PlatformGlobalVar.SYS_DB_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_PWD);
		}
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_DB_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_SOURCEADD))) {
			ShortMessageGlobalVar.STR_SOURCE_ADD = (String) PlatformGlobalVar.SYS_DB_PROPERTIES
					.get(ShortMessageGlobalVar.PLATFORM_MOBILE_SOURCEADD);
		}
		// This second pass runs after the SYS_DB_PROPERTIES reads on purpose. A non-blank value
		// here replaces whatever the first pass set, and a blank one leaves it unchanged.
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_REG))) {
			ShortMessageGlobalVar.STR_REG = (String) PlatformGlobalVar.SYS_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_REG);
		}
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_PWD))) {
			ShortMessageGlobalVar.STR_PWD = (String) PlatformGlobalVar.SYS_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_PWD);
		}
		if (StringUtil.isNotBlank((String) PlatformGlobalVar.SYS_PROPERTIES.get(ShortMessageGlobalVar.PLATFORM_MOBILE_SOURCEADD))) {
			ShortMessageGlobalVar.STR_SOURCE_ADD = (String) PlatformGlobalVar.SYS_PROPERTIES
					.get(ShortMessageGlobalVar.PLATFORM_MOBILE_SOURCEADD);
		}
		logger.debug("开始加载短信组件结束......");
	}

}
