/*
 * Turns each broadcast message into a single call: the msg extra is scanned with a pull parser
 * until the first command start tag. onReceiveNode then receives that tag's name and type, and the
 * parser is left positioned there.
 */
package net.pelbetro.jdemux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Receives the DTV service's indications (broadcast android.dtv.action.DTVMSG, String extra msg)
 * and hands each message's command and type on, with the parser on the command header, from
 * where the message's parameter list is read.
 */
public abstract class DTVMsgReceiver extends BroadcastReceiver {
	public static final String DTVMSG_ACTION = "android.dtv.action.DTVMSG";

	public abstract void onReceiveNode(String command, String type, XmlPullParser parser);

	public void registerSelfReceiver(Context ctx) {
		// Registered with no permission or handler, so onReceive runs on the main thread; the
		// receiver must be unregistered through the same context.
		ctx.registerReceiver(this, new IntentFilter(DTVMSG_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		// An intent without the msg extra is dropped without a log.
		if (msg == null)
			return;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(msg));
			// A text with no command tag reaches END_DOCUMENT and calls nothing. An exception
			// thrown by onReceiveNode is caught here too and logged as a bad message.
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && parser.getName().equals("command")) {
					onReceiveNode(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "type"),
							parser);
					return;
				}
			}
		} catch (Exception e) {
			// text that is no message, such as a custom broadcast's plain name
			Log.w("DTVMsgReceiver", "not a DTV message: " + msg);
		}
	}
}
