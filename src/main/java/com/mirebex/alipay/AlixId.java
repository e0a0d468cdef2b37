/*
 * Declares five integer codes numbered 0 through 4, named for base, pay, install-check,
 * download-failed and install-without-download.
 */
package com.mirebex.alipay;

public final class AlixId {
	
	public final static int BASE_ID = 0;
	public final static int RQF_PAY = 1;
	public final static int RQF_INSTALL_CHECK = 2;
	public final static int RQF_DOWNLOAD_FAILED = 3;
	public final static int RQF_INSTALL_WITHOUT_DOWNLOAD = 4;
}
