/*
 * init passes the keys, game name and app id; openGameCenter then answers with a boolean.
 */
package com.allatia;

/**
 * The game centre that JNexusInterface creates by class name, set up from the game's config.
 */
public interface OpenfeintBridge {

	public void init(String productKey, String secretKey, String gameName, int appID);

	public boolean openGameCenter();
}
