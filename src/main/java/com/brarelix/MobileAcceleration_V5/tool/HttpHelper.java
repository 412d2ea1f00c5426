package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	private static String tag = HttpHelper.class.getName();
	
	//Http Request
	public static HttpResponse processHttpRequest(HttpRequestBase httpRequestBase) {
		// 定义一个客户端的连接
		HttpClient client = null;
		HttpResponse response = null;

		try {
			if (httpRequestBase != null) {
				// 建立一个Http连接
				client = new DefaultHttpClient();
				// 设定超时
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						5000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

				// 设置http协议头
				httpRequestBase.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				httpRequestBase.addHeader("Charset", "UTF-8");
				httpRequestBase.addHeader("Connection", "Keep-Alive");

				// 发起http请求
				response = client.execute(httpRequestBase);
			}
		} catch (Exception ex) {
			// 连接异常，网络不通等错误，则把response对象置空
			Log.e(tag, "获取HttpResponse异常");
			response = null;
		}
		return response;
	}
	
	//服务器获取数据
	public static InputStream getDataFromServer(String url) {
		InputStream ins = null;
		if (url != null && !url.equals("")) {
			HttpGet get = new HttpGet(url);
			HttpResponse response = processHttpRequest(get);
			if (response != null) {
				HttpEntity entity = response.getEntity();
				try {
					// 获取返回的文件流
					ins = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(tag, "获取InputStream异常");
				} finally {
					if (ins == null) {
						get.abort();
					}
				}
			}
		}
		return ins;
	}
	
	public static byte[] parserHttpResponseToByte(String resname) {
		byte[] resultdata = null;

		HttpGet get = new HttpGet(resname);
		HttpResponse fileResponse = processHttpRequest(get);
		if (fileResponse != null) {
			// 从http请求中获取返回的文件流对象
			HttpEntity fileEntity = fileResponse.getEntity();
			if (fileEntity != null) {
				try {
					resultdata = EntityUtils.toByteArray(fileEntity);
				} catch (Exception exx) {
					// 如果出现异常，则把resultdata置空
					resultdata = null;
				}
			}
		}
		return resultdata;
	}
	
	public static String parserHttpResponseToString(String resname) {
		String resultdata = null;

		HttpGet get = new HttpGet(resname);
		HttpResponse fileResponse = processHttpRequest(get);
		if (fileResponse != null) {
			// 从http请求中获取返回的文件流对象
			HttpEntity fileEntity = fileResponse.getEntity();
			if (fileEntity != null) {
				byte[] tdata = null;
				try {
					tdata = EntityUtils.toByteArray(fileEntity);
				} catch (Exception exx) {
					return resultdata;
				}
				resultdata = new String(tdata);
			}
		}
		return resultdata;
	}

	public static String getFileNameFromUrl(String url) {
		String filename = null;
		if (url != null && !url.equals("")) {
			if (url.startsWith("http://")) {
				filename = url.substring(url.lastIndexOf("/") + 1, url.length());
			}
		}
		return filename;
	}
	
	public static final boolean isNetworkAvailable(Context context) {
		boolean isOK = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return isOK;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			isOK = info != null && info.isConnected() && info.isAvailable();
		}
		return isOK;
	}
	
	private static String CHECK_URL = "https://api.sms-check.example/android/v1/androidsms/check_sms/?n=";
	
	public static String getFlowCheckResult(String key){
		EncrypDES encryptorDES = EncrypDES.getInstance();
		try {
			key=encryptorDES.Encrytor(key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			key="";
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			key="";
		} catch (BadPaddingException e) {
			e.printStackTrace();
			key="";
		}
		key=key.replace("\n", "");
		// Base64 中的 + / = 作为查询参数需编码
		key=BaseString.encode(key);
		if(TextUtils.isEmpty(key)){
			return "";
		}else{
			// 设置 flowcheck.url 时发往该地址（本机的查询服务）
			String result=parserHttpResponseToString(System.getProperty("flowcheck.url", CHECK_URL)+key);
			if(TextUtils.isEmpty(result)){
				return "";
			}else{
				return result;
			}
		}
	}
}
