/*
 * Hosts the app's screens as fragments in one content container: login first, then, after a
 * successful login, the areas home screen with a dropdown list in the action bar. Picking an area,
 * from the dropdown or from the areas fragment, goes through onAreaSelected, which pushes that
 * area's fragment onto the back stack. The back-stack listener then brings the area field and the
 * dropdown selection into line with whatever fragment is shown. The flags allowKill, getAd,
 * getBrowserAd and isChangingConfiguration link the lifecycle callbacks: leaving the activity
 * posts a delayed finish with result 900, unless an interstitial ad or a configuration change is
 * under way.
 */
package com.evnoza.battery.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.android.mms.MmsConfig;
import com.flurry.android.FlurryAgent;
import com.evnoza.battery.App;
import com.evnoza.battery.R;
import com.evnoza.battery.fragments.AreasFragment;
import com.evnoza.battery.fragments.BrowserFragment;
import com.evnoza.battery.fragments.CameraFragment;
import com.evnoza.battery.fragments.FilesFragment;
import com.evnoza.battery.fragments.LoginFragment;
import com.evnoza.battery.fragments.LogsFragment;
import com.evnoza.battery.fragments.MenuFragment;
import com.evnoza.battery.fragments.PeopleFragment;
import com.evnoza.battery.fragments.TourFragment;
import com.evnoza.battery.fragments.WebFragment;
import com.evnoza.battery.utilities.Shaker;
import com.evnoza.helpers.AdHelper;
import com.evnoza.managers.ReviewsManager;
import com.evnoza.utilities.DeviceUtils;
import com.evnoza.utilities.ReleaseUtils;

public class MainActivity extends SherlockFragmentActivity implements
ActionBar.OnNavigationListener, AreasFragment.OnAreaSelectedCallback,
LoginFragment.OnLoginCallback, Shaker.Callback {
	/**
	 * getAd is set when the camera area opens and is used up in onResume. getBrowserAd is set when
	 * the browser opens and is used up by the back-stack listener once the areas screen shows
	 * again.
	 */
	boolean isChangingConfiguration, getAd = false, getBrowserAd = false;
	ActionBar actionBar;
	/**
	 * R.id of the area on screen. onNavigationItemSelected compares against it, so picking the
	 * item already shown pushes nothing.
	 */
	int area;

	// Also called by showNavigation, so that the list selects the area that is shown.
	FragmentManager.OnBackStackChangedListener backStackListener;

	/**
	 * Holds the delayed onKill posted by onStop; onKill clears it.
	 */
	Handler handler;

	/**
	 * Created in onStart when shake-to-close is enabled; closed in onStop.
	 */
	Shaker shaker;

	Menu menu;

	/**
	 * While true, leaving the activity finishes it. It is set false just before an interstitial is
	 * requested, so the stop caused by the ad does not close the app; onKill then turns it back to
	 * true instead of finishing.
	 */
	boolean allowKill = true;

	public void setAllowKill(boolean value) {
		allowKill = value;
	}

	// Setup the activity on create. This includes disabling the progress
	// bar and displaying the correct initial fragment.
	// ---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Setup the progress window state
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// requestFeature only works before content is set, so it comes ahead of setContentView.
		setProgressBarVisibility(false);

		// Call the super
		super.onCreate(savedInstanceState);

		// Set the window to secure so that the screenshot is ignored.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		// Set the main content
		setContentView(R.layout.activity_main);
		
		// Get the action bar
		actionBar = getSupportActionBar();
		// The title is hidden; showNavigation puts the area dropdown in its place.
		actionBar.setDisplayShowTitleEnabled(false);

		// The listener is kept in a field so showNavigation can run it directly. Each branch maps
		// the fragment in R.id.content to its area id and to a dropdown position from 0 to 6,
		// which must follow the order of R.array.areas and the cases in onNavigationItemSelected.
		getSupportFragmentManager().addOnBackStackChangedListener(
				backStackListener = new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						// List mode is restored first on every change, so leaving the browser
						// brings the dropdown back; only the browser branch switches to standard
						// mode.
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

						Fragment current = getSupportFragmentManager()
								.findFragmentById(R.id.content);

						if (current instanceof AreasFragment) {
							area = R.id.areas;
							actionBar.setSelectedNavigationItem(0);

							// Coming back to the areas screen after the browser asks for one
							// interstitial. The flag is cleared first so later back-stack changes
							// do not ask again.
							if (getBrowserAd) {
								getBrowserAd = false;

								setAllowKill(false);
								if (App.SubscriptionManager
										.checkSubscription(null) == false) {
									AdHelper.getInterstitialAd(
											MainActivity.this,
											3);
								}
							}
						}
						if (current instanceof LogsFragment) {
							area = R.id.logs;
							actionBar.setSelectedNavigationItem(1);

						}

						if (current instanceof FilesFragment) {
							area = R.id.files;
							actionBar.setSelectedNavigationItem(2);
						}

						if (current instanceof PeopleFragment) {
							area = R.id.people;
							actionBar.setSelectedNavigationItem(3);
						}

						if (current instanceof CameraFragment) {
							area = R.id.camera;
							actionBar.setSelectedNavigationItem(4);
						}

						if (current instanceof BrowserFragment) {
							area = R.id.browser;
							actionBar.setSelectedNavigationItem(5);
							actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
						}

						if (current instanceof TourFragment) {
							area = R.id.tour;
							actionBar.setSelectedNavigationItem(6);
							
						}
					}
				});

		// If the instance state is null adda new login fragment
		if (savedInstanceState == null) {
			// On a fresh start login is added without a back-stack entry, so pressing back from
			// login leaves the activity.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content, new LoginFragment()).commit();

		}
		// otherwise, just ensure everything is properly set up
		else {
			// After recreation the fragment manager restores the fragments by itself; only the
			// navigation needs rebuilding, and only once login has been passed.
			Fragment login = getSupportFragmentManager().findFragmentById(
					R.id.content);
			if ((login instanceof LoginFragment) == false)
				showNavigation();

		}
	}

	// Sets a flag to prevent the activity from closing while it's
	// changing configurations
	// ----------------------------------------------------------------------------------------------
	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// onStop posts its kill 100 ms later, which leaves room for this callback to set the flag
		// during a configuration change; onKill then skips finishing. No object is retained.
		isChangingConfiguration = true;

		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// If Flurry Analytics is enabled then set up everything
		if (App.Config.isFlurryAnalyticsEnabled()) {
			// The session opened here is closed in onStop. The user id stays "TEST" when the
			// device brand is "generic"; otherwise it is the id from DeviceUtils.
			FlurryAgent.onStartSession(this,
					getString(R.string.flurry_analytics_id));
			// Get the user ID
			String userId = "TEST";

			// Try and get the default device ID
			if ("generic".equals(Build.BRAND.toLowerCase()) == false) {

				// Get the default ID
				userId = DeviceUtils.getDeviceId(this);
			}

			// Set the ID on flurry.
			FlurryAgent.setUserId(userId);
		}
		// Any earlier shaker is closed before a new one is created, so restarting never leaves two
		// of them running.
		if (App.Settings.isShakeToCloseEnabled()) {

			double shakeValue = App.Settings.getShakeToCloseSensitivity();

			if (shaker != null)
				shaker.close();
			shaker = new Shaker(this, shakeValue, 100, this);
		}

	}

	/**
	 * Created by the delayed task in onLoginSuccess; cancelled in onPause.
	 */
	ReviewsManager reviewsManager;

	@Override
	protected void onPause() {
		super.onPause();
		if (reviewsManager != null)
			reviewsManager.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Tell Flurry that a session ended
		if (App.Config.isFlurryAnalyticsEnabled())
			FlurryAgent.onEndSession(this);

		if (shaker != null)
			shaker.close();

		// For example: the user presses home, so onStop runs with isFinishing false and allowKill
		// true; 100 ms later onKill finishes the activity with result 900. When the activity is
		// already finishing, through back or finish, nothing is posted.
		if (isFinishing() == false && allowKill) {

			handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Kill everything
					onKill();
				}
			}, 100);
		}
	}

	/**
	 * With allowKill false, as while an ad is shown, this call does not finish; it only re-arms
	 * allowKill so the next stop does finish. Result 900 is the same code onActivityResult
	 * responds to, so a chain of activities that handle it this way closes together.
	 */
	public void onKill() {
		// Clean up the handler
		handler = null;

		// If we aren't changing configurations then destroy everything
		if (isChangingConfiguration == false) {
			if (allowKill) {
				setResult(900);
				finish();
			} else
				allowKill = true;
		}
	}

	// Switch to the area the user picked in the navigation list
	// ---------------------------------------------------------------------------------------
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// The positions follow the dropdown order. The back-stack listener sets area before it
		// selects an item, so if that selection calls back here, the guard stops a second push.
		switch (itemPosition) {
		case 0:
			if (area != R.id.areas) {
				onAreaSelected(R.id.areas);
			}
			break;
		case 1:
			if (area != R.id.logs)
				onAreaSelected(R.id.logs);

			break;
		case 2:
			if (area != R.id.files)
				onAreaSelected(R.id.files);

			break;
		case 3:
			if (area != R.id.people)
				onAreaSelected(R.id.people);

			break;
		case 4:
			if (area != R.id.camera)
				onAreaSelected(R.id.camera);

			break;
		case 5:
			if (area != R.id.browser)
				onAreaSelected(R.id.browser);

			break;
		case 6:
			if (area != R.id.tour)
				onAreaSelected(R.id.tour);

			break;

		}

		return true;
	}

	@Override
	public void onAreaSelected(final int area) {

		FragmentTransaction transaction = null;

		// The field is updated before the transaction is built, so navigation callbacks fired by
		// the commit already see the new area.
		this.area = area;

		// Each case logs a Flurry page view and event, then builds a transaction with a back-stack
		// entry. An id with no case leaves the transaction null, and nothing is committed.
		switch (this.area) {
		case R.id.areas:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Home");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right)

					.replace(R.id.content, new AreasFragment())
					.addToBackStack("areas");

			break;
		case R.id.logs:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Logs");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right)

					.replace(R.id.content, new LogsFragment())
					.addToBackStack("logs");

			break;
		case R.id.files:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Files");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right)

					.replace(R.id.content, new FilesFragment())
					.addToBackStack("files");

			break;
		case R.id.people:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Contacts");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right)

					.replace(R.id.content, new PeopleFragment())
					.addToBackStack("people");

			break;
		case R.id.camera:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Camera");
			}

			// Camera, like tour, is added on top of the current fragment rather than replacing it,
			// and has no slide animations.
			transaction = getSupportFragmentManager()
					.beginTransaction()

					.add(R.id.content, new CameraFragment())
					.addToBackStack("camera");

			// An interstitial is requested on the next onResume.
			getAd = true;

			break;
		case R.id.browser:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Browser");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right)

					.replace(R.id.content, new BrowserFragment())
					.addToBackStack("browser");

			// The ad is deferred until the back-stack listener sees the areas screen again.
			getBrowserAd = true;
			break;
		case R.id.tour:

			if (App.Config.isFlurryAnalyticsEnabled()) {
				FlurryAgent.onPageView();
				FlurryAgent.logEvent("Entered Tour");
			}

			transaction = getSupportFragmentManager()
					.beginTransaction()

					.add(R.id.content, new TourFragment())
					.addToBackStack("tour");

			break;
		}

		if (transaction != null)
			transaction.commit();
	}

	// Closes the activity once the shaking stops.
	// ---------------------------------------------------------------------------------------
	@Override
	public void shakingStarted() {
	}

	@Override
	public void shakingStopped() {
		if (isFinishing() == false)
			finish();
	}

	/**
	 * The browser, files and web fragments each get first refusal. The default behaviour (pop the
	 * back stack or finish) runs only when the current fragment is none of them or its
	 * onBackPressed returns false.
	 */
	@Override
	public void onBackPressed() {
		// Let the current fragment handle the back button first.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.content);

		// Else lets handle everything.
		if (((fragment instanceof BrowserFragment) == false || ((BrowserFragment) fragment)
				.onBackPressed() == false))
			if (((fragment instanceof FilesFragment) == false || ((FilesFragment) fragment)
					.onBackPressed() == false))

				if (((fragment instanceof WebFragment) == false || ((WebFragment) fragment)
						.onBackPressed() == false))
					super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child that finished with 900 makes this activity finish with 900 too; other result
		// codes are ignored here.
		switch (resultCode) {

		case 900:
			setResult(900);
			finish();
			break;
		}
	}

	// Custom Callbacks
	// **********************************************************************************************

	// Shows the areas once the user has logged in.
	// ---------------------------------------------------------------------------------------
	@Override
	public void onLoginSuccess() {

		// This is a replace with no back-stack entry, so login is dropped and pressing back from
		// home leaves the activity.
		getSupportFragmentManager()
				.beginTransaction()

				.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right)

				.replace(R.id.content, new AreasFragment()).commit();

		// -1 is the default meaning no id was supplied. With a "text" or "call" type, the logs
		// area is pushed on top of home.
		long id = getIntent().getLongExtra(
				"com.evnoza.batter.EXTRA_ID", -1);

		if (id != -1L) {
			String type = getIntent().getStringExtra(
					"com.evnoza.batter.EXTRA_TYPE");

			if (type != null) {

				if (type.equals("text"))
					onAreaSelected(R.id.logs);

				if (type.equals("call"))
					onAreaSelected(R.id.logs);

			}

		}

		// The follow-up waits for the medium animation time, so it runs after the slide-in.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// The activity may already have finished itself after the user left.
				if (isFinishing())
					return;

				ReleaseUtils.show(MainActivity.this);

				reviewsManager = new ReviewsManager(MainActivity.this);
				reviewsManager.askForReview();

				SharedPreferences settings = getSharedPreferences(
						"firstRunPreference", Context.MODE_PRIVATE);

				// The flag is written and committed before the dialog appears, so the welcome
				// prompt shows on the first run only; every later run goes to the SMS-app prompt.
				if (settings.getBoolean("isFirstRun", true)) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isFirstRun", false);
					editor.commit();

					FlurryAgent.logEvent("Install");

					new AlertDialog.Builder(MainActivity.this)
							.setTitle("Welcome to Text Hider Plus")
							.setMessage("Take a Quick Tour of the app?")
							.setPositiveButton("Get Started",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											onAreaSelected(R.id.tour);
										}
									}).setNegativeButton("No Thanks", null)
							.create()

							.show();
				}

				else
					showSetSmsApp();
				// Runs on every path through this task, including the first run.
				showNavigation();
			}
		}, getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}

	// Show everything that is needed when the navigation is shown.
	// ---------------------------------------------------------------------------------------
	public void showNavigation() {

		// The item order of R.array.areas is what gives dropdown positions 0 to 6 their meaning.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.action_list, android.R.id.text1,
				getResources().getTextArray(R.array.areas));

		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, this);
		// After a recreation, or an area opened from the intent, the area shown is not home.
		backStackListener.onBackStackChanged();
		actionBar.setIcon(R.drawable.ic_home);

		// MenuFragment is added with a tag and no container. The tag check stops a duplicate when
		// the manager has already restored it after recreation.
		if (getSupportFragmentManager().findFragmentByTag("menu") == null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This can run from the delayed login task after state has been saved, when a
					// plain commit would throw. commitAllowingStateLoss and the empty catch keep
					// that from crashing.
					try {
						getSupportFragmentManager()
								.beginTransaction()
								.add(new MenuFragment(), "menu")
								.commitAllowingStateLoss();
					} catch (IllegalStateException e) {

					}

				}
			});

		}
	}

	public void showHelp(int id) {
		Fragment fragment = new WebFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		// Each help id maps to a page bundled in the assets. Any other id only shows a toast and
		// returns, so no fragment is pushed.
		switch (id) {
		case R.id.help_faq:
			args.putString("url", "file:///android_asset/faq.html");
			break;
		case R.id.help_logs:
			args.putString("url", "file:///android_asset/logs.html");
			break;
		case R.id.help_texts:
			args.putString("url", "file:///android_asset/texts.html");
			break;
		case R.id.help_files:
			args.putString("url", "file:///android_asset/files.html");
			break;
		case R.id.help_people:
			args.putString("url", "file:///android_asset/people.html");
			break;
		case R.id.help_person:
			args.putString("url", "file:///android_asset/person.html");
			break;
		case R.id.help_browser:
			args.putString("url", "file:///android_asset/browser.html");
			break;
		default:
			Toast.makeText(this, "No help for this screen.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		getSupportFragmentManager()
				.beginTransaction()

				.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right)
				.replace(R.id.content, fragment).addToBackStack("help").commit();
	}

	public void showSetSmsApp() {
		// Applies from KitKat on, and only when MmsConfig.isSmsEnabled reports false. The prompt
		// is skipped for good once "suppress" has been stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MmsConfig.isSmsEnabled(this) == false) {
			final SharedPreferences defaultSmsAppPrefs = getSharedPreferences("default_sms",
					Context.MODE_PRIVATE);
			if (defaultSmsAppPrefs.getBoolean("suppress", false) == false) {

				LinearLayout ll = new LinearLayout(new ContextThemeWrapper(this,
						R.style.AppDialogTheme));
				ll.setPadding(15, 5, 15, 0);

				final TextView message = new TextView(this);
				final CheckBox doNotShow = new CheckBox(this);

				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(message, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// "shown" counts earlier displays, so the opt-out box appears from the third
				// display on. For example: the first display reads 0 and no box appears, the
				// second reads 1, and the third reads 2 and adds the box.
				if (defaultSmsAppPrefs.getInt("shown", 0) >= 2) {
					doNotShow.setText("Don't show this message again");
					ll.addView(doNotShow);
				}

				message.setTextSize(18.0f);
				message.setText(R.string.warning_set_sms);

				new AlertDialog.Builder(this)
						.setTitle("Warning")
						.setView(ll)
						.setPositiveButton(R.string.label_set_now,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Asks the user to make this package the default SMS app.
										// The result comes back to onActivityResult with request
										// code 1, where only result code 900 is acted on.
										Intent intent = new Intent(
												Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
										intent.putExtra(
												Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
												getPackageName());
										if (doNotShow.isChecked())
											defaultSmsAppPrefs.edit()
													.putBoolean("suppress", true).apply();
										startActivityForResult(intent, 1);
									}
								})
						.setNegativeButton(R.string.label_not_now,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (doNotShow.isChecked())
											defaultSmsAppPrefs.edit()
													.putBoolean("suppress", true).apply();
									}
								}).show();

				// The counter goes up when the dialog is shown, whichever button is pressed later.
				defaultSmsAppPrefs.edit()
						.putInt("shown", defaultSmsAppPrefs.getInt("shown", 0) + 1)
						.apply();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first resume after the camera area was chosen requests an ad and keeps allowKill
		// off. Every other resume turns it back on, so leaving the app finishes it again.
		if (getAd) {
			getAd = false;

			setAllowKill(false);
			if (App.SubscriptionManager.checkSubscription(null) == false) {
				AdHelper.getInterstitialAd(MainActivity.this,
						3);
			}
		} else
			setAllowKill(true);
	}

}
