package com.allatia;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the Flurry analytics service: start opens a session, stop ends it, and
 * LogEvent records "NAME,key,value,key,value..." in the open session, reporting it under the log
 * tag "Flurry".
 */
public class FlurryManager extends ServiceManager {

	private List<String> session;

	@Override
	public void start(Activity activity) {
		session = new ArrayList<String>();
		Log.i("Flurry", "session started");
	}

	@Override
	public void stop(Activity activity) {
		if (session != null) {
			Log.i("Flurry", "session ended with " + session.size() + " events");
		}
		session = null;
	}

	@Override
	public String CallExtension(Object sender, String name, String value) {
		if (session == null || !name.equals("LogEvent")) {
			return "0";
		}
		String[] parts = value.split(",");
		StringBuilder event = new StringBuilder(parts[0]);
		for (int i = 1; i + 1 < parts.length; i += 2) {
			event.append(' ').append(parts[i]).append('=').append(parts[i + 1]);
		}
		session.add(event.toString());
		Log.i("Flurry", "event " + event);
		return "OK";
	}
}
