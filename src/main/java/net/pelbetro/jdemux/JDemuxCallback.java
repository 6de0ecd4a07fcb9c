/*
 * Lists the demux events that a JDemux user receives, each tagged with the demux number. Every
 * method answers a boolean. The section methods pass a buffer with a separate valid length and a
 * filtering id.
 */
package net.pelbetro.jdemux;

/**
 * What JDemux tells its user about the demux: services and transponders opened and closed, PIDs
 * updated, and the sections that its filters caught.
 */
public interface JDemuxCallback {
	boolean onStartService(int demux, int satAngle, int frequency, int sid, int programId, int vpid, int apid,
			int spid, byte[] pmtSection);

	boolean onStopService(int demux);

	boolean onStartTransponder(int demux, int freqId, int satLongitude, int frequency, int symbolRate,
			String polarity);

	boolean onStopTransponder(int demux);

	boolean onUpdateService(int demux, int vpid, int apid, int spid);

	boolean onSection(int demux, int pid, byte[] section, int length, int filteringId);

	boolean onPatSection(int demux, byte[] section, int length, int filteringId);
}
