/*
 * Creates and destroys the EGL context, which RenderThread keeps across surface changes and frees
 * on pause or exit.
 */
package com.allatia;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public interface ContextFactory {

	public EGLContext createContext(EGLDisplay display, EGLConfig config);

	public void destroyContext(EGLDisplay display, EGLContext context);
}
