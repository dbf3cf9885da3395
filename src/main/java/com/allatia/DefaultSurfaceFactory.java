/*
 * Makes an EGL window surface for the native window given, with default attributes, and destroys
 * one on request.
 */
package com.allatia;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class DefaultSurfaceFactory implements SurfaceFactory {

	@Override
	public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config,
			Object nativeWindow) {
		// RenderThread passes the view's SurfaceHolder as nativeWindow; the list holding only
		// EGL_NONE keeps every surface attribute at its default.
		return EGL14.eglCreateWindowSurface(display, config, nativeWindow,
				new int[] { EGL14.EGL_NONE }, 0);
	}

	@Override
	public void destroySurface(EGLDisplay display, EGLSurface surface) {
		EGL14.eglDestroySurface(display, surface);
	}
}
