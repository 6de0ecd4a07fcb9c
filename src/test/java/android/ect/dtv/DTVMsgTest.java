/*
 * Checks DTVMsg's wire form through encode, parseMessage and decode. Only set fields are sent,
 * while escaped text and large or negative numbers round-trip. A reply's result and value reach
 * both result fields. Text that is no message decodes to the defaults that readers use unchecked.
 */
package android.ect.dtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DTVMsgTest {

	@Test
	public void requestRoundTripSendsOnlyTheFieldsThatWereSet() {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_STACK_VARIABLE";
		req.mCommandType = "REQ";
		req.dtv_key_name = "dtv_hide_lock_channel";
		// An empty string still counts as set, so it is sent and comes back as "" rather than
		// null.
		req.dtv_key_value = "";
		// Holds all four characters that attr escapes.
		req.dtv_scannned_service_name = "A&B <\"1\">";

		String xml = req.encode();
		String[] arg = new String[4];
		Node params = DTVMsg.parseMessage(xml, arg);
		assertEquals("DTV_STACK_VARIABLE", arg[0]);
		assertEquals("REQ", arg[1]);
		// Three paras: key name, key value and service name; the unset strings and zero numbers
		// add none.
		assertEquals(3, params.getChildNodes().getLength());
		assertEquals("dtv_key_name", ((Element) params.getFirstChild()).getAttribute("name"));

		DTVMsg back = new DTVMsg();
		back.decode(xml);
		assertEquals("", back.dtv_key_value);
		assertEquals("A&B <\"1\">", back.dtv_scannned_service_name);
		// dtv_menu_lock has no ABSENT default, so leaving it out of the text keeps it null.
		assertNull(back.dtv_menu_lock);
	}

	@Test
	public void replyCarriesResultAndValue() {
		DTVMsg res = new DTVMsg();
		res.mCommandString = "DTV_JDEMUX_ALLOC_FILTER";
		res.mCommandType = "RES";
		res.mCommandResult = "DTV_SUCCESS";
		res.mResultValue = "3";
		res.dtv_volume_level = "12";
		String[] arg = new String[4];
		DTVMsg.parseMessage(res.encode(), arg);
		assertEquals("RES", arg[1]);
		assertEquals("DTV_SUCCESS", arg[2]);
		assertEquals("3", arg[3]);

		DTVMsg back = new DTVMsg();
		back.decode(res.encode());
		assertEquals("DTV_SUCCESS", back.mCommandResult);
		assertEquals("DTV_SUCCESS", back.mResult);
		assertEquals("12", back.dtv_volume_level);
	}

	@Test
	public void indicationCarriesNumericFields() {
		DTVMsg ind = new DTVMsg();
		ind.mCommandString = "DTV_PVR_FILEPLAY_NOTI_TIME";
		ind.mCommandType = "IND";
		ind.dtv_pvr_fileplay_noti_current = 61000L;
		// Larger than an int can hold, so it round-trips only through the long field.
		ind.dtv_pvr_fileplay_noti_total = 5000000000L;
		// Negative but not zero, so encode sends it.
		ind.dtv_record_event_id = -31;
		DTVMsg back = new DTVMsg();
		back.decode(ind.encode());
		assertEquals("DTV_PVR_FILEPLAY_NOTI_TIME", back.mCommandString);
		assertEquals(61000L, back.dtv_pvr_fileplay_noti_current);
		assertEquals(5000000000L, back.dtv_pvr_fileplay_noti_total);
		assertEquals(-31, back.dtv_record_event_id);
	}

	@Test
	public void decodeOfNoMessageLeavesUncheckedFieldsUsable() {
		// Null, plain text and cut-off XML each count as no message: parseMessage answers null,
		// and decode falls back to "" for the header and to the ABSENT values.
		for (String text : new String[] { null, "DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT", "<dtvmsg><command" }) {
			DTVMsg msg = new DTVMsg();
			msg.decode(text);
			assertEquals("", msg.mCommandString);
			assertEquals("", msg.mCommandResult);
			assertEquals("", msg.dtv_key_name);
			assertEquals("OFF", msg.dtv_timeshift_on_off);
			assertEquals("ON", msg.dtv_channel_lock);
			assertEquals("0", msg.dtv_tuner_locked);
			assertNull(msg.dtv_menu_lock);
			String[] arg = new String[4];
			assertNull(DTVMsg.parseMessage(text, arg));
			assertEquals("", arg[3]);
		}
	}
}
