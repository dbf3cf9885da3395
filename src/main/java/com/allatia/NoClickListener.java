/*
 * Sends 0 to JNexusInterface.androiddialogresult when pressed, the same value
 * QuestionCancelListener sends, so No and cancel look alike to the engine.
 */
package com.allatia;

import android.content.DialogInterface;

/**
 * Hands the player's No in the question dialog to the engine.
 */
public class NoClickListener implements DialogInterface.OnClickListener {

	public NoClickListener(JNexusInterface activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		JNexusInterface.androiddialogresult(0);
	}
}
