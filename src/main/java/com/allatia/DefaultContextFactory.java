/*
 * Creates a context that shares objects with no other context, and destroys a context when asked.
 */
package com.allatia;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public class DefaultContextFactory implements ContextFactory {

	public DefaultContextFactory(JNexusSurfaceView view) {
	}

	@Override
	public EGLContext createContext(EGLDisplay display, EGLConfig config) {
		// The attribute list holds only EGL_NONE, so no client version is requested and EGL's
		// default applies.
		return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_NONE }, 0);
	}

	@Override
	public void destroyContext(EGLDisplay display, EGLContext context) {
		EGL14.eglDestroyContext(display, context);
	}
}
