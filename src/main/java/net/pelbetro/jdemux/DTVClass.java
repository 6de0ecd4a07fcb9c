/*
 * Declares what a DTV client implements: connecting to the service's binder, disconnecting, and
 * handling each received message by name and type.
 */
package net.pelbetro.jdemux;

import android.ect.dtv.IDTVService;
import android.os.IBinder;

import org.xmlpull.v1.XmlPullParser;

/**
 * A client of the DTV service: connects to its binder and takes the service's indications.
 */
public abstract class DTVClass {
	public abstract IDTVService connectDTV(IBinder dtv);

	public abstract void disconnectDTV();

	/** Called with the parser where the message's parameter list can be read. */
	public abstract void onRecieveMsg(String opName, String opType, XmlPullParser parser);
}
