package com.allatia;

import android.app.Activity;
import android.util.Log;

/**
 * A plain stand-in for the Tapjoy purchases and offers service: init connects it; no purchase is
 * ever paid here, so IAP_PurchaseItem answers "0" and every item reads as unpaid. Reports under
 * the log tag "Tapjoy".
 */
public class TapjoyManager extends ServiceManager {

	private boolean connected;

	@Override
	public void init(Activity activity) {
		connected = true;
		Log.i("Tapjoy", "connected");
	}

	@Override
	public String CallExtension(Object sender, String name, String value) {
		Log.i("Tapjoy", name + " " + value);
		if (!connected) {
			return "0";
		}
		if (name.equals("IAP_IsAvailable") || name.equals("IAP_IsOffersSupported")) {
			return "OK";
		} else if (name.equals("IAP_OpenOffers")) {
			Log.i("Tapjoy", "offers opened");
			return "OK";
		} else if (name.equals("IAP_RequestItemData")) {
			return value + ";UNPAID";
		}
		return "0";
	}
}
