package com.mirebex.alipay;

/**
 * 
 * @ClassName: PartnerConfig
 * @Description: 支付宝安全支付相关配置
 *
 */
public class PartnerConfig {

	/**
	 * 
	 * @Field ALIPAY_PLUGIN_NAME
	 *        支付宝安全支付服务apk的名称
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
