/*
 * Drives the TalteRoBridge Cordova plugin the way page JavaScript would, inside a Robolectric
 * activity, and checks both the synchronous result of each call and the document event the plugin
 * later loads into the web view. setUp registers the plugin from plugin.xml and fetches the bridge
 * secret, which exec then puts into every call. Ad answers are posted to the main looper, so each
 * test calls lastEvent to run them before checking the event. Results are encoded strings such as
 * "11 S01 cb1 sOK", where the leading number is the length of the rest.
 */
package com.taltero.plugin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.LinearLayout;

import java.io.FileReader;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class TalteRoBridgeTest {
	private static final String TEST = "[{\"testMode\":true}]";

	private static final String EVENT = "javascript:cordova.fireDocumentEvent('";

	/**
	 * Live requests always fail, so any test that skips setTestMode expects this event (error code
	 * 1).
	 */
	private static final String BANNER_ERROR = EVENT + "onAdError',{'errorCode' : 1 , 'errorMessage' : \"No ad server can be reached.\" })";

	private static final String INTERSTITIAL_ERROR = EVENT + "onInterstitialError', { 'errorCode': 1 , 'errorMessage':\"No ad server can be reached.\" })";

	private CordovaActivity activity;

	private SystemWebView webView;

	/**
	 * Bridge secret from gap_init; the bridge rejects a gap: call whose secret does not match, so
	 * setUp must set it before any exec.
	 */
	private String secret;

	/**
	 * Counts exec calls across one test, so callback ids run cb1, cb2, … and a test's expected ids
	 * depend on how many calls came before.
	 */
	private int calls;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		activity.loadUrl("file:///android_asset/www/index.html");
		// Child 0 of the content view is the Cordova web view; showBanner adds its layout as child
		// 1.
		webView = (SystemWebView) content().getChildAt(0);
		XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
		xml.setInput(new FileReader("plugin.xml"));
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(xml);
		// Only the first plugin entry in plugin.xml is registered.
		webView.getCordovaWebView().getPluginManager().addService(parser.getPluginEntries().get(0));
		secret = prompt("0", "gap_init:0");
	}

	/** Sends one cordova.exec call through Cordova's prompt bridge, as cordova.js does; returns the encoded results. */
	private String exec(String action, String args) {
		String callbackId = "cb" + (++calls);
		// The prompt message carries the JSON argument array, and the default value carries the
		// routing array of secret, service, action and callback id.
		return prompt(args, "gap:[" + secret + ",\"TalteRoBridge\",\"" + action + "\",\"" + callbackId + "\"]");
	}

	private String prompt(String message, String defaultValue) {
		// A one-slot array lets the lambda store the string passed to confirm; it stays null if
		// the prompt is never answered.
		final String[] answer = new String[1];
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", message, defaultValue, result);
		return answer[0];
	}

	private static String banner(int position) {
		// A refreshRate of 0 makes the banner ask for an ad once, so no repeat request is left
		// queued.
		return "[{\"adSize\":\"320x50\",\"bannerPosition\":" + position + ",\"refreshRate\":0}]";
	}

	/** The web view, then the full-screen layout that showBanner adds. */
	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private View bannerView() {
		return ((ViewGroup) content().getChildAt(1)).getChildAt(0);
	}

	private String lastEvent() {
		// Runs the posted ad answers before reading the URL, or the previous event would be
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void setTestModeSwitchesBothRequests() {
		// Decoded: 11 characters follow, S for success, 0 for no kept callback, 1 for status OK,
		// callback cb1, and string message OK.
		assertEquals("11 S01 cb1 sOK", exec("setTestMode", TEST));
		exec("showBanner", banner(0));
		assertEquals(EVENT + "onAdLoaded')", lastEvent());
		exec("loadInterstitial", "[]");
		assertEquals(EVENT + "onInterstitialLoaded')", lastEvent());
		// showInterstitial comes first so that the earlier loaded ad is used up; the next load
		// then runs live and fails.
		exec("setTestMode", "[{\"testMode\":false}]");
		exec("showInterstitial", "[]");
		exec("loadInterstitial", "[]");
		assertEquals(INTERSTITIAL_ERROR, lastEvent());
	}

	@Test
	public void setTestModeWithoutKeyReportsErrorAndFallsBackToLive() {
		exec("setTestMode", TEST);
		// F09 is a failed call with status 9; the earlier test mode is not kept, so the banner
		// that follows fails.
		assertEquals("30 F09 cb2 sNo value for testMode", exec("setTestMode", "[{}]"));
		exec("showBanner", banner(0));
		assertEquals(BANNER_ERROR, lastEvent());
	}

	@Test
	public void showBannerPlacesOneBannerThatReportsClicks() {
		exec("setTestMode", TEST);
		assertEquals("11 S01 cb2 sOK", exec("showBanner", banner(5)));
		assertEquals(EVENT + "onAdLoaded')", lastEvent());
		// Position 5 puts the banner layout at bottom right.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((LinearLayout) content().getChildAt(1)).getGravity());
		bannerView().performClick();
		assertEquals(EVENT + "onAdClicked')", lastEvent());
		assertEquals("11 S01 cb3 sOK", exec("showBanner", banner(0)));
		// A second showBanner still leaves only the web view and one banner layout.
		assertEquals(2, content().getChildCount());
	}

	@Test
	public void showBannerWithMissingKeyReportsErrorAndMakesNoBanner() {
		assertEquals("33 F09 cb1 sNo value for refreshRate", exec("showBanner", "[{\"adSize\":\"320x50\",\"bannerPosition\":0}]"));
		// An empty result means no result was queued, which shows the failed showBanner left no
		// banner to pause.
		assertEquals("", exec("pauseBanner", "[]"));
	}

	@Test
	public void badBannerPositionReportsErrorAndLeavesTheNextCallWorking() {
		// Position 6 is out of range; position 3 afterwards still places a banner, at bottom
		// centre.
		assertEquals("33 F09 cb1 sInvalid Banner Position.", exec("showBanner", banner(6)));
		exec("showBanner", banner(3));
		assertEquals(BANNER_ERROR, lastEvent());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((LinearLayout) content().getChildAt(1)).getGravity());
	}

	@Test
	public void pauseBannerHidesIt() {
		assertEquals("", exec("pauseBanner", "[]"));
		exec("showBanner", banner(0));
		assertEquals("11 S01 cb3 sOK", exec("pauseBanner", "[]"));
		assertEquals(View.GONE, bannerView().getVisibility());
		// cb4: a second pause of a hidden banner gives no result.
		assertEquals("", exec("pauseBanner", "[]"));
	}

	@Test
	public void resumeBannerShowsItAgain() {
		exec("showBanner", banner(0));
		assertEquals("", exec("resumeBanner", "[]"));
		exec("pauseBanner", "[]");
		assertEquals("11 S01 cb4 sOK", exec("resumeBanner", "[]"));
		assertEquals(View.VISIBLE, bannerView().getVisibility());
	}

	@Test
	public void loadInterstitialLoadsOneAtATimeAndAgainAfterAnError() {
		assertEquals("11 S01 cb1 sOK", exec("loadInterstitial", "[]"));
		// A load made while another is outstanding gives no result, yet its error event still
		// arrives.
		assertEquals("", exec("loadInterstitial", "[]"));
		assertEquals(INTERSTITIAL_ERROR, lastEvent());
		exec("setTestMode", TEST);
		assertEquals("11 S01 cb4 sOK", exec("loadInterstitial", "[]"));
		assertEquals(EVENT + "onInterstitialLoaded')", lastEvent());
	}

	@Test
	public void showInterstitialShowsTheLoadedAdUntilClosed() {
		// With nothing loaded, showInterstitial still reports OK but opens no dialog.
		assertEquals("11 S01 cb1 sOK", exec("showInterstitial", "[]"));
		assertNull(ShadowDialog.getLatestDialog());
		exec("setTestMode", TEST);
		exec("loadInterstitial", "[]");
		// Lets the posted answer mark the ad as loaded; without it showInterstitial would show
		// nothing.
		lastEvent();
		assertEquals("11 S01 cb4 sOK", exec("showInterstitial", "[]"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's layout holds the ad at index 0 and the Close button at index 1.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(0).performClick();
		assertEquals(EVENT + "onInterstitialClicked')", lastEvent());
		layout.getChildAt(1).performClick();
		assertEquals(EVENT + "onInterstitialDismissed')", lastEvent());
		exec("loadInterstitial", "[]");
		assertEquals(EVENT + "onInterstitialLoaded')", lastEvent());
	}

	@Test
	public void unknownActionIsInvalid() {
		// F07 is status 7, an invalid action.
		assertEquals("23 F07 cb1 sInvalid action", exec("playVideo", "[]"));
	}
}
