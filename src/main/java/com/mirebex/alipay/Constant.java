/*
 * Holds a single public constant: the server address string for this payment package.
 */
package com.mirebex.alipay;

public class Constant {
	
	//服务器url
	public static final String server_url="https://msp.alipay.com/x.htm";
}
