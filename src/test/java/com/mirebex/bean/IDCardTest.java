/*
 * Checks IDCard.validate on 18- and 15-character numbers. The 18-character form must carry a
 * matching check character and a real birth date; the 15-character form needs a real birth date. A
 * non-digit anywhere but the final check position is refused, and so is a length of 17.
 */
package com.mirebex.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardTest {

	@Test
	public void eighteenDigitsNeedChecksumAndRealBirthDate() {
		assertTrue(new IDCard("11010519491231002X").validate());
		assertTrue(new IDCard("440306200002291239").validate());
		assertFalse(new IDCard("110105194912310021").validate());	// wrong check character
		assertFalse(new IDCard("110105194902300020").validate());	// checksum fits, 30 February
		assertFalse(new IDCard("440306190002291232").validate());	// checksum fits, 1900 not a leap year
		assertFalse(new IDCard("1101051949123100AX").validate());
		assertFalse(new IDCard("11010519491231002").validate());
	}

	@Test
	public void fifteenDigitsNeedRealBirthDate() {
		assertTrue(new IDCard("110105491231002").validate());
		assertFalse(new IDCard("110105490230002").validate());
		assertFalse(new IDCard("11010549123100X").validate());
	}
}
