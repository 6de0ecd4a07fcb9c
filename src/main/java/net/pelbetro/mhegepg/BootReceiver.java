/*
 * Starts ExternMheg5EpgService when a broadcast arrives, but only if DTVFunction.getUseExternEpg()
 * returns true; otherwise it does nothing.
 */
package net.pelbetro.mhegepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbelia.delivery.dvbs.DTVFunction;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DTVFunction.getUseExternEpg()) {
			Intent i = new Intent(context, ExternMheg5EpgService.class);
			context.startService(i);
		}
	}

}
