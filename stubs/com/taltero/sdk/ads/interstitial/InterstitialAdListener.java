// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk.ads.interstitial;

import com.taltero.sdk.AdListener;

public interface InterstitialAdListener extends AdListener {
	void onAdDismissed();
}
