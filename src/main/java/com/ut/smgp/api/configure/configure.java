/*
 * Holds protocol constants (version and error codes) beside socket and queue settings; the latter
 * are static but not final, so code can change them at runtime for every user.
 */
package com.ut.smgp.api.configure;

/**************  变量定义  ********************/
public class configure {
	/**
	 * 0x13 is the same value as intVersion, 19.
	 */
	public final static byte version=(byte)0x13;
	public final static int intVersion=19;
	public final static int ERROR_SEND_FAILED=0x61;
	public final static int ERROR_RECEIVE_FAILED=0x16;
	public final static int ERROR_LOGIN_FAILED=0x15;
	/**
	 * SMGP returns it when a socket cannot open.
	 */
	public final static int ERROR_CONNECT_FAILED=20;
	public final static int ERROR_MSG_LENGTH=0x06;
	public final static int MSG_MAX_LENGTH=0xfc;
	
	//socket相关参数
	public  static  int  SOCKET_SO_TIMEOUT=60000 ;
	public  static  int  SOCKET_RECEIVE_BUFFER=0x80000 ;
	public  static  int  SOCKET_RECEIVE_TIMEOUT=1000 ;
	
	//发送参数
	public final static int ACTIVE_TEST_RETRY=3;
	
	//队列参数
	public static int QUEUE_DELIVER_MAX=0;


}
