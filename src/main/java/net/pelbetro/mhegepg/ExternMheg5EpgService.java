/*
 * Android service that hands its Binder to clients, so they can ask whether the current stream
 * carries DSM-CC EPG content. The question is forwarded to the JDemuxWrapper created in onCreate
 * and released in onDestroy. The running instance is kept in a static field, so getInstance
 * returns null before creation and after destruction.
 */
package net.pelbetro.mhegepg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

public class ExternMheg5EpgService extends Service {
	private ExternEpgServiceImpl mService = null;
	private JDemuxWrapper	mJdemux;
	
	private static ExternMheg5EpgService mSelf = null;
	
	@Override
	public void onCreate() {
		android.util.Log.e("MHEG5EPG", "Service Create!");
		
		super.onCreate();
		mService = new ExternEpgServiceImpl();
		mJdemux = new JDemuxWrapper(this);
		mSelf= this;
	}
	
	@Override
	public void onDestroy() {
		mJdemux.release(this);
		super.onDestroy();
		mService = null;
		mSelf = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Recreates the binder if onDestroy has cleared it, so onBind never returns null.
		if( mService==null ) {
			mService = new ExternEpgServiceImpl();
		}
		return mService;
	}
	
	class ExternEpgServiceImpl extends ExternEpgService.Stub {

		@Override
		public boolean hasEpgContentInCurrent() throws RemoteException {
			return hasDsmcc();
		}
	}
	
	public boolean hasDsmcc() {
		boolean foundDsmcc = mJdemux.hasDsmcc();
		android.util.Log.i("MHEG5EPG", "Yes, Already found DSMCC!");
		return foundDsmcc;
	}
	
	public Pair<Integer, Integer> getDsmcc() {
		return mJdemux.getDsmcc();
	}
	
	protected JDemuxWrapper getJdemux() {
		return mJdemux;
	}

	protected static ExternMheg5EpgService getInstance() {
		return mSelf;
	}
}
