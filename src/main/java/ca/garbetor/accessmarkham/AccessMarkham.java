/*
 * Hosts a hybrid web app in a Cordova activity. The bundled HTML pages run in appView, and a
 * native action bar and five-button tab bar drive navigation by sending named actions to the
 * page's JavaScript. Actions coming back from the page arrive in onActionReceived. There they open
 * mail, dialer, browser or store intents, update the title and up button, toggle the refine menu
 * item, show or hide a progress dialog, or record the page trail in urlStack. When the view shows
 * an http page, navigation re-runs web framework initialization with overrideDefault set.
 * onInitWebFrameworkComplete then reloads the local main page and, after a fixed delay, sends the
 * action matching currentUrl.
 */
package ca.garbetor.accessmarkham;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.worklight.androidgap.api.WL;
import com.worklight.androidgap.api.WLActionReceiver;
import com.worklight.androidgap.api.WLInitWebFrameworkListener;
import com.worklight.androidgap.api.WLInitWebFrameworkResult;
import com.worklight.wlclient.api.WLClient;

import java.util.Stack;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

/*@
 * ===============================================
 * !!!!!   This is the main Java file !!!!!!!!!
 * ===============================================
 * This Java class contains the main activity of the android application
@*/

@SuppressLint("NewApi")
public class AccessMarkham extends CordovaActivity implements
		WLInitWebFrameworkListener, WLActionReceiver {
	/**
	 * Read by onCreateOptionsMenu to show the refine item. refineclick sets it true, and openMain
	 * and updateHeaderArea clear it, each followed by invalidateOptionsMenu so the menu is rebuilt
	 * with the new value.
	 */
	boolean refinebtn = false;
	/**
	 * The single progress dialog shared by page loads and the AIndicator actions; it is null until
	 * showProgressDialog first runs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Tab bar image buttons, assigned only in the first-setup branch of
	 * onInitWebFrameworkComplete. Each tab handler sets one of them to its "_down" drawable and
	 * the other four to their plain drawables.
	 */
	private ImageView mainButton;
	private ImageView favButton;
	private ImageView contactusButton;
	private ImageView weatherButton;
	private ImageView settingButton;
	/**
	 * Trail of local page URLs used by back(). Contact, weather, favourites and settings reset it
	 * to a single "#home" entry, and backButtonArea pushes each page the web layer reports.
	 */
	Stack<String> urlStack;
	/**
	 * Value last reported by refineButtonArea, sent back as refineParam when the refine menu item
	 * is tapped.
	 */
	String refineUrl;
	/**
	 * Raw pageUrl last reported by backButtonArea; back() sends it as testParam, and
	 * internalOrExternal tests it for section substrings.
	 */
	private String urlPage = "index.html";

	/* =============================================================================
	 * Shows a modal progress dialog, replacing any dialog already shown
	 * =============================================================================
	 */

	public void showProgressDialog() {
		// Dismissing first means repeated calls replace the visible dialog rather than stacking a
		// second one over it.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage("Please Wait...");
		// Touches outside the dialog do not close it, so it stays until dismissProgressDialog
		// runs.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Every exception is swallowed, which covers the call before any dialog exists, when
		// progressDialog is still null.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * This code requests the action bar for the application window
		 */
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		/*
		 * Creates the Worklight instance using the current activity context
		 * and initializes the web framework.
		 */
		WL.createInstance(this);
		// Created before any action can arrive, because backButtonArea pushes onto it.
		urlStack = new Stack<String>();

		// This activity is passed as the listener, so the result arrives in
		// onInitWebFrameworkComplete, which loads the main page and builds the tab bar.
		WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);

		// Registers this activity so actions sent from the page's JavaScript reach
		// onActionReceived.
		WL.getInstance().addActionReceiver(this);

		WL.getInstance().sendActionToJS("fromInt");

	}

	/*
	 * =============================================================================
	 * The following code is the implementation of the interface method
	 * =============================================================================
	 */
	boolean backbtn;
	/**
	 * True while a reinitialization started from an http page is pending. It makes
	 * onInitWebFrameworkComplete take the reload-and-restore branch instead of first-time setup,
	 * and while it is true backButtonArea records nothing.
	 */
	private boolean overrideDefault = false;
	/**
	 * Runs after every web framework initialization: once from onCreate, then again for each
	 * re-init from the tab handlers, back handling or ReloadApp.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onInitWebFrameworkComplete(WLInitWebFrameworkResult result) {

		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only the network location provider is checked here; gpsStatus checks the GPS provider
		// separately when the page asks.
		boolean statusOfNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if(!statusOfNetworkLocation){
			// Location service is disabled, offer to open the settings (only once)
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The positive button is labelled "Cancel" and only closes the dialog; the negative
			// "Settings" button opens the system settings screen.
			builder.setMessage(
					"Location service is disabled. Click on Settings to turn it on for location based features")
					.setCancelable(false).setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
								}
							}).setNegativeButton("Settings",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									startActivityForResult(
											new Intent(
													Settings.ACTION_SETTINGS),
											0);
								}
							});
			final AlertDialog alert = builder.create();


			// isFirstTime is a field, so the prompt is shown at most once per activity instance
			// even though this method runs on every re-init.
			if(isFirstTime == true){
				isFirstTime = false;
				alert.show();
			}

		}
		/*
		 * The following code checks if initialise web frame work was successful or failed
		 */
		if (result.getStatusCode() == WLInitWebFrameworkResult.SUCCESS) {
			// Successful
			super.setIntegerProperty("loadUrlTimeoutValue", 60000);
			// Re-init branch: the local main page is loaded again, and the section the user asked
			// for is restored afterwards from currentUrl.
			if (overrideDefault) {

				this.loadUrl(WL.getInstance().getMainHtmlFilePath());
				showProgressDialog();
				// Wait for the main page to load, then restore the page selected before the reload
				new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 6000 ms wait runs on a background thread so the UI is not
                            // blocked. The restore action is sent after the wait whether or not
                            // the page has finished loading.
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Switches back to the UI thread because the restore step dismisses the
                        // progress dialog.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@");
                                System.out.println("current url is @@@@@@@@@@@@  " + currentUrl);
                                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@");
                                // Substrings are tested in this order and the first match wins;
                                // anything unmatched falls back to mainclick. For example,
                                // "...index.html#fav-landing-page" sends favclick, while
                                // "...index.html#home" matches nothing and sends mainclick.
                                if (currentUrl.contains("news-list")) {
                                    WL.getInstance().sendActionToJS("newsclickExt");
                                } else if (currentUrl.contains("events-list")) {
                                    WL.getInstance().sendActionToJS("eventclickExt");
                                } else if (currentUrl.contains("Winter-Roads-List")) {
                                    WL.getInstance().sendActionToJS("winterclickExt");
                                } else if (currentUrl.contains("majorcityprojects-list")) {
                                    WL.getInstance().sendActionToJS("majorclickExt");
                                } else if (currentUrl.contains("venues-list")) {
                                    WL.getInstance().sendActionToJS("venuesclickExt");
                                } else if (currentUrl.contains("facilities-list")) {
                                    WL.getInstance().sendActionToJS("facilitiesclickExt");
                                } else if (currentUrl.contains("whatsnew")) {
                                    WL.getInstance().sendActionToJS("wasteclickExt");
                                } else if (currentUrl.contains("contactus")) {
                                    WL.getInstance().sendActionToJS("contactusclick");
                                } else if (currentUrl.contains("fav-landing-page")) {
                                    WL.getInstance().sendActionToJS("favclick");
                                } else if (currentUrl.contains("setting-landing-page")) {
                                    WL.getInstance().sendActionToJS("settingclick");
                                } else if (currentUrl.contains("markhamlife")) {
                                    WL.getInstance().sendActionToJS("markhamlifeExt");
                                } else if (currentUrl.contains("navigatorwastemanagement")) {
                                    WL.getInstance().sendActionToJS("collectionExt");
                                } else {
                                    WL.getInstance().sendActionToJS("mainclick");
                                }
                                // Cleared here so later backButtonArea reports are recorded again
                                // and the next init takes this branch only if a handler sets the
                                // flag again.
                                overrideDefault = false;
                                dismissProgressDialog();
                            }
                        });

                    }
                }).start();
            } else {

				// First-setup branch: cookies, action bar styling and the tab bar are set up once,
				// here.
				CookieManager.getInstance();
				// Allow cookies for file:// URLs
				CookieManager.setAcceptFileSchemeCookies(true);

				// currentUrl starts at the local main page, which the restore branch maps to
				// mainclick.
				currentUrl = "file:///android_asset/www/default/index.html";

				this.loadUrl(WL.getInstance().getMainHtmlFilePath());

				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e5e1d6")));
				getActionBar().setDisplayShowHomeEnabled(false);


				// The tab bar is inserted as the second child of root, and its buttons are looked
				// up here. The tab handlers use these fields, so they depend on this branch having
				// run.
				View tabbar = LayoutInflater.from(this).inflate(R.layout.menu, null);
				mainButton = tabbar.findViewById(R.id.btn_main);
				contactusButton = tabbar.findViewById(R.id.btn_contactus);
				favButton = tabbar.findViewById(R.id.btn_fav);
				weatherButton = tabbar.findViewById(R.id.btn_weather);
				settingButton = tabbar.findViewById(R.id.btn_settings);

				root.addView(tabbar,1);

//setting main button as selected
				mainButton.setImageResource(R.drawable.main_down);

			}

			// These WebView settings and the client below are reapplied after every successful
			// init, in both branches.
			appView.getSettings().setJavaScriptEnabled(true);
			appView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The client shows the progress dialog at each page start and dismisses it on finish
			// or error, so every load in appView, local or remote, is covered.
			appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					showProgressDialog();
					super.onPageStarted(view, url, favicon);
				};

				public void onPageFinished(WebView view, String url) {
					dismissProgressDialog();

					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					dismissProgressDialog();

					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			});
		} else {
			// Handle WL.getInstance().initializeWebFramework failure
			handleWebFrameworkInitFailure(result);
		}
		// Runs after both a successful and a failed init.
		String brand = Build.BRAND;
		System.out.println("Brand Name"+brand);
		//Requesting location permission on non-BlackBerry devices
		if (!brand.equalsIgnoreCase("BlackBerry")) {

			//RUNTIME PERMISSIONS
			//request Location Permission if it has not been granted yet
			if (WLClient.getInstance().getContext()
					.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Only fine location is requested, with request code 0.
				String permissionRequests[] = {Manifest.permission.ACCESS_FINE_LOCATION};
				this.requestPermissions(permissionRequests, 0);
			}
		}

	}

	public void addTabBar() {
		View tabbar = LayoutInflater.from(this).inflate(R.layout.menu, null);
		root.addView(tabbar,1);
	}
	/*
	 * =============================================================================
	 * The following method shows an alert dialog in case the
	 * INIT web framework failed
	 * =============================================================================
	 */
	private void handleWebFrameworkInitFailure(
			WLInitWebFrameworkResult result) {
		// Creating an alert dialog with caption, close button, message
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The only button closes the activity, and the dialog is not cancelable, so a failed init
		// ends with the app closing.
		alertDialogBuilder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialogBuilder.setTitle(R.string.error);
		alertDialogBuilder.setMessage(result.getMessage());
		alertDialogBuilder.setCancelable(false).create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refine, menu);
		// Refine visibility comes from refinebtn and is recomputed each time invalidateOptionsMenu
		// rebuilds the menu.
		menu.findItem(R.id.menubtn_refine).setVisible(refinebtn);
		return true;
	}
	/*
	 * =============================================================================
	 * ActionBar- Tab bar button clicks
	 * This code handles all the click events of the Tab bars
	 * =============================================================================
	 */
	public void openContactUs (View v){
		// The trail is reset to just "#home", so the up button leads back to the home page.
		// currentUrl is set before the branch so the restore path can bring back contact us.
		urlStack = new Stack<String>();
		urlStack.push("file:///android_asset/www/default/index.html#home");
		currentUrl = "file:///android_asset/www/default/index.html#contactus";
		String url = appView.getUrl();
		// On an http page the app is reinitialized and the restore branch later sends the action
		// chosen from currentUrl. On a local page the action is sent at once.
		if (url.startsWith("http")) {

			WL.createInstance(this);

			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		} else {
			overrideDefault = false;
			WL.getInstance().sendActionToJS("contactusclick");

		}

		/*Updating the tab bar icons when the contact us tab bar is clicked
		this selected pallet will be active until the user clicks on next tab bar*/
		contactusButton.setImageResource(R.drawable.contactus_down);
		// Marks contact us as selected; the same five-image pattern repeats in every tab handler.
		mainButton.setImageResource(R.drawable.main);
		favButton.setImageResource(R.drawable.fav);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings);
	}

	/*
	 *
	 * =============================================================================
	 * ActionBar- Tab bar button clicks
	 * This code handles all the click events of the Tab bars
	 * =============================================================================
	 */
	public void openMain (View v){
		// Hides the refine item and rebuilds the menu. Unlike the other tabs, urlStack is left as
		// it was.
		refinebtn = false;
		invalidateOptionsMenu();
		// currentUrl has no fragment, so the restore branch falls through to its mainclick
		// default.
		currentUrl = "file:///android_asset/www/default/index.html";
		String url = appView.getUrl();
		if (url.startsWith("http")) {

			WL.createInstance(this);

			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		} else {
			overrideDefault = false;
			WL.getInstance().sendActionToJS("mainclick");

		}

		/*Updating the tab bar icons when the main tab bar is clicked
		this selected pallet will be active until the user clicks on next tab bar*/
		favButton.setImageResource(R.drawable.fav);
		mainButton.setImageResource(R.drawable.main_down);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings);
	}

	/*=========================================WEATHER=======================================================
	 * This code handles all the click events of the Tab bars
	 * =============================================================================
	 */
	public void openWeather (View v){
		// Weather loads a remote page directly, with no action sent. Tracing up from here: the
		// stack is ["#home"], back() pops "#home" and empties the stack, the up button is hidden,
		// and since appView is on an http page it re-inits. The restore branch finds no match for
		// "#home" and sends mainclick.
		urlStack = new Stack<String>();
		urlStack.push("file:///android_asset/www/default/index.html#home");
		currentUrl = "http://weather.gc.ca/city/pages/on-85_metric_e.html";
		this.loadUrl("http://weather.gc.ca/city/pages/on-85_metric_e.html");
		// Changing the images to selected indicating this tab bar is active right now
		favButton.setImageResource(R.drawable.fav);
		mainButton.setImageResource(R.drawable.main);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather_down);
		settingButton.setImageResource(R.drawable.settings);

		// Setting the global title for the action bar
		setTitle("Weather");
		// The up button is enabled here so the user can leave the remote page through back().
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}


	/*
	 * ===================================FAVOURITES==================================================================
	 * This code handles all the click events of the Tab bars
	 * =============================================================================
	 */
	public void openFav (View v){

		// Same pattern as contact us: the trail is reset to "#home", and currentUrl names the
		// favourites page for the restore branch.
		urlStack = new Stack<String>();
		urlStack.push("file:///android_asset/www/default/index.html#home");
		currentUrl ="file:///android_asset/www/default/index.html#fav-landing-page";
		 String url = appView.getUrl();
		 System.out.println("@@@@@@@@@@@@@@@@@@@@@URL is "+url);
		 if (url.startsWith("http")) {

			WL.createInstance(this);
			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		} else {
			 System.out.println("@@@@@@@@@@@@@@@@@@@@@else loop");
			 overrideDefault = false;
			WL.getInstance().sendActionToJS("favclick");

		}
		 System.out.println("@@@@@@@@@@@@@@@@@@@@@out");

		// Changing the images to selected indicating this tab bar is active right now
		favButton.setImageResource(R.drawable.fav_down);
		mainButton.setImageResource(R.drawable.main);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings);
	}

	/*
	 * ===================================SETTINGS==================================================================
	 * This code handles all the click events of the Tab bars
	 * =============================================================================
	 */
	public void openSettings (View v){

		// Same pattern for settings; currentUrl maps to settingclick in the restore branch.
		urlStack = new Stack<String>();
		urlStack.push("file:///android_asset/www/default/index.html#home");
		currentUrl = "file:///android_asset/www/default/index.html#setting-landing-page";
		String url = appView.getUrl();
		if (url.startsWith("http")) {

			WL.createInstance(this);

			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		} else {
			overrideDefault = false;
			WL.getInstance().sendActionToJS("settingclick");

		}

		// Changing the images to selected indicating this tab bar is active right now
		favButton.setImageResource(R.drawable.fav);
		mainButton.setImageResource(R.drawable.main);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings_down);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and returns true, so the default back handling does not
		// run. Other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String url = appView.getUrl();
			// Back always returns to the main page: re-init from an http page, or mainclick
			// locally. urlStack is not consulted, unlike back().
			if (url.startsWith("http")) {

				WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
				overrideDefault = true;
			} else {
				overrideDefault = false;
				WL.getInstance().sendActionToJS("mainclick");

			}
			favButton.setImageResource(R.drawable.fav);
			mainButton.setImageResource(R.drawable.main_down);
			contactusButton.setImageResource(R.drawable.contactus);
			weatherButton.setImageResource(R.drawable.weather);
			settingButton.setImageResource(R.drawable.settings);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		// Same behaviour as the back-key branch of onKeyDown: it returns to the main page and
		// never finishes the activity.
		String url = appView.getUrl();
		if (url.startsWith("http")) {

			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		} else {
			overrideDefault = false;
			WL.getInstance().sendActionToJS("mainclick");

		}
		favButton.setImageResource(R.drawable.fav);
		mainButton.setImageResource(R.drawable.main_down);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings);
	}
	/**
	 * Target page for the restore branch, written by the tab handlers and by back().
	 */
	private String currentUrl = "";
	/**
	 * Guards the location-settings prompt so it appears at most once per activity instance.
	 */
	boolean isFirstTime = true;

	/**
	 * Handler for the action bar up button. An empty stack finishes the activity. Otherwise it
	 * pops the next URL into currentUrl and updates the up button from what remains.
	 */
	private void back() {
		if (urlStack.size() <= 0) {
			finish();
		} else {

			currentUrl = urlStack.pop();
			if (currentUrl.endsWith("#home")) {
				// Popping "#home" discards the whole trail. The up button is then hidden, and a
				// later call with the stack still empty would finish the activity.
				urlStack = new Stack<String>();

			}

			// Example: with ["#home", X], popping X leaves one entry and the up button stays. The
			// next pop takes "#home", empties the stack and hides the button.
			if (urlStack.size() <= 0) {
				getActionBar().setDisplayHomeAsUpEnabled(false);
			} else {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}


			String url = appView.getUrl();
			System.out.println("UUUUUURRRRRLLLLL"+url);
			// From an http page the app reloads and the restore branch uses the popped currentUrl.
			if (url.startsWith("http")) {

				WL.createInstance(this);

				WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
				overrideDefault = true;
			} else {
				System.out.println("CCCCCCCUUUUUURRRRRLLLLL"+currentUrl);
				overrideDefault = false;
				try {
					JSONObject data = new JSONObject();
					// On a local page the last raw pageUrl in urlPage is sent, not the popped
					// currentUrl.
					data.put("testParam", urlPage);
					WL.getInstance().sendActionToJS("backButtonClicked", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Whichever branch ran, the main tab is shown as selected.
		favButton.setImageResource(R.drawable.fav);
		mainButton.setImageResource(R.drawable.main_down);
		contactusButton.setImageResource(R.drawable.contactus);
		weatherButton.setImageResource(R.drawable.weather);
		settingButton.setImageResource(R.drawable.settings);
	}


	// Handles the action bar item clicks (up button and refine button).
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow goes through back(); the refine item sends refineUrl to the page.
		case android.R.id.home:
			back();
		       return true;
		   case R.id.menubtn_refine:
		      refinebuttonclicked();
			   return true;
		   default:
		       return super.onOptionsItemSelected(item);
		}
		}

		private void refinebuttonclicked() {
			JSONObject refinedata = new JSONObject();
			try {
				// Wraps the last reported refineUrl under refineParam for the refineButtonClicked
				// action.
				refinedata.accumulate("refineParam", refineUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WL.getInstance().sendActionToJS("refineButtonClicked",refinedata);
		}

		@SuppressLint("NewApi")
		@Override
		public void onActionReceived(String action, JSONObject data) {

			// Dispatches on the action name; names with no matching branch are ignored. Helpers
			// that change views wrap their work in runOnUiThread.
			Log.d("AM", action);
			if(action.equals("sendEmailNative")){
				try {

					// Builds a mailto URI from mail, subject and body. Example: mail "M", subject
					// "Hi there", body "x y" gives "mailto:M?subject=Hi%20there&body=x%20y".
					StringBuffer buffer = new StringBuffer();
					buffer.append("mailto:");
					buffer.append(data.getString("mail"));
					buffer.append("?subject=");
					buffer.append(data.getString("subject"));
					buffer.append("&body="+data.getString("body"));

					// Only spaces are encoded; any other characters in the three values go into
					// the URI unchanged.
					String uriString = buffer.toString().replace(" ", "%20");

					startActivity(Intent.createChooser(new Intent(
							Intent.ACTION_SENDTO,
							Uri.parse(uriString)),
							"Send Feedback"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if(action.equals("phoneclick")){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				try {
					// If "number" is missing, the error is logged and the dialer still opens, with
					// no number set.
					intent.setData(Uri.parse("tel:" + data.getString("number")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}else if(action.equals("updateHeaderArea")){
				updateHeaderArea(data);
			}else if (action.equals("AIndicatorStop")) {
				aiindicatorStop();
			}else if (action.equals("detectOS")) {
				detectOS();

			}else if (action.equals("AIndicatorStart")) {
				aiindicatorStart();
			}else if (action.equals("backButtonArea")) {
				// While a reload-and-restore is pending, reported pages are not recorded in the
				// trail.
				if(!overrideDefault) {
					String baseUrl = "file:///android_asset/www/default/index.html";
					try {
						// Converts the query form to the fragment form. Example:
						// "index.html?pageName=news-list" becomes "index.html?#news-list", then
						// "#news-list", then the base URL plus "#news-list". That result is
						// pushed.
						String pageUrlValue = data.getString("pageUrl");
						urlPage = pageUrlValue;
						pageUrlValue = pageUrlValue.replace("pageName=","#");
						pageUrlValue = pageUrlValue.replace("index.html?","");
						pageUrlValue = baseUrl+pageUrlValue;
						urlStack.push(pageUrlValue);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if (action.equals("refineButtonArea")){
				refineclick(data);
			} else if(action.equals("openExternal")){
				try {
					// Hands pageUrl to another app. A missing handler or a missing pageUrl key
					// each show a toast instead of crashing.
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(data.getString("pageUrl")));
					startActivity(myIntent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(
							this,
							"No application can handle this request."
									+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}catch (JSONException e) {
					Toast.makeText(
							this,
							"Application Error!"
							,  Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else if (action.equals("internalOrExternal")){
				System.out.println(data);
				internalOrExternal();
			}else if(action.equals("downloadCovers")){
				downloadCovershere();
			}else if(action.equals("gpsStatus")){
				gpsStatus();
			}else if(action.equals("onfavPage")){
				onfavPage();
			}else if(action.equals("onfavPagedetail")){
				favdetail();
			}else if(action.equals("ReloadApp")){
				reloadApplication();
			}else if(action.equals("ratethisapplink")){
				ratethisapplink();
			}

		}

		/**
		 * Marks the main tab as selected; openMainView also uses it.
		 */
		private void favdetail() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					favButton.setImageResource(R.drawable.fav);
					mainButton.setImageResource(R.drawable.main_down);
					contactusButton.setImageResource(R.drawable.contactus);
					weatherButton.setImageResource(R.drawable.weather);
					settingButton.setImageResource(R.drawable.settings);
				}
			});
		}

		/**
		 * Marks the favourites tab as selected.
		 */
		private void onfavPage() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					favButton.setImageResource(R.drawable.fav_down);
					mainButton.setImageResource(R.drawable.main);
					contactusButton.setImageResource(R.drawable.contactus);
					weatherButton.setImageResource(R.drawable.weather);
					settingButton.setImageResource(R.drawable.settings);
				}
			});
		}

		private void downloadCovershere() {
		     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One-time notice keyed by the "firstTime" preference. If it is absent or false, "Here"
		// and "itsFirstLoad" are sent and the flag is stored as true, so later calls send nothing.
		if (!prefs.getBoolean("firstTime", false)) {
		                // notify the web layer about the first load of the application

						JSONObject data = new JSONObject();


						try {
							data.put("testvalue","Yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				WL.getInstance().sendActionToJS("Here",data);
						WL.getInstance().sendActionToJS("itsFirstLoad");

		                // mark first time has run.
		                SharedPreferences.Editor editor = prefs.edit();
		                editor.putBoolean("firstTime", true);
		                // commit writes the flag synchronously before the method returns.
		                editor.commit();
		            }
		 }

		private void detectOS() {
			String brand = Build.BRAND;
			System.out.println("Brand Name"+brand);
				// Tells the page which platform it is on by comparing the device brand with
				// "BlackBerry", ignoring case.
				if(brand.equalsIgnoreCase("BlackBerry") ){
					System.out.println("BlackBerry Brand Name"+brand);
					WL.getInstance().sendActionToJS("blackberryOS");
				}else {
					System.out.println("Android Brand Name"+brand);
					WL.getInstance().sendActionToJS("androidOS");
				}
		}

		private void ratethisapplink() {
			// Tries the store app through the market: scheme first; if no app handles it, the
			// catch opens the store web page for the same package.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				// no store app installed, open the store page in a browser
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
		}

		private void reloadApplication() {
			// Starts the reload-and-restore branch, which restores whatever page currentUrl names.
			WL.getInstance().initializeWebFramework(this.getApplicationContext(), this);
			overrideDefault = true;
		}

		private void gpsStatus() {
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// gpsInfo is sent only when the GPS provider is off; when it is on, nothing is sent.
			if(!statusOfGPS) {
				WL.getInstance().sendActionToJS("gpsInfo");
			}
		}

		private void internalOrExternal() {

			// If the last reported page matches any listed section substring, the main tab is
			// shown as selected; otherwise the tab images are left unchanged.
			if(urlPage.contains("fromExt")||urlPage.contains("news-list")||urlPage.contains("navigatorwastemanagement")||urlPage.contains("events-list")||urlPage.contains("markhamlife")||urlPage.contains("Winter-Roads-List")||urlPage.contains("majorcityprojects-list")||urlPage.contains("venues-list")||urlPage.contains("facilities-list")||urlPage.contains("whatsnew")||urlPage.contains("weather")){
						openMainView();

			}

		}

		private void openMainView() {
			favdetail();
		}

		private void clickbck(JSONObject data) {
			try {
				urlPage = data.getString("pageUrl");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		/**
		 * Hides the progress dialog on the UI thread when the page reports that its work is done.
		 */
		private void aiindicatorStop() {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
					dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}

		private void aiindicatorStart() {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
					// Replaces any visible dialog with a fresh one on the UI thread.
					dismissProgressDialog();
					showProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

				}
			});
		}
		private void refineclick(JSONObject data) {

				// If "refineUrl" is missing, refineUrl becomes null but the refine item is still
				// shown.
				String refineUrlPage = null;
				try {
					refineUrlPage = data.getString("refineUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
					refineUrl = refineUrlPage;
					refinebtn = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The menu is rebuilt on the UI thread so onCreateOptionsMenu picks up
							// refinebtn = true.
							invalidateOptionsMenu();
						}
					});
				}

	private void updateHeaderArea(JSONObject data) {

		 // code runs on the UI thread
	    runOnUiThread(new Runnable() {

	        @Override
	        public void run() {

				// Reads the title and the up-button flag from data. If parsing fails, the title
				// stays empty and backbtn keeps its previous value.
				String title = "";
				try {
					title = data.getString("title");
					 backbtn = data.getBoolean("showBackButton");
					 // Every header update hides the refine item; the page must send
					 // refineButtonArea again afterwards to bring it back.
					 refinebtn = false;
					 System.out.println(refinebtn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (backbtn) {
					getActionBar().setDisplayHomeAsUpEnabled(true);
				} else {
					getActionBar().setDisplayHomeAsUpEnabled(false);
				}
				setTitle(title);
				// Rebuilds the menu so the cleared refine flag takes effect.
				invalidateOptionsMenu();
		    }
	    });
	}

}
/*@
 * ===============================================
 * !!!!!   End of the Main Java file !!!!!!!!!
 * ===============================================
 */
