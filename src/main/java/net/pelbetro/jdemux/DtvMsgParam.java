/*
 * Encodes a DTVMsg, sends it over the binder and returns the reply text, logging and giving null
 * on a remote failure. Also converts bytes to and from the hex text that messages carry.
 */
package net.pelbetro.jdemux;

import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends JDemux's requests to the DTV service, and turns bytes into the hex text that messages carry.
 */
public class DtvMsgParam {

	/** The reply, or null when not connected or the call fails. */
	public String sendDtvMessage(IDTVService dtv, DTVMsg msg) {
		if (dtv == null)
			return null;
		try {
			return dtv.sendDTVMsg(msg.encode());
		} catch (RemoteException e) {
			Log.e("DtvMsgParam", "send error", e);
			return null;
		}
	}

	public static String byte2text(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		// Covers data[offset] up to data[offset + length - 1]; a range past the array throws.
		// Example: {0x0a, (byte) 0xff} gives "0aff".
		for (int i = offset; i < offset + length; i++)
			sb.append(String.format("%02x", data[i] & 0xff));
		return sb.toString();
	}

	public static byte[] text2byte(String text) {
		// The inverse of byte2text; an odd trailing digit is ignored.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
