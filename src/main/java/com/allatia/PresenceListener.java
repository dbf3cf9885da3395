/*
 * One static flag for the whole process; setActive writes it, and code in the package reads active
 * directly.
 */
package com.allatia;

/**
 * Records whether the player is present: the game in front and the screen unlocked.
 */
public class PresenceListener {

	static boolean active;

	public static void setActive(boolean active) {
		PresenceListener.active = active;
	}
}
