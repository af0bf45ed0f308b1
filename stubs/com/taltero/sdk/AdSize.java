// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk;

/**
 * An ad's width and height in dp.
 */
public class AdSize {
	public final int width;

	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Reads "WIDTHxHEIGHT", such as "320x50"; other text throws IllegalArgumentException.
	 */
	public static AdSize fromString(String size) {
		if (!size.matches("\\d+x\\d+")) {
			throw new IllegalArgumentException("Invalid ad size: " + size);
		}
		String[] parts = size.split("x");
		return new AdSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
