/*
 * Fills the static PlatformGlobalVar fields that the rest of the platform reads. Properties are
 * loaded first, so beans the Spring context creates can already read them, then the context is
 * built, then each BundleLife runs init. The event argument is never read, which lets tests pass
 * null.
 */
package com.cytavo.platform.syscontext;

import com.cytavo.platform.syscontext.lifecycle.BundleLife;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 平台启动：读取platform.properties，创建Spring容器，再调用各组件的init；停止时反之
 */
public class PlatformContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		try (InputStream is = PlatformContextListener.class.getResourceAsStream("/platform.properties")) {
			// load adds to the shared static Properties without clearing it, so keys from an
			// earlier start in the same class loader stay unless overwritten.
			PlatformGlobalVar.SYS_PROPERTIES.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("platform.properties can't be read", e);
		}
		PlatformGlobalVar.APPLICATION_CONTEXT = new ClassPathXmlApplicationContext("applicationContext.xml");
		for (BundleLife bundle : PlatformGlobalVar.APPLICATION_CONTEXT.getBeansOfType(BundleLife.class).values()) {
			bundle.init();
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		for (BundleLife bundle : PlatformGlobalVar.APPLICATION_CONTEXT.getBeansOfType(BundleLife.class).values()) {
			bundle.destroy();
		}
		((ConfigurableApplicationContext) PlatformGlobalVar.APPLICATION_CONTEXT).close();
	}
}
