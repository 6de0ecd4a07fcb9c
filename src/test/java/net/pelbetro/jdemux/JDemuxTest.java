/*
 * Drives JDemux through the broadcast path the DTV service uses. setUp registers a DTVMsgReceiver
 * that hands every parsed message to jdemux.onRecieveMsg, and indicate builds the XML and idles
 * the main looper so it is delivered at once. callback records what JDemux reports as one string
 * per call in calls, keeping the last PMT or section bytes in lastSection. Tests that need the
 * service connect part.dtv, which answers with sections from a stream built by TsBuilder.
 */
package net.pelbetro.jdemux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.ect.dtv.DTVMsg;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;

import net.pelbetro.mhegepg.AndroidPart;
import net.pelbetro.mhegepg.TsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class JDemuxTest {
	/** what reached the callback, one line a call */
	final ArrayList<String> calls = new ArrayList<String>();
	byte[] lastSection;
	Context ctx;

	final JDemuxCallback callback = new JDemuxCallback() {
		public boolean onStartService(int demux, int satAngle, int frequency, int sid, int programId, int vpid,
				int apid, int spid, byte[] pmt) {
			calls.add("service " + demux + " " + satAngle + " " + frequency + " " + sid + " " + programId + " " + vpid);
			lastSection = pmt;
			return true;
		}
		public boolean onStopService(int demux) { calls.add("stop service " + demux); return true; }
		public boolean onStartTransponder(int demux, int freqId, int satLongitude, int frequency, int symbolRate,
				String polarity) {
			calls.add("tp " + demux + " " + freqId + " " + satLongitude + " " + frequency + " " + symbolRate + " " + polarity);
			return true;
		}
		public boolean onStopTransponder(int demux) { calls.add("stop tp " + demux); return true; }
		public boolean onUpdateService(int demux, int vpid, int apid, int spid) { return true; }
		public boolean onSection(int demux, int pid, byte[] section, int length, int filteringId) {
			calls.add("section " + demux + " " + pid + " " + length + " " + filteringId);
			lastSection = section;
			return true;
		}
		public boolean onPatSection(int demux, byte[] section, int length, int filteringId) { return true; }
	};

	JDemux jdemux;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		jdemux = new JDemux(callback, ctx.getContentResolver());
		new DTVMsgReceiver() {
			@Override
			public void onReceiveNode(String evt, String msg, XmlPullParser parser) {
				jdemux.onRecieveMsg(evt, msg, parser);
			}
		}.registerSelfReceiver(ctx);
	}

	/** Sends an indication as the DTV service does, with name/value pairs. */
	public static void indicate(Context ctx, String command, String... paras) {
		// Each name/value pair becomes one para element, so paras must hold an even count.
		StringBuilder xml = new StringBuilder("<dtvmsg>\n  <command name=\"" + command + "\" type=\"IND\"/>\n  <parameters>\n");
		for (int i = 0; i < paras.length; i += 2)
			xml.append("    <para name=\"" + paras[i] + "\" value=\"" + paras[i + 1] + "\"/>\n");
		ctx.sendBroadcast(new Intent("android.dtv.action.DTVMSG").putExtra("msg", xml.append("  </parameters>\n</dtvmsg>").toString()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * DMX_USER is demux 1. The section travels Base64-encoded and comes back as the same 4 bytes,
	 * with pid 256 and filtering id 5.
	 */
	@Test
	public void sectionIndicationReachesCallback() {
		byte[] section = { 0x3c, 0x01, 0x02, (byte) 0xff };
		indicate(ctx, "DTV_JDEMUX_SECTION", "dtv_demux_name", "DMX_USER", "dtv_jcas_filtering_id", "5",
				"dtv_jcas_filter_pid", "256", "dtv_jcas_section_hexstr", Base64.encodeToString(section, Base64.DEFAULT));
		assertEquals("[section 1 256 4 5]", calls.toString());
		assertArrayEquals(section, lastSection);
	}

	/**
	 * A section without pid and data, an unknown demux name and a message that is not XML all
	 * produce no call. Only the DEMUX_MAIN transponder close does, as demux 0.
	 */
	@Test
	public void indicationsMissingParametersOrOfOtherTypesAreDropped() {
		indicate(ctx, "DTV_JDEMUX_SECTION", "dtv_demux_name", "DEMUX_MAIN", "dtv_jcas_filtering_id", "5");
		indicate(ctx, "DTV_JDEMUX_SERVICE_CLOSE", "dtv_demux_name", "NO_SUCH_DEMUX");
		ctx.sendBroadcast(new Intent("android.dtv.action.DTVMSG").putExtra("msg", "DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT"));
		indicate(ctx, "DTV_JDEMUX_TRANSPONDER_CLOSE", "dtv_demux_name", "DEMUX_MAIN");
		assertEquals("[stop tp 0]", calls.toString());
	}

	/**
	 * With no service connected, allocFilter returns -2, startFilter returns -3 and getPmtRequest
	 * returns null.
	 */
	@Test
	public void requestsWithoutServiceFail() {
		jdemux.connectDTV(null);
		assertEquals(-2, jdemux.allocFilter(0));
		assertEquals(-3, jdemux.startFilter(0, 1, 256, 0, new byte[0], new byte[0]));
		assertNull(jdemux.getPmtRequest());
	}

	/**
	 * Opening program 0x55 (85) as id 5 reports satellite 3 at angle 282 and frequency 10791, with
	 * 8191 as the video pid, and passes on the PMT from the stream. A transponder open is reported
	 * only for satellite 3's transponder 18, freqId (3 << 16) | 18 = 196626. The open for
	 * satellite 4 brings no call.
	 */
	@Test
	public void channelOpenGivesServiceOpenWithPmtAndTransponderOpenWithItsTuning() {
		AndroidPart part = new AndroidPart();
		part.addChannel(5, 3, 18, 0x55, "One", 1);
		byte[] pmt = TsBuilder.pmt(0x55, 0x300, 9);
		part.dtv.setTransportStream(new TsBuilder().add(0, TsBuilder.pat(0x55, 0x200)).add(0x200, pmt).toByteArray());
		jdemux.connectDTV(part.dtv);
		DTVMsg open = new DTVMsg();
		open.mCommandString = "DTV_CHANNEL_LEGACY_OPEN";
		open.dtv_player_program_number = Integer.toString(0x55);
		open.dtv_player_program_id = "5";
		part.dtv.sendDTVMsg(open.encode());
		AndroidPart.idle();
		assertEquals("[service 0 282 10791 85 5 8191]", calls.toString());
		assertArrayEquals(pmt, lastSection);
		assertArrayEquals(pmt, jdemux.getPmtRequest());

		part.dtv.indicate("DTV_JDEMUX_TRANSPONDER_OPEN", "dtv_demux_name", "DEMUX_MAIN", "dtv_player_tunner_freq",
				Integer.toString((3 << 16) | 18));
		part.dtv.indicate("DTV_JDEMUX_TRANSPONDER_OPEN", "dtv_demux_name", "DEMUX_MAIN", "dtv_player_tunner_freq",
				Integer.toString((4 << 16) | 18));
		AndroidPart.idle();
		assertEquals("tp 0 196626 282 10791 22000 H", calls.get(1));
		assertEquals(2, calls.size());
	}

	/**
	 * Table 0x3C with mask 0xFF on pid 0x300 matches only the second section: the first has table
	 * 0x3B and the third is on pid 0x301. It arrives on demux 0 as 312 bytes for its 300-byte
	 * body.
	 */
	@Test
	public void filterGetsTheMatchingSectionsOfItsPid() {
		AndroidPart part = new AndroidPart();
		part.dtv.setTransportStream(new TsBuilder().add(0x300, TsBuilder.section(0x3B, 1, new byte[3]))
				.add(0x300, TsBuilder.section(0x3C, 1, new byte[300])).add(0x301, TsBuilder.section(0x3C, 1, new byte[3]))
				.toByteArray());
		jdemux.connectDTV(part.dtv);
		int fid = jdemux.allocFilter(0);
		assertEquals(0, jdemux.startFilter(0, fid, 0x300, 1, new byte[] { 0x3C }, new byte[] { (byte) 0xFF }));
		AndroidPart.idle();
		assertEquals("[section 0 768 312 0]", calls.toString());
		assertEquals(0, jdemux.stopFilter(0, fid));
		assertEquals(0, jdemux.freeFilter(0, fid));
	}
}
