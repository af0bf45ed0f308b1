// Stand-in for the ad SDK com.taltero.sdk, which no registry serves: see README.md.
package com.taltero.sdk.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltero.sdk.AdRequest;

/**
 * A full-screen ad: a Dialog holding a plain placeholder and a Close button.
 */
public class TalteRoInterstitial {
	private final Activity activity;

	private final InterstitialAdListener listener;

	private boolean loaded;

	public TalteRoInterstitial(Activity activity, InterstitialAdListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void requestAd(AdRequest request) {
		request.answer(listener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	/**
	 * Shows a loaded ad on the UI thread, whichever thread calls it. With nothing loaded, shows nothing.
	 */
	public void showAd() {
		if (!loaded) {
			return;
		}
		loaded = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				TextView ad = new TextView(activity);
				ad.setBackgroundColor(Color.rgb(21, 101, 192));
				ad.setTextColor(Color.WHITE);
				ad.setText("Test ad, full screen");
				ad.setGravity(Gravity.CENTER);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onAdClicked();
					}
				});
				Button close = new Button(activity);
				close.setText("Close");
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(ad, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				layout.addView(close, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				dialog.setContentView(layout);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						listener.onAdDismissed();
					}
				});
				dialog.show();
			}
		});
	}
}
