/*
 * Keeps an activity and a text and, only when run, shows the text in a toast; constructing it
 * shows nothing.
 */
package com.allatia;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the engine's popup text to the player. Runs on the UI thread.
 */
public class PopupRunnable implements Runnable {

	private final Activity activity;
	private final String text;

	public PopupRunnable(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		// LENGTH_LONG keeps the message up for the longer of Toast's two standard durations.
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
