// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk;

public interface AdListener {
	void onAdLoaded();

	void onAdClicked();

	void onAdError(AdError error);
}
