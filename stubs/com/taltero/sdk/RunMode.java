// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk;

public enum RunMode {
	LIVE,
	TEST
}
