// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk;

public class AdError {
	public static enum ErrorCode {
		NETWORK_ERROR(1);

		private final int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final ErrorCode errorCode;

	private final String errorMessage;

	public AdError(ErrorCode errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
