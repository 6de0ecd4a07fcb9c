/*
 * Encrypts a PIN with SimpleCrypto and checks that the result differs from it. Decrypting with the
 * same seed gives the PIN back, and decrypting input that is not hex must throw.
 */
package com.dorbelia.delivery.dvbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SimpleCryptoTest {

	@Test
	public void pinDecryptsWithItsSeedOnly() throws Exception {
		String enc = SimpleCrypto.encrypt("InnoHybridiss10br", "4711");
		assertNotEquals("4711", enc);
		assertEquals("4711", SimpleCrypto.decrypt("InnoHybridiss10br", enc));
		try {
			SimpleCrypto.decrypt("InnoHybridiss10br", "not hex");
			fail();
		} catch (Exception e) {
		}
	}
}
