// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taltero.sdk.AdListener;
import com.taltero.sdk.AdRequest;
import com.taltero.sdk.AdSize;

/**
 * A banner of its AdSize. A loaded ad shows a plain placeholder; touching it reports onAdClicked.
 */
public class TalteRoBannerView extends TextView {
	private final AdSize adSize;

	private AdListener adListener;

	private int refreshRate;

	private boolean loaded;

	public TalteRoBannerView(Context context, AdSize adSize) {
		super(context);
		this.adSize = adSize;
		float density = getResources().getDisplayMetrics().density;
		setWidth(Math.round(adSize.width * density));
		setHeight(Math.round(adSize.height * density));
		setGravity(Gravity.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loaded) {
					adListener.onAdClicked();
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Seconds between a request and the next; 0 or less asks once.
	 */
	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public void requestAd(final AdRequest request) {
		request.answer(adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
				setBackgroundColor(Color.rgb(21, 101, 192));
				setTextColor(Color.WHITE);
				setText("Test ad " + adSize);
			}
		});
		if (refreshRate > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					requestAd(request);
				}
			}, refreshRate * 1000L);
		}
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}
}
