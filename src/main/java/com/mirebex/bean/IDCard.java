/*
 * Validates the identity number given at construction: both lengths need digits and a real birth
 * date, and 18-character ones also need a matching last character.
 */
package com.mirebex.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 居民身份证号码校验：18位（ISO 7064 MOD 11-2校验码）或15位旧号码，出生日期须为真实日期
 */
public class IDCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	private String number;

	public IDCard(String number) {
		this.number = number;
	}

	public boolean validate() {
		if (number == null)
			return false;
		if (number.length() == 15)
			return isDigits(number) && isDate("19" + number.substring(6, 12));
		if (number.length() != 18 || !isDigits(number.substring(0, 17)))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum modulo 11 picks the
		// expected last character: a sum of 145 gives 2 and so 'X'; a lowercase x does not match.
		return number.charAt(17) == CHECK_CODES[sum % 11] && isDate(number.substring(6, 14));
	}

	private static boolean isDigits(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9')
				return false;
		}
		return true;
	}

	/** yyyyMMdd是否为真实日期 */
	private static boolean isDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects month 13 or day 32 instead of rolling them over.
		format.setLenient(false);
		try {
			format.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
