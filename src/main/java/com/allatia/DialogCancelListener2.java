package com.allatia;

import android.content.DialogInterface;

/**
 * Cancelling the question dialog counts as No.
 */
public class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	public DialogCancelListener2(JNexusInterface activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		JNexusInterface.androiddialogresult(0);
	}
}
