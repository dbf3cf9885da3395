/*
 * Asks EGL for configs with 8-bit red, green and blue and the given depth size, and keeps only the
 * first match.
 */
package com.allatia;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Takes the first RGB888 config with the given depth buffer size.
 */
public class DefaultConfigChooser implements ConfigChooser {

	private final int depthSize;

	public DefaultConfigChooser(JNexusSurfaceView view, int depthSize) {
		this.depthSize = depthSize;
	}

	@Override
	public EGLConfig chooseConfig(EGLDisplay display) {
		// Key/value pairs closed by EGL_NONE; attributes not listed, such as alpha and stencil,
		// take EGL's defaults.
		int[] attributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_DEPTH_SIZE, depthSize,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Only one slot is asked for, so configs[0] is EGL's first, best-sorted match.
		EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
		return configs[0];
	}
}
