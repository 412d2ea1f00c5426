package com.brarelix.MobileAcceleration_V5.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/*
 * OAuth 1.0 签名基础串：请求方法&URL&按名称排序的参数，各部分均按 RFC 3986 编码
 */
public class BaseString {
	private String mHttpMethod;
	private String mUrl;
	private TreeMap<String, String> mParams = new TreeMap<String, String>();

	public void setHttpMethod(String method) {
		mHttpMethod = method;
	}

	public void setURL(String url) {
		mUrl = url;
	}

	public void addParams(String name, String value) {
		mParams.put(name, value);
	}

	public String getBaseString() {
		StringBuffer params = new StringBuffer();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (params.length() > 0) {
				params.append("&");
			}
			params.append(encode(e.getKey())).append("=").append(encode(e.getValue()));
		}
		return mHttpMethod.toUpperCase() + "&" + encode(mUrl) + "&" + encode(params.toString());
	}

	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
