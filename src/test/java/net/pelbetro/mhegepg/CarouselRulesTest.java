/*
 * Checks two carousel rules on their own. JDemuxWrapper takes a carousel id and DSM-CC PID from a
 * PMT only when the carousel identifier descriptor is intact. DsmccCarouselManager counts a module
 * as whole only once every block has arrived, in any order and despite repeats.
 */
package net.pelbetro.mhegepg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarouselRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static boolean found(JDemuxWrapper w, byte[] pmt) {
		w.onStartService(0, 0, 0, 0, 0, 0, 0, 0, pmt);
		return w.hasDsmcc();
	}

	@Test
	public void pmtGivesTheCarouselOnlyFromAWholeCarouselIdentifierDescriptor() {
		JDemuxWrapper w = new JDemuxWrapper(RuntimeEnvironment.getApplication());
		byte[] good = TsBuilder.pmt(1, 0x300, 9);
		assertTrue(found(w, good));
		assertEquals(9, (int) w.getDsmcc().first);
		assertEquals(0x300, (int) w.getDsmcc().second);
		w.onStopService(0);
		assertFalse(w.hasDsmcc());

		assertFalse(found(w, TsBuilder.pmt(1, 0x300, 0)));
		assertFalse(found(w, new byte[] { 2, 0, 5, 0, 1 }));
		byte[] otherTag = good.clone();
		// Counting from the end come four CRC bytes, FormatID, four carousel-id bytes and the
		// descriptor length, so length - 11 is the tag, changed here from 0x13 to 0x14.
		otherTag[good.length - 11] = 0x14;
		assertFalse(found(w, otherTag));
		byte[] longEsInfo = good.clone();
		// This is the low byte of ES_info_length: 0x7F makes it 127, far past the section's end.
		longEsInfo[good.length - 12] = 0x7F;
		assertFalse(found(w, longEsInfo));
		byte[] negativeId = good.clone();
		negativeId[good.length - 9] = (byte) 0x80;
		assertFalse(found(w, negativeId));
	}

	@Test
	public void moduleIsWholeOnceEachBlockCameInAnyOrderAndTwice() throws Exception {
		DsmccSystem.CACHE_DIRECTORY = tmp.getRoot().getAbsolutePath();
		DsmccCarouselManager m = DsmccCarouselManager.getInstance();
		m.createCarousel(9, 0x300);
		m.clear(9);
		m.reportDDI(9, 1, 10, 3, -1, 0);
		byte[] a = "abcdef".getBytes(), b = "ghij".getBytes();
		// Returns what the 10-byte module still lacks: block 1 brings 4, leaving 6, and its repeat
		// changes nothing.
		assertEquals(6, m.collectDDB(9, b, 0, 4, 1, 3, 1));
		assertEquals(6, m.collectDDB(9, b, 0, 4, 1, 3, 1));
		assertNull(m.getModule(9, 1));
		// Block 0 brings the other 6, so nothing is missing and the module reads abcdef then ghij.
		assertEquals(0, m.collectDDB(9, a, 0, 6, 1, 3, 0));
		assertArrayEquals("abcdefghij".getBytes(), m.getModule(9, 1));
		assertTrue(m.isComplete(9));
		assertEquals(3, m.getModuleInfo(9, 1).version);
		try {
			m.collectDDB(8, a, 0, 6, 1, 3, 0);
			fail();
		} catch (CarouselException e) {
		}
		try {
			m.getCache(8);
			fail();
		} catch (CarouselException e) {
		}
	}
}
