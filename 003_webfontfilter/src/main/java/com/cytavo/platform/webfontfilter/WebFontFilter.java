package com.cytavo.platform.webfontfilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebFontFilter implements Filter {

	ServletContext ctx;
	//过滤器配置
	FilterConfig config;
	
	public void destroy() {
		
	}

	/**
	 * Never passes to the chain; every mapped request is answered from a font file, always typed
	 * font/ttf, or with 404 when there is no such file.
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		//类型转换
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		//取到请求的uri
		String uri = req.getRequestURI();
		//截取uri后半部分
		String fontName = uri.substring(uri.lastIndexOf("/"));
		
		//取到字体库的路径
		String dirPath = config.getInitParameter("dirPath");
		
		// A missing or empty dirPath falls back to the default.
		if (null == dirPath || dirPath.length() == 0) {
			dirPath = "resources/fontlib";
		}
		
		//路径拼接，真实路径(文件路径)
		String fileName = ctx.getRealPath(dirPath + fontName);
		if (null == fileName || !new File(fileName).isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		//设置内容形式
		response.setContentType("font/ttf");
		//获取响应流
		OutputStream os = resp.getOutputStream();
		
		//开启文件读取流
		InputStream is = new FileInputStream(fileName);
		
		byte[] buffer = new byte[1024];
		
		int len;
		try {
			// Write only len bytes; the last read may fill less than the 1024-byte buffer.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			
			os.flush();
		} finally {
			is.close();
		}
		os.close();
		
	}

	public void init(FilterConfig fConfig) throws ServletException {
		
		ctx = fConfig.getServletContext();
		config = fConfig;
	}

}
