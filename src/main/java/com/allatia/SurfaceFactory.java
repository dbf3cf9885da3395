/*
 * Creates and destroys the window surface that RenderThread makes again whenever a surface returns
 * or drawing resumes.
 */
package com.allatia;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public interface SurfaceFactory {

	public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config,
			Object nativeWindow);

	public void destroySurface(EGLDisplay display, EGLSurface surface);
}
