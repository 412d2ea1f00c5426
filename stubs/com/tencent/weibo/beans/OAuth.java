// Stand-in for the tencent weibo SDK's OAuth bean (com.tencent.weibo.beans.OAuth): holds the keys and tokens.
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_consumer_key;
	private String oauth_consumer_secret;
	private String oauth_callback;
	private String oauth_token;
	private String oauth_token_secret;

	public OAuth(String consumerKey, String consumerSecret, String callback) {
		oauth_consumer_key = consumerKey;
		oauth_consumer_secret = consumerSecret;
		oauth_callback = callback;
	}

	public void setOauth_consumer_key(String key) {
		oauth_consumer_key = key;
	}

	public void setOauth_consumer_secret(String secret) {
		oauth_consumer_secret = secret;
	}

	public void setOauth_token(String token) {
		oauth_token = token;
	}

	public void setOauth_token_secret(String secret) {
		oauth_token_secret = secret;
	}
}
