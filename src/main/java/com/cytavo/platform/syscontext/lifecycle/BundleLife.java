/*
 * PlatformContextListener finds implementations among Spring beans and calls destroy before
 * closing the context.
 */
package com.cytavo.platform.syscontext.lifecycle;

/**
 * 组件生命周期：平台启动时调用init，停止时调用destroy
 */
public interface BundleLife {

	void init();

	void destroy();
}
