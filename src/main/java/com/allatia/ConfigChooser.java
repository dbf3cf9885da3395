/*
 * Picks one EGL config for a display; RenderThread asks for it once, when it first gets the
 * display.
 */
package com.allatia;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

public interface ConfigChooser {

	public EGLConfig chooseConfig(EGLDisplay display);
}
