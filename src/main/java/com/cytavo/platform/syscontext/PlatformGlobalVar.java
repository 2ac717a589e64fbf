package com.cytavo.platform.syscontext;

import java.util.Properties;

import org.springframework.context.ApplicationContext;

/**
 * 平台全局变量，由平台启动时填充
 */
public class PlatformGlobalVar {

	/**
	 * platform.properties中的配置
	 */
	public static final Properties SYS_PROPERTIES = new Properties();

	/**
	 * 字典表中的配置，由嵌入平台的应用填充
	 */
	public static final Properties SYS_DB_PROPERTIES = new Properties();

	/**
	 * Spring容器，持有线程池"threadExecutor"和"threadExecutorLong"
	 */
	public static ApplicationContext APPLICATION_CONTEXT;
}
