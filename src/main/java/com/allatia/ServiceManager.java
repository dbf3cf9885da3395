/*
 * A subclass must answer CallExtension with a string reply to a named request, and may leave the
 * four lifecycle hooks as empty defaults.
 */
package com.allatia;

import android.app.Activity;

/**
 * An outside service that JNexusInterface creates by class name and leaves off when its class is
 * not packaged. The lifecycle calls do nothing unless the service needs them.
 */
public abstract class ServiceManager {

	public void init(Activity activity) {
	}

	public void start(Activity activity) {
	}

	public void stop(Activity activity) {
	}

	public void resume() {
	}

	public abstract String CallExtension(Object sender, String name, String value);
}
