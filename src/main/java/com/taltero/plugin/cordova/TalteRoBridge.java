/*
 * Exposes an ad SDK to a Cordova page: execute routes each JavaScript action string to a handler
 * that builds, hides or shows a single banner, or loads and shows a single interstitial, and
 * answers the page's callback. The banner and interstitial requests are kept as fields, start in
 * LIVE mode, and setTestMode switches the run mode of the same objects that later calls pass to
 * requestAd. The two inner listener classes turn SDK events into document events on the page. The
 * bannerView and interstitial fields hold the current ads; interstitial is cleared after it is
 * shown or fails, so another load can start.
 */
package com.taltero.plugin.cordova;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltero.sdk.AdError;
import com.taltero.sdk.AdListener;
import com.taltero.sdk.AdRequest;
import com.taltero.sdk.AdSize;
import com.taltero.sdk.RunMode;
import com.taltero.sdk.ads.banner.TalteRoBannerView;
import com.taltero.sdk.ads.interstitial.InterstitialAdListener;
import com.taltero.sdk.ads.interstitial.TalteRoInterstitial;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalteRoBridge extends CordovaPlugin {
	/**
	 * Maps the page's integer bannerPosition (0 to 5) to a screen corner or edge, which showBanner
	 * turns into layout gravity.
	 */
	private static enum BannerPosition {
		TOP_CENTER(0),
		TOP_LEFT(1),
		TOP_RIGHT(2),
		BOTTOM_CENTER(3),
		BOTTOM_LEFT(4),
		BOTTOM_RIGHT(5);
		
		private int posIndex;
		
		BannerPosition(int i){
			posIndex = i;
		}
		
		/**
		 * Linear scan over the constants, e.g. 4 gives BOTTOM_LEFT; 7 throws, and since showBanner
		 * calls this outside its try block, the exception leaves execute.
		 */
		public static BannerPosition valueOf(int position){
			for (BannerPosition pos : values())
			{
				if (pos.posIndex == position){
					return pos;
				}
			}

			throw new IllegalArgumentException("Invalid Banner Position.");
		}
	}
	
	public static final String TAG = "TalteRoBridge";

	public static final String ACTION_SHOW_BANNER_ENTRY = "showBanner";

	public static final String ACTION_PAUSE_BANNER_ENTRY = "pauseBanner";
	
	public static final String ACTION_RESUME_BANNER_ENTRY = "resumeBanner";

	public static final String ACTION_LOAD_INTERSTITIAL_ENTRY = "loadInterstitial";

	public static final String ACTION_SHOW_INTERSTITIAL_ENTRY = "showInterstitial";

	public static final String ACTION_SET_IS_TEST_MODE_ENTRY = "setTestMode";

	private TalteRoBannerView bannerView;

	private TalteRoInterstitial interstitial;

	private AdRequest bannerRequest = new AdRequest();

	private AdRequest interstitialRequest = new AdRequest();

	/**
	 * Both requests start in LIVE, so ads stay live unless setTestMode is called with true.
	 */
	public TalteRoBridge() {
		bannerRequest.setRunMode(RunMode.LIVE);
		interstitialRequest.setRunMode(RunMode.LIVE);
	}

	/**
	 * Returning false for an unknown action tells Cordova that this plugin does not handle it.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION_SHOW_BANNER_ENTRY)) {
			showBanner(args, callbackContext);
			return true;
		} else if (action.equals(ACTION_PAUSE_BANNER_ENTRY)) {
			pauseBanner(callbackContext);
			return true;
		} else if (action.equals(ACTION_RESUME_BANNER_ENTRY)) {
			resumeBanner(callbackContext);
			return true;
		} else if (action.equals(ACTION_LOAD_INTERSTITIAL_ENTRY)) {
			loadInterstitial(callbackContext);
			return true;
		} else if (action.equals(ACTION_SHOW_INTERSTITIAL_ENTRY)) {
			showInterstitial(callbackContext);
			return true;
		} else if (action.equals(ACTION_SET_IS_TEST_MODE_ENTRY)) {
			setTestMode(args, callbackContext);
			return true;
		}
		return false;
	}

	private void setTestMode(final JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "executeSetTestMode OK");
		// If the argument is missing or malformed, the error callback is sent, testMode stays
		// false, both requests are set to LIVE, and success is still called afterwards.
		boolean testMode = false;

		try {
			final JSONObject data = args.getJSONObject(0);
			testMode = data.getBoolean("testMode");
		} catch (JSONException e) {
			Log.w(TAG, String.format("Got JSON Exception: %s", e.getMessage()));
			callbackContext.error(e.getMessage());
		}

		if (testMode) {
			bannerRequest.setRunMode(RunMode.TEST);
			interstitialRequest.setRunMode(RunMode.TEST);
		} else {
			bannerRequest.setRunMode(RunMode.LIVE);
			interstitialRequest.setRunMode(RunMode.LIVE);
		}
		callbackContext.success();
	}

	private void showBanner(final JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "executeShowBanner OK");

		// These defaults never reach the ad: getString and getInt throw when a key is absent, so
		// all three keys are required, and any failure returns early.
		String adSize = "";
		int refreshRate = 30;
		int position = 0;
		try {
			JSONObject data = args.getJSONObject(0);
			adSize = data.getString("adSize");
			position = data.getInt("bannerPosition");
			refreshRate = data.getInt("refreshRate");
		} catch (JSONException e) {
			Log.e(TAG, String.format("Got JSON Exception: %s", e.getMessage()));
			callbackContext.error(e.getMessage());
			return;
		}

		
		// Only one banner is ever created; later calls report success without applying the new
		// size, position or refresh rate.
		if (bannerView != null) {
			callbackContext.success();
			return;
		}

		BannerPosition bannerPos = BannerPosition.valueOf(position);
		bannerView = new TalteRoBannerView(cordova.getActivity(), AdSize.fromString(adSize));
		// A full-screen LinearLayout overlays the web view, and its gravity places the wrapped
		// banner, e.g. BOTTOM_RIGHT pins it to the lower right corner.
		final LinearLayout layout = new LinearLayout(cordova.getActivity());
		switch (bannerPos)
		{
			
		case TOP_CENTER:
			layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			break;
		case TOP_LEFT:
			layout.setGravity(Gravity.LEFT | Gravity.TOP);
			break;
		case TOP_RIGHT:
			layout.setGravity(Gravity.RIGHT | Gravity.TOP);
			break;
		case BOTTOM_CENTER:
			layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			break;
		case BOTTOM_LEFT:
			layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			break;
		case BOTTOM_RIGHT:
			layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			break;
		}

		// The listener and refresh rate are set before the view is attached, so the first
		// requestAd already reports to BannerListener.
		bannerView.setAdListener(new BannerListener());
		bannerView.setRefreshRate(refreshRate);

		try {
			// View changes must run on the UI thread; success is sent right after posting, before
			// any ad loads, so load results reach the page only as events.
			cordova.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The layout must be in the activity before the banner is added to it and the
					// ad is requested.
					cordova.getActivity().addContentView(layout,
							new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

					layout.addView(bannerView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					bannerView.requestAd(bannerRequest);
				}
			});

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		callbackContext.success();

	}

	private void resumeBanner(CallbackContext callbackContext) {
		Log.d(TAG, "executeResumeBanner OK");
		// When there is no banner or it is already visible, this returns without answering the
		// callback.
		if (bannerView == null || bannerView.isVisible()) {
			return;
		}

		try {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bannerView.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception ex) {
			Log.w(TAG, String.format("Got Exception: %s", ex.getMessage()));
			callbackContext.error(ex.getMessage());
		}
		callbackContext.success();
	}

	private void pauseBanner(CallbackContext callbackContext) {
		Log.d(TAG, "executePauseBanner OK");
		// GONE, not INVISIBLE, removes the banner from layout; with no banner or an already hidden
		// one, the callback is left unanswered.
		if (bannerView == null || !bannerView.isVisible()) {
			return;
		}

		try {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bannerView.setVisibility(View.GONE);
				}
			});

		} catch (Exception ex) {
			Log.w(TAG, String.format("Got Exception: %s", ex.getMessage()));
			callbackContext.error(ex.getMessage());
		}
		callbackContext.success();
	}

	private void loadInterstitial(CallbackContext callbackContext) {
		Log.d(TAG, "executeLoadInterstitial OK");
		// make sure we have only one interstitial alive
		if (interstitial != null) {
			// While an interstitial exists the callback gets no answer; the field is cleared only
			// by showInterstitial or onAdError.
			return;
		}

		try {
			// The request is asynchronous; readiness arrives as onInterstitialLoaded, which the
			// page should wait for before calling showInterstitial.
			interstitial = new TalteRoInterstitial(cordova.getActivity(), new InterstitialListener());
			interstitial.requestAd(interstitialRequest);
		} catch (Exception ex) {
			Log.w(TAG, String.format("Got Exception: %s", ex.getMessage()));
			callbackContext.error(ex.getMessage());
		}
		callbackContext.success();
	}

	private void showInterstitial(CallbackContext callbackContext) {
		Log.d(TAG, "executeShowInterstitial OK");
		try {
			if (interstitial != null) {
				interstitial.showAd();
				// Clearing the field right after showAd lets the next loadInterstitial create a
				// fresh instance; with no interstitial, this only reports success.
				interstitial = null;
			}
		} catch (Exception ex) {
			Log.w(TAG, String.format("Got Exception: %s", ex.getMessage()));
			callbackContext.error(ex.getMessage());
		}
		callbackContext.success();
	}

	private class BannerListener implements AdListener {

		@Override
		public void onAdLoaded() {
			Log.v(TAG, "fire onAdLoaded event");
			// Events reach the page by loading a javascript: URL that fires a document event the
			// page can listen for.
			webView.loadUrl("javascript:cordova.fireDocumentEvent('onAdLoaded')");
		}

		@Override
		public void onAdClicked() {
			Log.v(TAG, "fire onAdClicked event");
			webView.loadUrl("javascript:cordova.fireDocumentEvent('onAdClicked')");
		}

		@Override
		public void onAdError(AdError error) {
			// Locale.US keeps the error code formatted with ASCII digits regardless of the device
			// locale.
			Log.v(TAG, "fire onAdError event");
			// the message is quoted as a JS string literal so it cannot break out of the script
			webView.loadUrl(String.format(
					Locale.US,
					"javascript:cordova.fireDocumentEvent('onAdError',{'errorCode' : %d , 'errorMessage' : %s })",
					error.getErrorCode().getCode(), JSONObject.quote(error.getErrorMessage())));
		}

	}

	private class InterstitialListener implements InterstitialAdListener {

		@Override
		public void onAdLoaded() {
			Log.v(TAG, "fire onInterstitialLoaded event");
			webView.loadUrl("javascript:cordova.fireDocumentEvent('onInterstitialLoaded')");
		}

		@Override
		public void onAdClicked() {
			Log.v(TAG, "fire onInterstitialClicked event");
			webView.loadUrl("javascript:cordova.fireDocumentEvent('onInterstitialClicked')");
		}

		@Override
		public void onAdError(AdError error) {
			Log.v(TAG, "fire onInterstitialError event");

			// Cleared before notifying the page, so a loadInterstitial called from the error
			// handler can start a new request.
			interstitial = null;

			// the message is quoted as a JS string literal so it cannot break out of the script
			webView.loadUrl(String.format(
					Locale.US,
					"javascript:cordova.fireDocumentEvent('onInterstitialError', " +
					"{ 'errorCode': %d , 'errorMessage':%s })",
					error.getErrorCode().getCode(), JSONObject.quote(error.getErrorMessage())));
		}

		@Override
		public void onAdDismissed() {
			Log.v(TAG, "fire onInterstitialDismissed event");
			// The field is not touched here because showInterstitial already cleared it when the
			// ad was shown.
			webView.loadUrl("javascript:cordova.fireDocumentEvent('onInterstitialDismissed')");
		}

	}
}
