/*
 * Tests that launch the AccessMarkham activity under Robolectric and check how it answers the web
 * layer and the user. Before each test, launch clears the static instances of WL and WLClient,
 * builds a new activity and runs the main looper. The tests then act as the web layer by calling
 * WL.getInstance().sendActionToNative, and they read what native code sends back from the log
 * entries tagged WL. Helpers report the state on screen: which tab icon shows its pressed
 * drawable, the action bar's up flag and the latest dialog. Every simulated input is followed by
 * idle, so work posted to the main looper runs before the assertions.
 */
package ca.garbetor.accessmarkham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.worklight.androidgap.api.WL;
import com.worklight.androidgap.api.WLInitWebFrameworkResult;
import com.worklight.wlclient.api.WLClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Drives AccessMarkham as launched, acting as the web layer through the Worklight stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccessMarkhamTest {
	private static final String MAIN_PAGE = "file:///android_asset/www/default/index.html";
	/**
	 * The http page the weather tab loads; leaving it for another tab makes the activity reload
	 * MAIN_PAGE first, as the test at 177 checks.
	 */
	private static final String WEATHER_PAGE = "http://weather.gc.ca/city/pages/on-85_metric_e.html";
	/**
	 * BUTTONS and DOWN are parallel arrays, so index i pairs a tab with its pressed drawable; they
	 * must keep the same length and order. Launch also reads them, so they are package-visible.
	 */
	static final int[] BUTTONS = {R.id.btn_main, R.id.btn_contactus, R.id.btn_fav, R.id.btn_weather, R.id.btn_settings};
	static final int[] DOWN = {R.drawable.main_down, R.drawable.contactus_down, R.drawable.fav_down,
			R.drawable.weather_down, R.drawable.settings_down};

	/**
	 * Replaced by each call to launch, including the second call in the BlackBerry test.
	 */
	private AccessMarkham activity;

	/**
	 * Without this reset, WL.createInstance would return the old WL, whose receivers list still
	 * holds earlier activities, and every action would also reach them. setup runs the activity's
	 * lifecycle up to resumed, and idle then runs the initializeWebFramework result that WL posts
	 * to the main looper.
	 */
	@Before
	public void launch() throws Exception {
		// The stand-in keeps one instance per process, as the framework does per app; each test is a new app.
		for (Class<?> type : new Class<?>[] {WL.class, WLClient.class}) {
			// The name must match the private static field in both WL and WLClient; otherwise
			// getDeclaredField throws NoSuchFieldException and every test fails in setup.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		activity = Robolectric.buildActivity(AccessMarkham.class).setup().get();
		idle();
	}

	/**
	 * Runs the tasks already queued on the main looper, such as posted init results and dialog
	 * changes, so that assertions see their effects.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null data stays null and does not become an empty JSONObject, so handlers see no payload.
	 * Malformed JSON text throws JSONException out of the test.
	 */
	private void web(String action, String data) throws Exception {
		WL.getInstance().sendActionToNative(action, data == null ? null : new JSONObject(data));
		idle();
	}

	/**
	 * Returns, in order, the log entries tagged WL. sendActionToJS logs either the action alone or
	 * the action, a space and the JSON, so payload checks compare the whole string.
	 */
	private static List<String> sent() {
		List<String> actions = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WL")) {
			actions.add(item.msg);
		}
		return actions;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been sent yet.
	 */
	private static String lastSent() {
		List<String> actions = sent();
		return actions.get(actions.size() - 1);
	}

	/**
	 * A tab counts as selected when its ImageView's drawable was created from the matching DOWN
	 * resource. Results keep BUTTONS order, so a single pressed tab gives a one-element list.
	 */
	private List<Integer> selectedTabs() {
		List<Integer> selected = new ArrayList<>();
		for (int i = 0; i < BUTTONS.length; i++) {
			ImageView button = activity.findViewById(BUTTONS[i]);
			if (shadowOf(button.getDrawable()).getCreatedFromResId() == DOWN[i]) {
				selected.add(BUTTONS[i]);
			}
		}
		return selected;
	}

	private void click(int button) {
		activity.findViewById(button).performClick();
		idle();
	}

	private WebView webView() {
		// Finds the WebView by the id 100, which the activity must keep assigning to it.
		return activity.findViewById(100);
	}

	private boolean upArrow() {
		// Tests the DISPLAY_HOME_AS_UP bit, which controls the up arrow.
		return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	private static boolean progressShowing() {
		// Looks only at the most recently created dialog, so the answer concerns the progress
		// dialog only while no other dialog has opened since. It throws NullPointerException if no
		// dialog exists.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void startLoadsTheMainPageWithTheTabBarUnderIt() {
		assertEquals(MAIN_PAGE, shadowOf(webView()).getLastLoadedUrl());
		ViewGroup root = (ViewGroup) webView().getParent();
		// The WebView's parent holds the tab bar as its second child, under the page.
		assertTrue(root.getChildAt(1).findViewById(R.id.btn_main) != null);
		assertEquals(Arrays.asList(R.id.btn_main), selectedTabs());
		assertTrue(sent().contains("fromInt"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Location service is disabled"));
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void blackBerryIsAskedNoPermissionAndDetectedAsSuch() throws Exception {
		// The brand must be set before the activity is rebuilt, because the permission request is
		// decided during launch.
		ShadowBuild.setBrand("BlackBerry");
		launch();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		web("detectOS", null);
		assertEquals("blackberryOS", lastSent());
	}

	@Test
	public void failedInitShowsAnErrorWhoseCloseFinishes() {
		// Feeds the listener the same FAILURE result that WL posts when the main page asset cannot
		// be opened.
		activity.onInitWebFrameworkComplete(
				new WLInitWebFrameworkResult(WLInitWebFrameworkResult.FAILURE, "No main page"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("No main page", shadowOf(dialog).getMessage().toString());
		// The negative button is the error dialog's close button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabsSendTheirActionMarkTheirIconAndResetHistoryToHome() {
		// Main comes last, so each click changes the tab. After each click the URL stack goes back
		// to a single MAIN_PAGE#home entry.
		int[] tabs = {R.id.btn_contactus, R.id.btn_fav, R.id.btn_settings, R.id.btn_main};
		String[] actions = {"contactusclick", "favclick", "settingclick", "mainclick"};
		for (int i = 0; i < tabs.length; i++) {
			click(tabs[i]);
			assertEquals(actions[i], lastSent());
			assertEquals(Arrays.asList(tabs[i]), selectedTabs());
			assertEquals(Arrays.asList(MAIN_PAGE + "#home"), activity.urlStack);
		}
	}

	@Test
	public void weatherTabLoadsTheWeatherPage() {
		click(R.id.btn_weather);
		assertEquals(WEATHER_PAGE, shadowOf(webView()).getLastLoadedUrl());
		assertEquals("Weather", activity.getTitle().toString());
		assertTrue(upArrow());
		assertEquals(Arrays.asList(R.id.btn_weather), selectedTabs());
	}

	@Test
	public void leavingAnHttpPageReinitialisesThenRestoresTheTab() throws Exception {
		click(R.id.btn_weather);
		click(R.id.btn_fav);
		assertEquals(MAIN_PAGE, shadowOf(webView()).getLastLoadedUrl());
		assertTrue(progressShowing());
		assertFalse(sent().contains("favclick"));
		// The deferred tab action arrives only after real time has passed, so this loop sleeps 100
		// ms and idles until favclick appears or 10 s pass. On timeout the check below fails.
		for (long end = System.currentTimeMillis() + 10000; !sent().contains("favclick")
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("favclick", lastSent());
		assertFalse(progressShowing());
	}

	@Test
	public void backKeyAndBackPressReturnToTheMainTab() {
		click(R.id.btn_settings);
		// A return of true means the activity handled the back key itself and did not close.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("mainclick", lastSent());
		assertEquals(Arrays.asList(R.id.btn_main), selectedTabs());
		click(R.id.btn_settings);
		activity.onBackPressed();
		assertEquals("mainclick", lastSent());
		assertEquals(Arrays.asList(R.id.btn_main), selectedTabs());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void upWalksBackTheRecordedPagesThenFinishes() throws Exception {
		click(R.id.btn_contactus);
		// The action turns pageUrl index.html?pageName=news-list into MAIN_PAGE + "#news-list" and
		// pushes it above the home entry.
		web("backButtonArea", "{\"pageUrl\":\"index.html?pageName=news-list\"}");
		assertEquals(Arrays.asList(MAIN_PAGE + "#home", MAIN_PAGE + "#news-list"), activity.urlStack);

		// Three presses with two entries on the stack: the first sends the page being left as
		// testParam and keeps the arrow, the second empties the stack and hides the arrow, and the
		// third finishes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("backButtonClicked {\"testParam\":\"index.html?pageName=news-list\"}", lastSent());
		assertTrue(upArrow());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.urlStack.isEmpty());
		assertFalse(upArrow());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLoadsShowProgressUntilFinishedOrFailed() {
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// Calls the WebViewClient callbacks directly instead of loading a real page.
		client.onPageStarted(webView(), MAIN_PAGE, null);
		assertTrue(progressShowing());
		client.onPageFinished(webView(), MAIN_PAGE);
		assertFalse(progressShowing());
		client.onPageStarted(webView(), WEATHER_PAGE, null);
		// A load error also dismisses the progress dialog, even though onPageFinished never comes.
		client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no network", WEATHER_PAGE);
		assertFalse(progressShowing());
	}

	@Test
	public void mailPhoneAndExternalPagesLeaveForOtherApps() throws Exception {
		web("sendEmailNative", "{\"mail\":\"info@markham.ca\",\"subject\":\"App feedback\",\"body\":\"Hello there\"}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject and body are encoded with %20 for their spaces.
		assertEquals("mailto:info@markham.ca?subject=App%20feedback&body=Hello%20there", mail.getDataString());

		web("phoneclick", "{\"number\":\"9054772222\"}");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9054772222", dial.getDataString());

		web("openExternal", "{\"pageUrl\":\"https://www.markham.ca/\"}");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.markham.ca/", view.getDataString());
		// An empty payload has no pageUrl, which shows the generic error toast.
		web("openExternal", "{}");
		assertEquals("Application Error!", ShadowToast.getTextOfLatestToast());
		// With activity checks on, starting an intent that nothing resolves fails, which leads to
		// the "no application" toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		web("openExternal", "{\"pageUrl\":\"https://www.markham.ca/\"}");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No application can handle this request."));
	}

	@Test
	public void rateOpensTheStoreElseItsWebPage() throws Exception {
		web("ratethisapplink", null);
		assertEquals("market://details?id=ca.garbetor.accessmarkham",
				shadowOf(activity).getNextStartedActivity().getDataString());

		String storePage = "http://play.google.com/store/apps/details?id=ca.garbetor.accessmarkham";
		// With checks on, the market URI no longer resolves. Only the store web page gets a
		// ResolveInfo, so the fallback intent is the one that starts.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), new ResolveInfo());
		web("ratethisapplink", null);
		assertEquals(storePage, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void headerAndActivityIndicatorFollowTheWebLayer() throws Exception {
		web("updateHeaderArea", "{\"title\":\"News\",\"showBackButton\":true}");
		assertEquals("News", activity.getTitle().toString());
		assertTrue(upArrow());
		web("updateHeaderArea", "{\"title\":\"Home\",\"showBackButton\":false}");
		assertFalse(upArrow());

		web("AIndicatorStart", null);
		assertTrue(progressShowing());
		web("AIndicatorStop", null);
		assertFalse(progressShowing());
	}

	@Test
	public void deviceQueriesAnswerTheWebLayer() throws Exception {
		web("detectOS", null);
		assertEquals("androidOS", lastSent());

		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, gpsStatus answers gpsInfo. With it on, nothing is sent, so the count stays
		// the same.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		web("gpsStatus", null);
		assertEquals("gpsInfo", lastSent());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		int before = sent().size();
		web("gpsStatus", null);
		assertEquals(before, sent().size());

		web("downloadCovers", null);
		List<String> firstLoad = sent().subList(before, sent().size());
		// The first downloadCovers sends two messages, and a second call sends nothing more.
		assertEquals(Arrays.asList("Here {\"testvalue\":\"Yes\"}", "itsFirstLoad"), firstLoad);
		web("downloadCovers", null);
		assertEquals(before + 2, sent().size());
	}

	@Test
	public void pageActionsMarkTheirTab() throws Exception {
		web("onfavPage", null);
		assertEquals(Arrays.asList(R.id.btn_fav), selectedTabs());
		// The detail page marks the main tab, not favourites.
		web("onfavPagedetail", null);
		assertEquals(Arrays.asList(R.id.btn_main), selectedTabs());

		web("onfavPage", null);
		web("backButtonArea", "{\"pageUrl\":\"index.html?pageName=news-list\"}");
		// Even with an empty payload, this action moves the mark back to the main tab.
		web("internalOrExternal", "{}");
		assertEquals(Arrays.asList(R.id.btn_main), selectedTabs());
	}

	@Test
	public void reloadAppLoadsTheMainPageAgain() throws Exception {
		click(R.id.btn_weather);
		web("ReloadApp", null);
		assertEquals(MAIN_PAGE, shadowOf(webView()).getLastLoadedUrl());
		assertTrue(progressShowing());
		// The startup location alert is the only non-progress dialog, so reloading adds none of
		// its own.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
	}

	private List<View> refineButtons() {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view in the window whose text contains "Refine", so at most one is
		// expected.
		activity.getWindow().getDecorView().findViewsWithText(found, "Refine", View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	@Test
	public void refineButtonShowsForARefinablePageAndSendsItsUrl() throws Exception {
		assertTrue(refineButtons().isEmpty());
		web("refineButtonArea", "{\"refineUrl\":\"index.html?pageName=events-list&refine=1\"}");
		assertEquals(1, refineButtons().size());

		refineButtons().get(0).performClick();
		assertEquals("refineButtonClicked {\"refineParam\":\"index.html?pageName=events-list&refine=1\"}", lastSent());
		// A header update takes the refine button away again.
		web("updateHeaderArea", "{\"title\":\"Events\",\"showBackButton\":false}");
		assertTrue(refineButtons().isEmpty());
	}
}
