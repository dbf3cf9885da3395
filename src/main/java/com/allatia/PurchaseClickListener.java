package com.allatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + activity.getPackageName())));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
