/*
 * Checks JNexusInterface under Robolectric by what it leaves behind: engine messages under the
 * native-activity log tag, messages under the service tags, started intents, dialogs and toasts,
 * and whether the process was killed. setUp launches the activity and finds its surface view.
 * Frames start only after a test plays the window system's part through surface, and waitUntil
 * then polls, because drawing happens on another thread. Every launch is recorded so that tearDown
 * can close each one in lifecycle order.
 */
package com.allatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JNexusInterfaceTest {

	/**
	 * Every controller that launch returns, including the extra launches of the rating tests, so
	 * that tearDown closes them all.
	 */
	private final List<ActivityController<JNexusInterface>> launched = new ArrayList<>();
	private JNexusInterface game;
	private JNexusSurfaceView view;

	@Before
	public void setUp() {
		// This launch becomes launched.get(0), which pauseStopsFramesAndResumeStartsThem drives
		// directly.
		game = launch();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The same layout path as GameStart: the content frame, its first child, then the surface
		// view.
		view = (JNexusSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@After
	public void tearDown() {
		for (ActivityController<JNexusInterface> controller : launched) {
			// Pause, stop and destroy, in Android's order, for each launch.
			controller.pause().stop().destroy();
		}
	}

	private JNexusInterface launch() {
		ActivityController<JNexusInterface> controller = Robolectric
				.buildActivity(JNexusInterface.class).setup();
		launched.add(controller);
		return controller.get();
	}

	/** The window system's part: the surface is created, then sized. */
	private void surface(int width, int height) {
		// Robolectric's fake holder keeps the callbacks that the view registered; calling them
		// plays the window system.
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * The engine's log tag; several tests rely on its messages staying in the order they were
	 * sent.
	 */
	private static List<String> engine() {
		return logs("native-activity");
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 300 times with 20 ms sleeps, about 6 seconds, then asserts once more so
		// that a timeout fails the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void waitForEngine(String message) throws InterruptedException {
		waitUntil(() -> engine().contains(message));
	}

	private static Intent nextStarted() {
		// Takes one started intent off Robolectric's record, or null when none is left, so each
		// call consumes one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// AlertDialog delivers button listeners through a handler message, so the main looper must
		// be idled before their effect shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean killed() {
		// Reads Robolectric's record of killProcess calls; the test process itself keeps running.
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	@Test
	public void launchReadsConfigAndAddsSurfaceView() {
		// Values come from the game's config; an absent key reads as an empty string, not null.
		assertEquals("3", game.readConfig("apprater.launchesuntilprompt"));
		assertEquals("JNexus", game.readConfig("openfeint.gamename"));
		assertEquals("", game.readConfig("missing"));
		assertTrue(view.isShown());
		// Messages the engine receives during the launch itself, before any surface exists.
		assertTrue(engine().contains("androidsetscreentype 2"));
		assertTrue(engine().contains("setassetmanager set"));
	}

	@Test
	public void framesRunAsTheEngineAsksForThem() throws Exception {
		surface(800, 480);
		// The engine reports the size it was handed once the surface is 800x480.
		waitForEngine("androidinit 800x480");
		// Frame 61 only comes if each loop's SwapBuffers asks for the next frame.
		waitForEngine("androidnativeloop frame 61");
	}

	@Test
	public void backKeyEndsTheGameThroughTheLoop() throws Exception {
		surface(800, 480);
		// Waiting for the first frame means the loop is running before the back key arrives.
		waitForEngine("androidnativeloop frame 1");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForEngine("androidnativeloop false: game ended");
		// The process kill is only recorded, so the test goes on to check it.
		assertTrue(killed());
	}

	@Test
	public void pauseStopsFramesAndResumeStartsThem() throws Exception {
		surface(800, 480);
		waitForEngine("androidnativeloop frame 1");
		// Pauses the setUp activity, whose view received the surface.
		launched.get(0).pause();
		int count = engine().size();
		// If the log size is unchanged after 1.2 s, no engine message, frames included, arrived
		// while the activity was paused.
		Thread.sleep(1200);
		assertEquals(count, engine().size());
		launched.get(0).resume();
		// Frames must start again after resume and continue up to frame 61.
		waitForEngine("androidnativeloop frame 61");
	}

	@Test
	public void lockScreenSwitchesPresence() throws Exception {
		surface(800, 480);
		waitForEngine("androidnativeloop frame 1");
		// active is static, so its value carries over between tests in one process; here it must
		// be true once a frame has run.
		assertTrue(PresenceListener.active);
		shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE))
				.setinRestrictedInputMode(true);
		waitUntil(() -> !PresenceListener.active);
	}

	@Test
	public void keyDownGoesAtOnceAndIsQueuedForTheNextFrame() throws Exception {
		surface(800, 480);
		waitForEngine("androidnativeloop frame 1");
		// Returns false, so the key is not reported as consumed, yet the engine has already been
		// handed key code 29 with 1.
		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(engine().contains("androidkeyinput 29 1"));
		// The queued part arrives with a later frame as character 97 together with key code 29.
		waitForEngine("androidcharinput 97 29");
		// The 29 2 message must come after 29 1 in the log, that is, later in time.
		assertTrue(engine().indexOf("androidkeyinput 29 2") > engine().indexOf("androidkeyinput 29 1"));
	}

	@Test
	public void touchPassesEachPointerWithItsIdAndOwnAction() {
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// The ids 3 and 5 differ from the indices 0 and 1, so the output shows ids rather than
		// indices.
		pointers[0].id = 3;
		pointers[1].id = 5;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords() };
		// Only the second pointer is placed at 30,40; the first stays at 0,0.
		coords[1].x = 30;
		coords[1].y = 40;
		long now = SystemClock.uptimeMillis();
		// The second finger goes down: it gets ACTION_DOWN, the first one ACTION_MOVE.
		assertTrue(view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pointers, coords, 0, 0, 1, 1, 0,
				0, 0, 0)));
		// Each message carries x, y, an action and the pointer id. The pointer already down gets
		// 2, ACTION_MOVE, and the new one at index 1 gets 0, ACTION_DOWN.
		assertTrue(engine().contains("androidmouseinput 0.0 0.0 2 3"));
		assertTrue(engine().contains("androidmouseinput 30.0 40.0 0 5"));
	}

	@Test
	public void keyboardRequestsAnswerOk() {
		// Both keyboard requests need only answer OK here.
		assertEquals("OK", game.CallExtension(game, "BeginKeyboardInput", ""));
		assertEquals("OK", game.CallExtension(game, "EndKeyboardInput", ""));
	}

	@Test
	public void shareNeedsTitleSubjectAndText() {
		// The value splits on ';' into the chooser title, the subject and the text.
		game.CallExtension(game, "Share", "Share with;Subject;Text");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

		game.CallExtension(game, "Share", "Share with;Subject");
		// With only two fields, no intent is started.
		assertNull(nextStarted());
	}

	@Test
	public void openUrlViewsTheUri() {
		// OpenURL answers OK and starts ACTION_VIEW on the given string unchanged.
		assertEquals("OK", game.CallExtension(game, "OpenURL", "http://localhost/"));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/", intent.getDataString());
	}

	@Test
	public void composeMailSplitsAddressSubjectAndBody() {
		// A value without ':' is refused with 0.
		assertEquals("0", game.CallExtension(game, "ComposeMail", "nocolon"));
		// The text after mailto: up to '?' is the single recipient; subject and body come from the
		// query.
		game.CallExtension(game, "ComposeMail", "mailto:X?subject=Hi&body=Yo");
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "X" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", send.getStringExtra(Intent.EXTRA_TEXT));

		// A missing subject or body arrives as an empty string, not as an absent extra.
		game.CallExtension(game, "ComposeMail", "mailto:X");
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "X" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("", send.getStringExtra(Intent.EXTRA_SUBJECT));
		game.CallExtension(game, "ComposeMail", "mailto:X?subject=Hi");
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nexusEndKillsTheProcess() {
		// The kill is only recorded by Robolectric, so the assertion can still run.
		game.CallExtension(game, "NEXUS_END", "");
		assertTrue(killed());
	}

	@Test
	public void popupShowsItsSecondField() {
		// Split on ';', the second field becomes the toast text.
		game.CallExtension(game, "ANDROID_POPUP", "title;Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// A single field is refused with 0 and shows no toast, so the count stays at 1.
		assertEquals("0", game.CallExtension(game, "ANDROID_POPUP", "Hello"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void warningDialogShowsTheMessage() {
		Bundle args = new Bundle();
		args.putString("Message", "Out of memory");
		// Dialog id 1 is the warning dialog; the test calls onCreateDialog and then
		// onPrepareDialog, with the bundle, in the order showDialog would.
		AlertDialog dialog = (AlertDialog) game.onCreateDialog(1, args);
		game.onPrepareDialog(1, dialog, args);
		dialog.show();
		assertEquals("NEXUS WARNING", shadowOf(dialog).getTitle());
		assertEquals("Out of memory", shadowOf(dialog).getMessage());
	}

	@Test
	public void questionDialogHandsTheAnswerToTheEngine() {
		Bundle args = new Bundle();
		args.putString("Title", "Quit");
		args.putString("Question", "Really?");
		// Id 3 is the question dialog; its title and message come from the bundle.
		AlertDialog dialog = (AlertDialog) game.onCreateDialog(3, args);
		game.onPrepareDialog(3, dialog, args);
		dialog.show();
		assertEquals("Quit", shadowOf(dialog).getTitle());
		assertEquals("Really?", shadowOf(dialog).getMessage());
		// Yes hands 1 to the engine.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(engine().contains("androiddialogresult 1"));
		dialog.show();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog.show();
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Counting from the 1, three messages remain: 1, 0 for No and 0 for cancel, which is the
		// last message in the log.
		assertEquals(3, engine().size() - engine().indexOf("androiddialogresult 1"));
		assertEquals("androiddialogresult 0", engine().get(engine().size() - 1));
	}

	@Test
	public void licenceDialogLogsAndOnlyEverQuits() {
		Bundle args = new Bundle();
		args.putString("Dialog_type", "LicenseFailed");
		// Id 2 with Dialog_type LicenseFailed builds the licence dialog.
		AlertDialog dialog = (AlertDialog) game.onCreateDialog(2, args);
		// Creating the dialog logs the event before the dialog is shown.
		assertTrue(logs("Flurry").contains("event UNAUTHORIZED_COPY"));
		dialog.show();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Buy now opens this package's store page.
		assertEquals("market://details?id=com.allatia", nextStarted().getDataString());
		assertTrue(killed());
		// 0 stands for cancelling rather than a button, so the negative button and cancel must
		// both kill the process as well.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, 0 }) {
			// Robolectric keeps the kill record, so it is cleared before each case.
			ShadowProcess.clearKilledProcesses();
			dialog.show();
			if (button == 0) {
				dialog.cancel();
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				click(dialog, button);
			}
			assertTrue(killed());
		}
	}

	@Test
	public void logEventReachesAnalyticsAndDeviceInfoOnlyOnce() {
		// Two calls with the same size must still send the event only once.
		game.onSurfaceChanged(480, 800);
		game.onSurfaceChanged(480, 800);
		// The longer side comes first, and the event is sent once per install.
		assertEquals(1, logs("Flurry").stream()
				.filter(e -> e.startsWith("event DEVICE_INFO_ONCE Resolution=800x480 ")).count());
		// The value splits on commas into an event name and key=value pairs, as the logged line
		// shows.
		assertEquals("OK", game.CallExtension(game, "LogEvent", "LEVEL_DONE,level,3"));
		assertTrue(logs("Flurry").contains("event LEVEL_DONE level=3"));
	}

	@Test
	public void iapRequestsReachThePurchaseServiceAndStayUnpaid() {
		assertEquals("OK", game.CallExtension(game, "IAP_IsAvailable", ""));
		assertEquals("OK", game.CallExtension(game, "IAP_IsOffersSupported", ""));
		assertEquals("OK", game.CallExtension(game, "IAP_OpenOffers", ""));
		// The reply is the item name, then UNPAID.
		assertEquals("sword;UNPAID", game.CallExtension(game, "IAP_RequestItemData", "sword"));
		// The purchase answers 0, yet the request is still logged under its service's tag.
		assertEquals("0", game.CallExtension(game, "IAP_PurchaseItem", "sword"));
		assertTrue(logs("Tapjoy").contains("IAP_PurchaseItem sword"));
	}

	@Test
	public void adsAreShownAndDismissedOnce() {
		assertEquals("OK", game.CallExtension(game, "ADS_SHOW_AD", "1"));
		assertEquals("OK", game.CallExtension(game, "ADS_DISMISS_AD", "1"));
		// A second dismiss finds no ad up and answers 0.
		assertEquals("0", game.CallExtension(game, "ADS_DISMISS_AD", "1"));
		// The position takes three comma-separated numbers and answers OK.
		assertEquals("OK", game.CallExtension(game, "ADS_SET_AD_POSITION", "3,12.7,40.2"));
	}

	@Test
	public void gameCenterOpensWithTheConfigSettings() {
		assertEquals("OK", game.CallExtension(game, "GameCenter", ""));
		// init received the config's game name, JNexus, and app id 1.
		assertTrue(logs("OpenFeint").contains("init JNexus app 1"));
	}

	/** Launches twice more, answers the prompt of the third launch, then launches again. */
	private AlertDialog answerRatingPrompt(int button) {
		// setUp's launch was the first, so this second launch must not prompt.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		// The third launch shows the prompt, and the test answers it at once.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		click(prompt, button);
		// A fourth launch after the answer, which must show no new dialog.
		launch();
		return prompt;
	}

	@Test
	public void ratingPromptComesAtTheThirdLaunchAndRateOpensTheStore() {
		AlertDialog prompt = answerRatingPrompt(DialogInterface.BUTTON_POSITIVE);
		// Rate started the store page.
		assertEquals("market://details?id=com.allatia", nextStarted().getDataString());
		// The latest dialog is still the prompt, so the fourth launch showed none.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noThanksStopsTheRatingPrompt() {
		AlertDialog prompt = answerRatingPrompt(DialogInterface.BUTTON_NEGATIVE);
		// No, thanks starts nothing.
		assertNull(nextStarted());
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}
