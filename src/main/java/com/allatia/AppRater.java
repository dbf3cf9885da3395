/*
 * Counts launches in a private preferences file named apprater. Once both the count and the days
 * since the first recorded launch reach the caller's thresholds, it shows a three-button rating
 * dialog. Rate opens the store page and, like No, thanks, sets dontshowagain, after which every
 * later call returns at once without counting. Remind me later changes nothing, so each following
 * launch past the thresholds asks again.
 */
package com.allatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once both the launches and the days since the first launch
 * reach their thresholds.
 */
public class AppRater {

	/**
	 * Milliseconds in one day. The long literal makes daysUntilPrompt * DAY long arithmetic, so
	 * large day counts do not overflow int.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Opens this game's page in the store.
	 */
	static void openStorePage(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + context.getPackageName())));
	}

	public static void onAppLaunched(final Context context, int daysUntilPrompt,
			int launchesUntilPrompt) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no start date has been stored yet, so the first counted launch fixes the
		// start of the day count.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// Committed before the check, so this launch is counted even when no dialog follows.
		editor.commit();

		// Example: with 3 launches and 0 days, the third call prompts. With 3 launches and 2 days,
		// a third launch 24 hours after the first still returns here, and the first launch at
		// least 48 hours in prompts.
		if (launchCount < launchesUntilPrompt
				|| System.currentTimeMillis() < firstLaunch + daysUntilPrompt * DAY) {
			return;
		}

		new AlertDialog.Builder(context)
				.setTitle("Rate this game")
				.setMessage("If you enjoy playing this game, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openStorePage(context);
						// The flag is written only after the store page has been started; the
						// dialog dismisses itself after any of its buttons.
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}).show();
	}
}
