// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	private RunMode runMode = RunMode.LIVE;

	public void setRunMode(RunMode runMode) {
		this.runMode = runMode;
	}

	/**
	 * Answers the listener on the UI thread after the caller returns, as a network SDK does. No ad
	 * server exists here: a TEST request runs loaded, then onAdLoaded; a LIVE request fails.
	 */
	public void answer(final AdListener listener, final Runnable loaded) {
		final RunMode mode = runMode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mode == RunMode.TEST) {
					loaded.run();
					listener.onAdLoaded();
				} else {
					listener.onAdError(new AdError(AdError.ErrorCode.NETWORK_ERROR, "No ad server can be reached."));
				}
			}
		});
	}
}
