package com.cytavo.platform.syscontext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytavo.platform.shortmessage.ShortMessageGlobalVar;
import com.cytavo.platform.task.thread.ThreadExecutor;
import com.cytavo.platform.webfontfilter.WebFontFilter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Random;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the back end as Jetty does from web.xml, with the test's platform.properties, over a web
 * app folder of the test's own.
 */
public class PlatformStartTest {

	static Server server;
	static Path webRoot;

	@BeforeClass
	public static void start() throws Exception {
		PlatformGlobalVar.SYS_DB_PROPERTIES.setProperty(ShortMessageGlobalVar.PLATFORM_MOBILE_REG, "db-reg");
		PlatformGlobalVar.SYS_DB_PROPERTIES.setProperty(ShortMessageGlobalVar.PLATFORM_MOBILE_PWD, "db-pwd");
		webRoot = Files.createTempDirectory("webapp");
		// The web root starts empty; assertFontServed writes the font files into it after startup.
		WebAppContext app = new WebAppContext(webRoot.toString(), "/");
		app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		app.addFilter(WebFontFilter.class, "/otherfonts/*", EnumSet.of(DispatcherType.REQUEST))
				.setInitParameter("dirPath", "fonts2");
		// Port 0 picks a free port, which assertFontServed reads back from the first connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(app);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void startLoadsPropertiesPoolsAndSmsAccount() {
		assertEquals("1", PlatformGlobalVar.SYS_PROPERTIES.get("isUseTaskDb"));
		assertTrue(PlatformGlobalVar.APPLICATION_CONTEXT.getBean("threadExecutor") instanceof ThreadExecutor);
		assertTrue(PlatformGlobalVar.APPLICATION_CONTEXT.getBean("threadExecutorLong") instanceof ThreadExecutor);
		// platform.properties wins over the dictionary table; its blank password passes over
		assertEquals("prop-reg", ShortMessageGlobalVar.STR_REG);
		assertEquals("db-pwd", ShortMessageGlobalVar.STR_PWD);
		assertEquals("prop-source", ShortMessageGlobalVar.STR_SOURCE_ADD);
	}

	@Test
	public void fontFilterServesFilesFromDefaultAndSetFolder() throws Exception {
		assertFontServed("resources/fontlib", "/fontlib/a.ttf");
		assertFontServed("fonts2", "/otherfonts/b.ttf");
	}

	private void assertFontServed(String dir, String path) throws Exception {
		// Seed 1 gives the same 3000 bytes on every run. The file takes the part of the URL after
		// its last slash, so /fontlib/a.ttf is written as resources/fontlib/a.ttf.
		byte[] font = new byte[3000];
		new Random(1).nextBytes(font);
		Files.createDirectories(webRoot.resolve(dir));
		Files.write(webRoot.resolve(dir + path.substring(path.lastIndexOf('/'))), font);
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try (InputStream is = conn.getInputStream()) {
			// The .ttf name is expected to be served as font/ttf with the bytes unchanged.
			assertEquals("font/ttf", conn.getContentType());
			assertArrayEquals(font, is.readAllBytes());
		}
	}
}
