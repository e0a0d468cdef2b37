/*
 * User-facing error messages grouped by network failure, bad or empty remote data, local parse
 * failure and unknown cause.
 */
package com.mirebex.bean;

/**
 * 异常与代码定义类<br/>
 * 定义异常分类
 * 
 *
 */
public final class ErroCode {


	public static final String  NET_CONNECT_ERRO= "网络连接失败，请检查网络后重试" ; //网络异常
	public static final String  NET_RETURNORDATADECODE_ERRO= "解析数据出错或远程返回数据错误，请联系我们" ; //远程数据异常
	public static final String  NET_RETURN_ERRO= "远程返回数据错误，请联系我们" ; //远程数据异常
	public static final String  NET_RETURN_EMPTY= "远程返回数据为空，请联系我们" ; //远程数据为空
	
	
	public static final String  DATA_DECODE_ERRO= "解析数据出错，请联系我们" ; //数据解析异常
	
	public static final String  ERRO_NOREASON= "未知错误" ; //未知错误
 

}
