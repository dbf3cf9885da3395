/*
 * Two calls that put up and take down an ad, each answering with a boolean.
 */
package com.allatia;

/**
 * An ad service that JNexusInterface creates by class name.
 */
public interface AdManager {

	public boolean showAd();

	public boolean dismissAd();
}
