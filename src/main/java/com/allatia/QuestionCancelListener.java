/*
 * Sends 0 on cancel, the value NoClickListener sends, so the engine cannot tell a cancelled
 * question from No.
 */
package com.allatia;

import android.content.DialogInterface;

/**
 * Cancelling the question dialog counts as No.
 */
public class QuestionCancelListener implements DialogInterface.OnCancelListener {

	public QuestionCancelListener(JNexusInterface activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		JNexusInterface.androiddialogresult(0);
	}
}
