/*
 * Ends the whole process the moment the dialog it is attached to is cancelled, for example by the
 * back key.
 */
package com.allatia;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the licence-failed dialog quits too.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

	public DialogCancelListener(Activity activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
