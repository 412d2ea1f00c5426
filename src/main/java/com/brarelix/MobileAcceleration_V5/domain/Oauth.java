/*
 * Holds OAuth 1.0 request parameters as public string fields; the constructor fixes the version,
 * HMAC-SHA1 signing and the callback, and stores the consumer key and secret while every other
 * parameter stays null.
 */
package com.brarelix.MobileAcceleration_V5.domain;

public class Oauth {
	
	public String oauth_consumer_key			= null;
	public String oauth_consumer_secret 		= null;
	public String oauth_nonce					= null;
	public String oauth_timestamp				= null;
	public String oauth_signature_method		= null;
	public String oauth_signature				= null;
	public String oauth_token					= null;
	public String oauth_token_secret			= null;
	public String oauth_version					= null;
	public String oauth_callback				= null;
	public String oauth_verifier				= null;
	
	/**
	 * Starts false and nothing in this class changes it.
	 */
	public boolean status						= false;
	
	public Oauth(String key, String secret)
	{
		// This is the four-letter text "null", not a null reference, so it is carried as an actual
		// parameter value.
		oauth_callback			= "null";
		oauth_version			= "1.0";
		oauth_signature_method	= "HMAC-SHA1";
		
		oauth_consumer_key		= key;
		oauth_consumer_secret	= secret;
	}
}
