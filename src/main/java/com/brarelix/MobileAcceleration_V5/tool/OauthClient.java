package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;

import com.brarelix.MobileAcceleration_V5.domain.Oauth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OauthClient {

	public static Oauth requestToken(Oauth oauth, Context context) {
		oauth.status = false;

		oauth.oauth_nonce = QQWeiBoUtils.getRandomString(32);
		oauth.oauth_timestamp = String.valueOf(System.currentTimeMillis()/1000);

		BaseString bs = new BaseString();
		bs.setHttpMethod("GET");
		bs.setURL("http://open.t.qq.com/cgi-bin/request_token");
		bs.addParams("oauth_consumer_key", oauth.oauth_consumer_key);
		bs.addParams("oauth_signature_method", oauth.oauth_signature_method);
		bs.addParams("oauth_callback", oauth.oauth_callback);
		bs.addParams("oauth_version", oauth.oauth_version);
		bs.addParams("oauth_timestamp", oauth.oauth_timestamp);
		bs.addParams("oauth_nonce", oauth.oauth_nonce);
		oauth.oauth_signature = QQWeiBoUtils.getSignature(bs.getBaseString(), oauth.oauth_consumer_secret + "&");
		
		
		String params = null;
		try {
			params = "oauth_consumer_key="
					+ URLEncoder.encode(oauth.oauth_consumer_key, "UTF-8")
					+ "&oauth_signature_method="
					+ URLEncoder.encode(oauth.oauth_signature_method, "UTF-8")
					+ "&oauth_timestamp="
					+ URLEncoder.encode(oauth.oauth_timestamp, "UTF-8")
					+ "&oauth_nonce=" + URLEncoder.encode(oauth.oauth_nonce, "UTF-8")
					+ "&oauth_version=" + URLEncoder.encode(oauth.oauth_version, "UTF-8")
					+ "&oauth_signature=" + URLEncoder.encode(oauth.oauth_signature, "UTF-8")
					+ "&oauth_callback=" + URLEncoder.encode(oauth.oauth_callback, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			URL postUrl = new URL("http://open.t.qq.com/cgi-bin/request_token?"
					+ params);
			HttpURLConnection con = (HttpURLConnection) postUrl.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(30000);	// 连接超时为30秒
			con.setReadTimeout(20000);		// 读取超时为20秒
			con.setDoInput(true);
			int code = con.getResponseCode();
			if (code == 200) {
				// 返回数据格式：oauth_token=...&oauth_token_secret=...&oauth_callback_confirmed=true
				
				InputStream is = con.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuffer buf = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					buf.append(line).append("\n");
				}
				String result = buf.toString();
				
				if(result.contains("oauth_callback_confirmed=true")){
					int i = 0, len = result.length();
					while(result.charAt(i) != '&' && i < len){
						i++;
					}
					oauth.oauth_token = result.substring(12, i);
					int j = i + 1, x = 19 + i;
					
					while(result.charAt(j) != '&' && j < len){
						j++;
					}
					oauth.oauth_token_secret = result.substring(x + 1, j);
					oauth.status = true;
				}
				br.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oauth;
	}
	
	public static Oauth accessToken(Oauth oauth, Context context){
		oauth.status = false;
		
		oauth.oauth_nonce = QQWeiBoUtils.getRandomString(32);
		oauth.oauth_timestamp = String.valueOf(System.currentTimeMillis()/1000);
		
		BaseString bs = new BaseString();
		bs.setHttpMethod("GET");
		bs.setURL("http://open.t.qq.com/cgi-bin/access_token");
		bs.addParams("oauth_consumer_key", oauth.oauth_consumer_key);
		bs.addParams("oauth_nonce", oauth.oauth_nonce);
		bs.addParams("oauth_signature_method", oauth.oauth_signature_method);
		bs.addParams("oauth_timestamp", oauth.oauth_timestamp);
		bs.addParams("oauth_token", oauth.oauth_token);
		bs.addParams("oauth_verifier", oauth.oauth_verifier);
		bs.addParams("oauth_version", oauth.oauth_version);
		oauth.oauth_signature = QQWeiBoUtils.getSignature(bs.getBaseString(), oauth.oauth_consumer_secret + "&" + oauth.oauth_token_secret);
		
		String params = "";
		try {
			params = "oauth_consumer_key=" + URLEncoder.encode(oauth.oauth_consumer_key, "UTF-8") 
					+ "&oauth_token=" + URLEncoder.encode(oauth.oauth_token, "UTF-8")
					+ "&oauth_signature_method=" + URLEncoder.encode(oauth.oauth_signature_method, "UTF-8")
					+ "&oauth_timestamp=" + URLEncoder.encode(oauth.oauth_timestamp, "UTF-8")
					+ "&oauth_nonce=" + URLEncoder.encode(oauth.oauth_nonce, "UTF-8")
					+ "&oauth_version=" + URLEncoder.encode(oauth.oauth_version, "UTF-8")
					+ "&oauth_signature=" + URLEncoder.encode(oauth.oauth_signature, "UTF-8")
					+ "&oauth_verifier=" + URLEncoder.encode(oauth.oauth_verifier, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			URL getUrl = new URL("http://open.t.qq.com/cgi-bin/access_token?" + params);
			HttpURLConnection con = (HttpURLConnection) getUrl.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(30000);	// 连接超时为30秒
			con.setReadTimeout(20000);		// 读取超时为20秒
			con.setDoInput(true);			
			int code = con.getResponseCode();
			if (code == 200) {
				// 返回数据格式：oauth_token=...&oauth_token_secret=...&name=...
				
				InputStream is = con.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuffer buf = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					buf.append(line).append("\n");
				}
				String result = buf.toString();
				
				if(result.contains("oauth_token") && result.contains("name")){
					int i = 0, len = result.length();
					while(result.charAt(i) != '&' && i < len){
						i++;
					}
					oauth.oauth_token = result.substring(12, i);
					int j = i + 1, x = 19 + i;
					
					while(result.charAt(j) != '&' && j < len){
						j++;
					}
					oauth.oauth_token_secret = result.substring(x + 1, j);
					oauth.status = true;
				}
				br.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oauth;
	}

}
