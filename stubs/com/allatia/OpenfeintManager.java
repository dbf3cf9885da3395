package com.allatia;

import android.util.Log;

/**
 * A plain stand-in for the OpenFeint game centre: it opens once it has been set up with a product
 * key and a game name, reporting under the log tag "OpenFeint".
 */
public class OpenfeintManager implements OpenfeintBridge {

	private String productKey = "";
	private String gameName = "";

	@Override
	public void init(String productKey, String secretKey, String gameName, int appID) {
		this.productKey = productKey;
		this.gameName = gameName;
		Log.i("OpenFeint", "init " + gameName + " app " + appID);
	}

	@Override
	public boolean openGameCenter() {
		if (productKey.length() == 0 || gameName.length() == 0) {
			return false;
		}
		Log.i("OpenFeint", "game centre opened for " + gameName);
		return true;
	}
}
