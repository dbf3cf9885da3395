/*
 * Drives JNexusInterface end to end with drawing on another thread. The sleeps give that thread
 * wall-clock time to run frames between the steps the test thread performs.
 */
package com.allatia;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Starts the game under Robolectric as Android would, and plays the window system's part: the
 * surface is created and sized at 800x480, a few seconds of frames run, one key press and one
 * touch come in, then the game is paused, stopped (its surface destroyed) and destroyed. Run it
 * with the README's start command; it asserts nothing, and its name keeps plain `mvn test` from
 * running it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void play() throws Exception {
		ActivityController<JNexusInterface> controller = Robolectric
				.buildActivity(JNexusInterface.class).setup();
		JNexusInterface game = controller.get();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The surface view is taken as the first child of the first child of the content frame;
		// any other layout breaks this cast.
		JNexusSurfaceView view = (JNexusSurfaceView) ((ViewGroup) content.getChildAt(0))
				.getChildAt(0);
		FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
		// Each registered callback is told of creation and then of size, in the window system's
		// order; no frames can run before the size is known.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 800, 480);
		}
		Thread.sleep(2000);

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		long now = SystemClock.uptimeMillis();
		// A single touch-down at the centre of the 800x480 surface, with no matching ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
		Thread.sleep(2000);

		// Android's order: pause and stop come before the surface is destroyed, and destroy comes
		// after it.
		controller.pause().stop();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		controller.destroy();
	}
}
