/*
 * Sends 1 to JNexusInterface.androiddialogresult when pressed; No and cancel both send 0, so 1
 * alone means agreement.
 */
package com.allatia;

import android.content.DialogInterface;

/**
 * Hands the player's Yes in the question dialog to the engine.
 */
public class YesClickListener implements DialogInterface.OnClickListener {

	public YesClickListener(JNexusInterface activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		JNexusInterface.androiddialogresult(1);
	}
}
