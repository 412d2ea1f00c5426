package com.brarelix.MobileAcceleration_V5.tool;

import android.util.Base64;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/* 
 * DES 对称加解密工具，结果以 Base64 字符串表示
 */

public class EncrypDES {
	private KeyGenerator keygen;
	private SecretKey deskey;
	private Cipher cipher;

	private String cipherStr;

	/**
	 * One shared instance holds one Cipher that each call re-initialises, so calls must not
	 * overlap across threads. getInstance returns null if the constructor throws, and tries again
	 * on the next call.
	 */
	private static EncrypDES instance = null;
	
	public static EncrypDES getInstance() {
		if (instance == null) {
			try {
				instance = new EncrypDES();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	public EncrypDES() throws Exception{
		
		// 获取DES密钥的工厂
		String sKey = "YOUR_DES_KEY_HERE";
		// DESKeySpec uses the first 8 bytes of the key. Fewer than 8 bytes throws
		// InvalidKeyException.
		DESKeySpec desKeySpec = new DESKeySpec(sKey.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		deskey = keyFactory.generateSecret(desKeySpec);

		// "DES" alone leaves mode and padding to the provider's default, so both ends must use the
		// same provider.
		cipher = Cipher.getInstance("DES"); // 生成Cipher 对象，指定其支持的DES 算法
	}

	/*
	 * 加密
	 */
	public String Encrytor(String str) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// 根据密匙，对Cipher 对象进行初始化，ENCRYPT_MODE 表示加密模式
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		// getBytes() here and new String() in Decryptor both use the platform charset. Text
		// round-trips only between platforms that share it.
		byte[] src = str.getBytes();
		// 加密，结果保存进cipherByte
		byte[] cipherByte = cipher.doFinal(src);

		System.out.println("Encrytor2------->" + new String(cipherByte));
		// 转化为字符串
		cipherStr = Base64.encodeToString(cipherByte,Base64.DEFAULT);

		System.out.println("cipherStr------->" + cipherStr);

		return cipherStr;
	}

	/*
	 * 解密
	 */
	public String Decryptor(String str) throws InvalidKeyException,IllegalBlockSizeException, BadPaddingException {
		// 根据密匙，对Cipher 对象进行初始化，DECRYPT_MODE 表示解密模式
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// Base64.DEFAULT output contains line breaks, which decode accepts. Malformed Base64
		// throws IllegalArgumentException; a wrong key or altered data usually throws
		// BadPaddingException.
		byte[] buff = Base64.decode(str,Base64.DEFAULT);
		byte[] cipherByte = cipher.doFinal(buff);
		cipherStr = new String(cipherByte);
		return cipherStr;
	}

}
