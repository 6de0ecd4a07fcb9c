/*
 * Shadows ContextImpl so that the platform's check on service intents applies only when the app's
 * target SDK is Lollipop or later, which lets the action-only intents registered by AndroidPart be
 * bound.
 */
package net.pelbetro.mhegepg;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's rule for service intents: an implicit one is refused only for apps that target
 * Lollipop or later. The app targets the box's older platform, where the DTV service and
 * ExternEpgService are started and bound by their actions.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowPreLollipopContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below Lollipop the check is skipped entirely.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
