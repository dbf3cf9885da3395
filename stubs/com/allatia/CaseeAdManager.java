package com.allatia;

import android.util.Log;

/**
 * A plain stand-in for the CaseeAd ad service: one ad at a time, shown and dismissed, reported
 * under the log tag "CaseeAd".
 */
public class CaseeAdManager implements AdManager {

	private boolean shown;

	@Override
	public boolean showAd() {
		shown = true;
		Log.i("CaseeAd", "ad shown");
		return true;
	}

	@Override
	public boolean dismissAd() {
		if (!shown) {
			return false;
		}
		shown = false;
		Log.i("CaseeAd", "ad dismissed");
		return true;
	}
}
