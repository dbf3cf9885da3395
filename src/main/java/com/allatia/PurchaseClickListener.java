/*
 * Starts the store page intent first and only then kills the process; in the other order the
 * intent would never be sent.
 */
package com.allatia;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Buy now" in the licence-failed dialog: opens this game's store page, then quits.
 */
public class PurchaseClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	public PurchaseClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppRater.openStorePage(activity);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
