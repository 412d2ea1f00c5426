// Stand-in for the Adwo ad SDK's error code.
package com.adwo.adsdk;

public class ErrorCode {
	private final int code;

	public ErrorCode(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	public String toString() {
		return String.valueOf(code);
	}
}
