/*
 * Holds a channel's program id, given at construction, together with its angle, frequency and
 * service id; only code in this package can set these.
 */
package net.pelbetro.jdemux;

/**
 * The channel that the demux opened: its satellite's longitude, its transponder's frequency and
 * its service id.
 */
public class ChannelInfo {
	int mProgramId;
	int mAngle;
	int mFrequency;
	int mSid;

	public ChannelInfo(int programId) {
		mProgramId = programId;
	}

	public int getSatAngle() {
		return mAngle;
	}

	public int getFrequency() {
		return mFrequency;
	}

	public int getSid() {
		return mSid;
	}
}
