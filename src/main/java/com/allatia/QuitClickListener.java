/*
 * Kills the current process outright when pressed, so no further activity lifecycle callbacks run.
 */
package com.allatia;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Quit" in the licence-failed dialog.
 */
public class QuitClickListener implements DialogInterface.OnClickListener {

	public QuitClickListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
