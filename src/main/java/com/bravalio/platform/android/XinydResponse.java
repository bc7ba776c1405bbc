/*
 * Holds a request result as one int errorCode plus a message and an extras string, and decodes
 * that int. The low 16 bits are the status, where 0 means success, and getMid returns the high 16
 * bits. The nested classes only define further code constants; nothing in this class reads them.
 */
package com.bravalio.platform.android;

public class XinydResponse {
	public static final int SUCCESS = 0x0000;
	public static final int NETWORK_ERROR = 0x1000;
	public static final int USER_NOT_EXISTS = 0x2000;
	private int errorCode = 0x0;
	private String errorMsg = "";
	private String extras = "";

	public XinydResponse( int errorCode, String errorMsg, String extras ) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.extras = extras;
	}

	public boolean isSuccess() {
		// Only the low 16 bits count: 0xFF050000 is a success with getMid() 0xFF05, while
		// 0xFF051000 is not.
		return ( errorCode & 0xFFFF ) == SUCCESS;
	}

	public int getMid() {
		// The unsigned shift makes a negative code such as 0xFF050000 give 0xFF05 rather than a
		// sign-extended value.
		return errorCode >>> 16;
	}

	public String getMsg() {
		return errorMsg;
	}

	public boolean isNetWorkError() {
		// Only bit 0x1000 is tested, so any code with that bit set counts. For example, 0x3000
		// (USER_NOT_EXISTS plus that bit) is a network error, while 0x2000 is not.
		return NETWORK_ERROR == ( errorCode & NETWORK_ERROR );
	}

	public String getErrorCodeHex() {
		// toHexString prints negative ints as unsigned, so 0xFF050000 becomes "ff050000"; it
		// writes no leading zeros, so 0x0 prints "0".
		return Integer.toHexString( errorCode );
	}

	public int getShortErrorCode() {
		return errorCode & 0xFFFF;
	}

	public String getExtras() {return  extras;}

	public int getErrorCodeOld() {
		// Only the lowest 4 bits are kept: 0x1005 gives 5.
		return errorCode & 0xF;
	}
	
	public class FacebookErrorCode {
		public static final int FACEBOOK_ERROR = 0x0100;
		public static final int LOGIN_ERROR = 0x0110;
		public static final int LOGOUT_ERROR = 0x0120;
		public static final int FB_BIND_ERROR = 0x0130;
		public static final int FB_IS_BIND_ERROR = 0x0140;
		public static final int FB_PERMISSION_ERROR = 0x0180;
		public static final int FB_PUBLISH_ERROR = 0x0170;
		public static final int FB_UNBIND_FRIEND = 0x0160;
		public static final int FB_INVITE_ERROR = 0x0150;
		public static final int FB_LIKE_ERROR = 0x0190;
		public static final int ERROR_OTHER = 0x000F;
		public static final int ERROR_CANCEL = 0x000A;
		public static final int ERROR_SERVER = 0x000B;
		public static final int ERROR_PERM_NOT_ACCP = 0x000C;
		public static final int ERROR_FAIL = 0x000D;
		public static final int ERROR_EXCEPTION = 0x000E;
	}

	public class WXErrorCode {
		public static final int WX_ERROR = 0x0400;
		public static final int LOGIN_ERROR = 0x0401;
		public static final int LOGIN_CANCEL = 0x0402;
		public static final int ERROR_EXCEPTION = 0x0403;
		public static final int ERROR_SERVER = 0x0404;
		public static final int LOGIN_DENY = 0x0405;
		public static final int LOGIN_NOT_INSTALL = 0x0406;
	}

	public class WBErrorCode {
		public static final int WB_ERROR = 0x0300;
		public static final int LOGIN_ERROR = 0x0301;
		public static final int LOGIN_CANCEL = 0x0302;
		public static final int ERROR_EXCEPTION = 0x0303;
		public static final int ERROR_SERVER = 0x0304;
		public static final int SIGN_ERROR = 0x0305;
	}
}
