/*
 * Hosts a native game in a full-screen Android activity. onCreate passes the files path, the
 * decoded manifest config and the screen size class to the native library, and it loads optional
 * integration classes by reflection. onStart attaches a JNexusSurfaceView whose render thread
 * drives onFrame. The first onFrame call initialises the native side with the last known surface
 * size. Later calls run one native loop step and drain the key events that onKeyDown queued on the
 * UI thread, under the activity's monitor. Callers reach platform features through CallExtension,
 * which dispatches on a name string, while the lifecycle callbacks keep PresenceListener and the
 * render thread in step with visibility and the lock screen.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JNexusInterface extends Activity implements RenderListener {

	static {
		System.loadLibrary("native-activity");
	}

	private JNexusSurfaceView surfaceView;
	private AdManager adManager = null;
	private boolean keyguardLocked = false;
	private boolean initialized = false;
	/**
	 * Surface size handed to androidinit on the first frame; stays 800x480 unless onSurfaceChanged
	 * runs before that frame.
	 */
	private int surfaceWidth = 800;
	private int surfaceHeight = 480;

	/**
	 * KeyEvents added on the UI thread and removed by onFrame; every access is inside
	 * synchronized(this).
	 */
	private List keyEventQueue;
	/**
	 * Set by onKeyDown so that a frame racing with a fresh key press skips draining; onFrame
	 * clears it after each drain attempt.
	 */
	private boolean keyEventPending;

	private AssetManager assetManager;
	private ViewGroup layout;

	/**
	 * Values 0 to 4 passed to androidsetscreentype, chosen in onCreate from the configuration's
	 * screen layout size.
	 */
	private int screenTypeUnknown = 0;
	private int screenTypeSmall = 1;
	private int screenTypeNormal = 2;
	private int screenTypeLarge = 3;
	private int screenTypeXLarge = 4;

	// Tapjoy
	private ServiceManager tapjoyManager;

	// Flurry
	private ServiceManager flurryManager;

	/**
	 * Fills config_table from the "com.allatia.config" manifest entry. If the entry is missing or
	 * does not decode, the exception is swallowed and config_table stays null, so every readConfig
	 * returns "".
	 */
	private void loadConfig() {
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(getComponentName()
					.getPackageName(), PackageManager.GET_META_DATA);

			// Scrambled using base64 then the equivalent of ROT13
			String config_scrambled = (String) app.metaData
					.get("com.allatia.config");

			// Unscramble using the equivalent of ROT13 then base64 decode
			String config = decodeConfig(config_scrambled);

			// Settings are "key=value" pairs separated by ';', e.g. "a=1;b=2" gives a→1 and b→2; a
			// later duplicate key replaces the earlier one.
			String[] settings = config.split(";");

			config_table = new Hashtable();

			for (String setting : settings) {
				try {
					// Line breaks are stripped so that a value wrapped across lines in the
					// manifest still matches its key.
					setting = setting.replace("\n", "").replace("\r", "");
					// Only the text between the first and second '=' is kept as the value; an
					// entry with no '=' throws on parts[1] and is skipped.
					String parts[] = setting.split("=");
					config_table.put(parts[0], parts[1]);
				} catch (Exception y) {
					// Failed to parse/add this setting - just skip it
				}
			}
		} catch (Exception x) {
			// Failed to load config from manifest
		}
	}

	/**
	 * Sends a one-time device report through the LogEvent extension, e.g.
	 * "DEVICE_INFO_ONCE,Resolution,800x480,Model,...,API_LEVEL,...". A private preference flag
	 * stops later calls from sending it again.
	 */
	private void logDeviceInfo(int screenWidth, int screenHeight) {
		SharedPreferences prefs = getSharedPreferences("tentonslogging", Context.MODE_PRIVATE);
		boolean logDeviceInfo = prefs.getBoolean("logsystempropertiesonce",
				false);
		if (!logDeviceInfo) {
			CallExtension(JNexusInterface.this, "LogEvent",
					"DEVICE_INFO_ONCE,Resolution," + screenWidth + "x"
							+ screenHeight + "," + "Model," + Build.MODEL
							+ "," + "API_LEVEL," + Build.VERSION.SDK_INT);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("logsystempropertiesonce", true);
			// commit writes synchronously, so the flag is stored before this method returns.
			editor.commit();
		}
	}

	/**
	 * Rotates each ASCII letter 13 places within its own case and leaves other characters as they
	 * are, then Base64-decodes the result. For example, 'a'(97) becomes 'n'(110) and 'N'(78)
	 * becomes 'A'(65); applying the rotation twice restores the input. A null input throws, which
	 * loadConfig catches.
	 */
	private static String decodeConfig(String in) {
		StringBuilder pass2 = new StringBuilder();
		int code;
		for (int i = 0; i < in.length(); i++) {
			code = in.charAt(i);
			if (code >= 97 && code <= 109) {
				code += 13;
				pass2.append((char) code);
			} else if (code >= 110 && code <= 122) {
				code -= 13;
				pass2.append((char) code);
			} else if (code >= 65 && code <= 77) {
				code += 13;
				pass2.append((char) code);
			} else if (code >= 78 && code <= 90) {
				code -= 13;
				pass2.append((char) code);
			} else {
				pass2.append((char) code);
			}
		}

		byte[] data = Base64.decode(pass2.toString(), Base64.DEFAULT);
		// Bytes are turned into text with the platform default charset.
		return new String(data);
	}

	/**
	 * Loads an optional class by name and calls its no-argument constructor. Any failure,
	 * including a class not present in the build, yields null, and each caller treats null as
	 * "feature absent".
	 */
	private static Object createInstance(String name) {
		try {
			Class cls = Class.forName(name);
			return cls.newInstance();
		} catch (ClassNotFoundException e) {

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Returns a manifest meta-data value as text, or "" when the bundle or key is missing (the
	 * null from get throws on toString and is caught).
	 */
	private String getMetaData(String key) {
		String value = "";

		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(getComponentName()
					.getPackageName(), PackageManager.GET_META_DATA);
			value = app.metaData.get(key).toString();
		} catch (Exception x) {
			// Failed to get metadata - not available.
			value = "";
		}

		return value;
	}

	/**
	 * True when the active network is connected or still connecting; false when there is no active
	 * network or the service call fails.
	 */
	private boolean isNetworkAvailable() {
		boolean network = false;

		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager.getActiveNetworkInfo() != null) {
				network = manager.getActiveNetworkInfo()
						.isConnectedOrConnecting();
			}
		} catch (Exception x) {
			network = false;
		}

		return network;
	}

	/**
	 * Missing or non-numeric config values give 0, e.g. "7" gives 7 and "" gives 0.
	 */
	private int readConfigInt(String key) {
		int value = 0;

		try {
			value = Integer.parseInt(readConfig(key));
		} catch (Exception x) {
			value = 0;
		}

		return value;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; anything else, including a
	 * missing key, is false.
	 */
	private boolean readConfigBoolean(String key) {
		boolean value = false;

		try {
			value = Boolean.parseBoolean(readConfig(key));
		} catch (Exception x) {
			value = false;
		}

		return value;
	}

	// OpenFeint
	private OpenfeintBridge openfeintBridge = null;

	/**
	 * Builds the bridge at most once, and only while a network is available. It stays null, and is
	 * retried on each GameCenter call, until creation succeeds.
	 */
	private void initOpenfeint() {
		if (isNetworkAvailable() && openfeintBridge == null) {
			openfeintBridge = (OpenfeintBridge) createInstance("com.allatia.OpenfeintManager");
			if (openfeintBridge != null) {
				String productKey = readConfig("openfeint.productkey");
				String secretKey = readConfig("openfeint.secretkey");
				String gameName = readConfig("openfeint.gamename");
				int appID = readConfigInt("openfeint.appid");
				openfeintBridge.init(productKey, secretKey, gameName, appID);
			}
		}
	}

	// Keyboard input from system keyboard
	private static void toggleSoftKeyboard(Activity activity, boolean showKeyboard) {
		// The toggle happens only when the requested flag equals isActive(); in every other case
		// the call changes nothing.
		InputMethodManager imm = null;
		if (activity.getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
			imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		try {
			if (imm != null) {
				if (showKeyboard == imm.isActive())
					imm.toggleSoftInput(0, 0);
			}
		} catch (Exception e) {
		}

	}

	private Hashtable config_table;

	/**
	 * Returns "OK" or "0" for most names. LogEvent and the IAP names return whatever the forwarded
	 * manager returns. Handling runs in several independent chains, so one name can pass a branch
	 * in the first chain and still be compared in the later ones before returning result.
	 */
	public String CallExtension(Object sender, String name, String value) {
		String result = "0";

		if (name.compareTo("LogEvent") == 0 && flurryManager != null) {
			result = flurryManager.CallExtension(this, name, value);
		} else if (name.compareTo("ANDROID_POPUP") == 0) {
			try {
				// Value is ';'-separated and the second field is the popup text; fewer than two
				// fields throws and nothing is shown.
				final String[] parts = value.split(";");
				// Dialogs must be built on the UI thread, and this method can be called from other
				// threads.
				runOnUiThread(new PopupRunnable(this, parts[1]));
			} catch (Exception x) {
			}
		} else if (name.compareTo("BeginKeyboardInput") == 0) {
			toggleSoftKeyboard(JNexusInterface.this, true);
			return "OK";
		} else if (name.compareTo("EndKeyboardInput") == 0) {
			toggleSoftKeyboard(JNexusInterface.this, false);
			return "OK";
		} else if (name.compareTo("GameCenter") == 0) {
			initOpenfeint();
			if (openfeintBridge == null)
				return "0";
			else {
				if (openfeintBridge.openGameCenter())
					return "OK";
				else
					return "0";
			}
		}

		// Tapjoy - only the IAP calls are passed on
		if (tapjoyManager != null) {
			if (name.compareTo("IAP_RequestItemData") == 0
					|| name.compareTo("IAP_IsAvailable") == 0
					|| name.compareTo("IAP_IsOffersSupported") == 0
					|| name.compareTo("IAP_OpenOffers") == 0
					|| name.compareTo("IAP_PurchaseItem") == 0) {
				result = tapjoyManager.CallExtension(this, name, value);
			}
		}

		// The ad names are handled only when an ad manager was loaded in onCreate; without one
		// they fall through and return "0".
		if (adManager != null) {
			if (name.compareTo("ADS_REQUEST_AD") == 0) {
				return "0";

			} else if (name.compareTo("ADS_REQUEST_NEW_AD") == 0) {
				Integer.parseInt(value);
				return "0";

			} else if (name.compareTo("ADS_SET_AD_POSITION") == 0) {
				int adId;
				int x;
				int y;
				String parts[];
				parts = value.split(",");

				if (parts.length == 2)
					adId = Integer.parseInt(parts[0]);

				if (parts.length == 3) {
					adId = Integer.parseInt(parts[0]);
					x = (int) Float.parseFloat(parts[1]);
					y = (int) Float.parseFloat(parts[2]);
				}
				return "OK";

			} else if (name.compareTo("ADS_SHOW_AD") == 0) {
				Integer.parseInt(value);
				if (adManager.showAd()) {
					return "OK";
				} else {
					return "0";
				}

			} else if (name.compareTo("ADS_DISMISS_AD") == 0) {
				if (adManager.dismissAd()) {
					return "OK";
				} else {
					return "0";
				}
			}
		}

		if (name.compareTo("Share") == 0) {
			try {
				// Expected form "chooser title;subject;text". A value with fewer than three fields
				// throws inside the try, so nothing is shared and result is returned.
				final String[] parts = value.split(";");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				shareIntent.putExtra(Intent.EXTRA_SUBJECT, parts[1]);
				shareIntent.putExtra(Intent.EXTRA_TEXT, parts[2]);
				startActivity(Intent.createChooser(shareIntent, parts[0]));
			} catch (Exception x) {
				// Oops, not sharing...
			}
		} else if (name.compareTo("OpenURL") == 0) {
			// Returns "OK" only if startActivity did not throw, for example when no app handles
			// the URI; otherwise it falls through to return result.
			try {
				Uri uri = Uri.parse(value);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return "OK";
			} catch (Exception x) {
			}
		} else if (name.compareTo("ComposeMail") == 0) {
			// split drops trailing empty strings, so "mailto:" yields one part and returns "0". A
			// value whose first part is not "mailto" keeps an empty address but still has its
			// subject and body parsed.
			String[] parts = value.split(":");
			if (parts.length < 2)
				return "0";

			String mailto = "";
			if (parts[0].toLowerCase().compareTo("mailto") == 0) {
				// The expected form is "mailto:X?subject=Hi&body=Yo", giving address "X", subject
				// "Hi" and body "Yo", with no URL decoding. A missing part is left empty.
				int query = value.indexOf('?');
				mailto = value.substring(value.indexOf(':') + 1, query < 0 ? value.length()
						: query);
			}

			int subjectAt = value.indexOf("subject=");
			// Used only when subjectAt is found; the subject ends at the next '&' after it, or at
			// the end of the value.
			int subjectEnd = value.indexOf('&', subjectAt);
			String subject = subjectAt < 0 ? "" : value.substring(subjectAt
					+ "subject=".length(), subjectEnd < 0 ? value.length() : subjectEnd);

			int bodyAt = value.indexOf("body=");
			// The body runs to the end of the value, so it must come last in the string.
			String body = bodyAt < 0 ? "" : value.substring(bodyAt
					+ "body=".length());

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Bodies containing "<html>" are converted to styled text; others are sent as plain
			// text.
			if (body.contains("<html>"))
				sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			else
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);

			Intent chooserIntent = Intent.createChooser(sendIntent,
					"Choose your email program");

			if (chooserIntent != null) {
				startActivity(chooserIntent);
			}
		} else if (name.compareTo("NEXUS_END") == 0) {
			// Ends the whole process immediately; onPause, onStop and onDestroy do not run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return result;
	}

	/**
	 * Asks the surface view's render thread to draw another frame.
	 */
	public void SwapBuffers() {
		surfaceView.requestRender();
	}

	/**
	 * Returns "" when the config never loaded or the key is absent.
	 */
	public final String readConfig(String key) {
		String value = "";

		try {
			value = config_table.get(key).toString();
		} catch (Exception x) {
			value = "";
		}

		return value;
	}

	/**
	 * Gives the window's view hierarchy the event first. Only unconsumed events reach this
	 * activity's onKeyDown/onKeyUp, with the decor view's dispatcher state tracking long presses.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		onUserInteraction();

		Window win = getWindow();
		if (win.superDispatchKeyEvent(event)) {
			return true;
		}
		View decor = win.getDecorView();
		return event.dispatch(this, decor != null ? decor.getKeyDispatcherState()
				: null, this);
	}

	/**
	 * Handles three ids: 1 builds a warning, 2 builds the licence-failure dialog when Dialog_type
	 * is "LicenseFailed", and 3 builds a yes/no question. Any other id, or a null result, falls
	 * back to the framework. Cases 1 and 2 read args, so they need a non-null Bundle.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("NEXUS WARNING")
					.setMessage(args.getString("Message")).create();
			break;

		case 2: {
			if (args.getString("Dialog_type").compareTo("LicenseFailed") == 0) {
				CallExtension(this, "LogEvent", "UNAUTHORIZED_COPY");
				dialog = new AlertDialog.Builder(this)
						.setTitle("License verification failed")
						.setMessage("This copy did not pass the license verification. Would you like to purchase this game?")
						.setPositiveButton("Buy now", new PurchaseClickListener(this))
						.setNegativeButton("Quit", new QuitClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this))
						.create();
			} else {
				dialog = null;
			}
			break;
		}

		case 3:
			// Title and message start empty because onPrepareDialog fills them from args each time
			// the dialog is shown.
			dialog = new AlertDialog.Builder(this).setTitle("").setMessage("")
					.setPositiveButton("Yes", new YesClickListener(this))
					.setNegativeButton("No", new NoClickListener(this))
					.setOnCancelListener(new QuestionCancelListener(this))
					.create();
			break;

		default:
			dialog = null;
		}

		if (dialog == null) {
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	/**
	 * The framework reuses a dialog after creating it, so per-show text for ids 1 and 3 must be
	 * set here; id 2 keeps its fixed text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 1:
			dialog.setTitle("NEXUS WARNING");
			((AlertDialog) dialog).setMessage(args.getString("Message"));
			break;

		case 3:
			dialog.setTitle(args.getString("Title"));
			((AlertDialog) dialog).setMessage(args.getString("Question"));
			break;
		default:

		}
	}

	private static native void androidinit(JNexusInterface jNexusInterface,
			int screenWidth, int screenHeight);

	private static native void androidsetpath(String path);

	private static native void androidsetscreentype(int type);

	private static native boolean androidnativeloop();

	private static native void onsurfacedestroyed();

	private static native int androidkeyinput(int key, int code);

	private static native int androidcharinput(int key, int code);

	private static native void setassetmanager(AssetManager manager);

	static native void androiddialogresult(int result);

	private PresenceListener presenceListener;

	@Override
	public void onStart() {
		super.onStart();

		// The view is created once per activity instance; layout comes from onCreate, which always
		// runs before the first onStart.
		if (surfaceView == null) {

			surfaceView = new JNexusSurfaceView(this);
			surfaceView.requestFocus();
			surfaceView.setWillNotDraw(false);
			surfaceView.setVisibility(View.VISIBLE);
			layout.addView(surfaceView);
		}

		if (flurryManager != null && isNetworkAvailable())
			flurryManager.start(this);
		assetManager = getAssets();
		// Passed on every start so the native side holds the activity's current asset manager.
		setassetmanager(assetManager);
	}

	@Override
	public void onStop() {
		PresenceListener.setActive(false);

		super.onStop();

		if (flurryManager != null) {
			flurryManager.stop(this);
		}

		if (tapjoyManager != null) {
			tapjoyManager.stop(this);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The native side receives its writable files path before anything else initialises.
		String path = getFilesDir().getAbsolutePath();
		androidsetpath(path);

		keyEventQueue = new ArrayList();
		keyEventPending = false;

		// Must run before any readConfig call below, such as the AppRater and OpenFeint settings.
		loadConfig();

		presenceListener = new PresenceListener();

		PresenceListener.setActive(true);

		createInstance("com.allatia.Licensing");

		ServiceManager appscribeManager = (ServiceManager) createInstance("com.allatia.AppscribeManager");
		if (appscribeManager != null) {
			appscribeManager.init(this);
			// Only an exact "TRUE" reply lets startup continue; any other reply ends the process
			// before super.onCreate.
			if (appscribeManager.CallExtension(null, "", "").compareTo("TRUE") == 0) {
				// Device is ok
			} else {
				// Quit...
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView so that the layout is full screen from its
		// first pass.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		flurryManager = (ServiceManager) createInstance("com.allatia.FlurryManager");

		layout = new RelativeLayout(this);
		setContentView(layout);

		// Tapjoy is here for IAP support.
		tapjoyManager = (ServiceManager) createInstance("com.allatia.TapjoyManager");

		if (tapjoyManager != null) {
			tapjoyManager.init(this);
		}

		try {
			if (readConfigBoolean("apprater.enabled") == true) {
				AppRater.onAppLaunched(this,
						readConfigInt("apprater.daysuntilprompt"),
						readConfigInt("apprater.launchesuntilprompt"));
			}
		} catch (Exception x) {
		}

		initOpenfeint();

		// Mobclix is tried only when its application id meta-data is non-empty; Casee is the
		// fallback. adManager stays null when neither class can be created.
		if (getMetaData("com.mobclix.APPLICATION_ID").length() > 0) {
			if (adManager == null) {
				try {
					adManager = (AdManager) createInstance("com.allatia.MobclixAdManager");
				} catch (Exception e) {
					adManager = null;
				}
			}
		}

		if (adManager == null) {
			try {
				adManager = (AdManager) createInstance("com.allatia.CaseeAdManager");
			} catch (Exception e) {
				adManager = null;
			}
		}

		// Masks out the size bits, e.g. a large-screen tablet gives SCREENLAYOUT_SIZE_LARGE and is
		// sent as 3; an unmatched size is sent as 0.
		int screenSize = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		int screenType = screenTypeUnknown;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			screenType = screenTypeXLarge;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			screenType = screenTypeLarge;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			screenType = screenTypeNormal;
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			screenType = screenTypeSmall;

		androidsetscreentype(screenType);

	}

	@Override
	protected void onDestroy() {
		// Lets the native side release what it holds for the surface before the activity goes
		// away.
		onsurfacedestroyed();
		PresenceListener.setActive(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int result = 0;
		keyEventPending = true;
		// Code 1 reports the press to native code at once, and a return of 1 means native code
		// consumed the key. The same key is sent again later with code 2 from onFrame.
		result = androidkeyinput(keyCode, 1);
		// The queue is drained on the render thread
		synchronized (this) {
			keyEventQueue.add(event);
		}

		if (result == 1) {
			// Returning true stops further handling of the key, including the default Back
			// behaviour.
			return true; // trap and don't process more.
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	// FPS logging code
	private long frameCount, lastFpsTime, frameTime;

	@Override
	public final void onFrame() {
		frameTime = SystemClock.elapsedRealtime();

		// lastFpsTime starts at 0, so the first frame resets the count; after that the count
		// restarts each time a second has passed.
		if ((frameTime - lastFpsTime) >= 1000) // only run once per second tops
		{
			frameCount = 0;
			lastFpsTime = frameTime;
		}

		// Keyguard manager (i.e. lock screen)
		boolean locked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
				.inKeyguardRestrictedInputMode();
		// PresenceListener is updated only when the lock state changes, not on every frame.
		if (keyguardLocked != locked) {
			keyguardLocked = locked;
			PresenceListener.setActive(!keyguardLocked);
		}

		if (initialized == true) {
			// A false return from the native loop means the game has finished.
			if (androidnativeloop() == false) {
				// game has ended, kill the application
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			synchronized (this) {
				// Nothing is drained in a frame where onKeyDown set keyEventPending. Clearing it
				// afterwards lets the next frame deliver the queue in arrival order, with code 2
				// and the event's Unicode character.
				while (keyEventQueue.size() > 0 && keyEventPending == false) {
					KeyEvent e = (KeyEvent) keyEventQueue.get(0);
					androidkeyinput(e.getKeyCode(), 2);
					androidcharinput(e.getUnicodeChar(), e.getKeyCode());
					keyEventQueue.remove(0);
				}
				keyEventPending = false;
			}

		} else {
			// The native side is initialised lazily on the first frame, so that it runs on the
			// render thread with the size reported by then.
			androidinit(this, surfaceWidth, surfaceHeight);
			initialized = true;
		}

		frameCount++;
	}

	@Override
	public final void onSurfaceChanged(int width, int height) {
		// Saved for androidinit; a change after the first frame is only logged.
		surfaceWidth = width;
		surfaceHeight = height;

		// The larger side is always logged first, so a 480x800 portrait surface is reported as
		// "800x480".
		if (width > height) {
			logDeviceInfo(width, height);
		} else {
			logDeviceInfo(height, width);
		}
	}

	@Override
	protected void onPause() {
		PresenceListener.setActive(false);
		// The layout is hidden before the render thread pauses, and focus is cleared after the
		// framework pause.
		layout.setVisibility(View.GONE);
		surfaceView.onPause();
		super.onPause();
		layout.clearFocus();
	}

	@Override
	protected void onResume() {
		// Rendering restarts before the layout is shown again.
		surfaceView.onResume();
		super.onResume();
		layout.setVisibility(View.VISIBLE);
		// Presence is restored only when the lock screen is not showing; otherwise onFrame sets it
		// once the device is unlocked.
		if (!((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
				.inKeyguardRestrictedInputMode()) {
			PresenceListener.setActive(true);
		}

		if (tapjoyManager != null) {
			tapjoyManager.resume();
		}
	}
}
