/*
 * Runs one thread that owns all EGL state, while calls from other threads only flip flags under
 * the shared lock and notify it. The loop sleeps until it is not paused, has a surface, a non-zero
 * width and a pending request. It then copies the size out, clears the request and renders outside
 * the lock, creating EGL when none exists. surfaceDestroyed and onPause block in await until the
 * loop has released EGL, and onWindowDetached interrupts and joins, so the finally block frees
 * everything before it returns.
 */
package com.allatia;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Sets up EGL on the view's surface and renders a frame each time one is asked for: the first once
 * the surface and its size are there, then one for each requestRender. The flags are guarded by
 * JNexusSurfaceView.threadManager; the thread answers pause and surface changes through the
 * acknowledged copies.
 */
class RenderThread extends Thread {

	private final JNexusSurfaceView view;
	private final RenderListener listener;
	/**
	 * A static shared monitor, so every RenderThread and every steering call in the process
	 * serialize on the same object.
	 */
	private final ThreadManager lock = JNexusSurfaceView.threadManager;

	/**
	 * renderRequested starts true, so the first frame needs no requestRender call. Only run writes
	 * the two Ack fields.
	 */
	private boolean exited, paused, pausedAck, hasSurface, hasSurfaceAck,
			sizeChanged, renderRequested = true;
	private int width, height;

	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	RenderThread(JNexusSurfaceView view, RenderListener listener) {
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			while (true) {
				boolean changed;
				int w, h;
				synchronized (lock) {
					// An interrupt from onWindowDetached ends the thread at the next wait.
					while (paused || !hasSurface || width == 0 || !renderRequested
							|| isInterrupted()) {
						// Example: onPause sets paused while pausedAck is still false, so this
						// drops the surface and context once, records the ack and wakes the caller
						// in await. Later wakeups find the pairs equal and just wait again. When
						// only the surface is lost, releaseEgl(false) keeps the context.
						if (pausedAck != paused || hasSurfaceAck != hasSurface) {
							releaseEgl(paused);
							pausedAck = paused;
							hasSurfaceAck = hasSurface;
							lock.notifyAll();
						}
						lock.wait();
					}
					// Past the wait, paused is false and hasSurface true, so these assignments
					// keep the acks equal to them.
					pausedAck = false;
					hasSurfaceAck = true;
					w = width;
					h = height;
					changed = sizeChanged;
					sizeChanged = false;
					renderRequested = false;
				}

				// surface is null on the first frame and after every release, so a surface is
				// remade here outside the lock, and a context too after a pause.
				if (surface == null) {
					createEgl();
				}
				if (changed) {
					listener.onSurfaceChanged(w, h);
				}
				listener.onFrame();
				// The next pass waits again until requestRender or a resize sets renderRequested.
				EGL14.eglSwapBuffers(display, surface);
			}
		} catch (InterruptedException e) {
			// Ended by onWindowDetached.
		} finally {
			// Runs however the loop ends, including on an exception thrown by a listener, so EGL
			// is freed and any caller in await sees exited and stops waiting.
			synchronized (lock) {
				releaseEgl(true);
				exited = true;
				lock.notifyAll();
			}
		}
	}

	private void createEgl() {
		// The display and config are fetched once and kept for the thread's life; after a release
		// only the surface, and after a pause the context, is made again.
		if (display == null) {
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			// eglInitialize writes the major version into version[0] and the minor into
			// version[1].
			EGL14.eglInitialize(display, version, 0, version, 1);
			config = view.configChooser.chooseConfig(display);
		}
		if (context == null) {
			context = view.contextFactory.createContext(display, config);
		}
		surface = view.surfaceFactory.createWindowSurface(display, config,
				view.getHolder());
		// Binds the context to this thread alone, so GL calls in the listeners work only on the
		// render thread.
		EGL14.eglMakeCurrent(display, surface, surface, context);
	}

	/**
	 * Releases the window surface, and the context too when all is true.
	 */
	private void releaseEgl(boolean all) {
		if (surface != null) {
			// Unbinds first, so the surface is no longer current when it is destroyed.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE,
					EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			view.surfaceFactory.destroySurface(display, surface);
			surface = null;
		}
		if (all && context != null) {
			view.contextFactory.destroyContext(display, context);
			context = null;
		}
	}

	/**
	 * Waits until the thread has acknowledged the pause and surface state, or has ended.
	 */
	private void await() {
		try {
			// Called with the lock held; wait releases it so the render thread can enter and
			// acknowledge. Checking exited stops the wait if the thread has already ended.
			while (!exited && (pausedAck != paused || hasSurfaceAck != hasSurface)) {
				lock.wait();
			}
		} catch (InterruptedException e) {
			// The wait is given up and the interrupt flag is restored for the caller to see.
			Thread.currentThread().interrupt();
		}
	}

	public void surfaceCreated() {
		synchronized (lock) {
			hasSurface = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void surfaceDestroyed() {
		synchronized (lock) {
			hasSurface = false;
			lock.notifyAll();
			// Returns only after the render thread has released the surface, so the window can go
			// away without EGL still drawing into it.
			await();
		}
	}

	/**
	 * A zero width keeps the loop waiting, so no frame is drawn before the first real size
	 * arrives.
	 */
	public void onWindowResize(int width, int height) {
		synchronized (lock) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	/**
	 * Asks for one frame and returns at once: the engine calls it from inside onFrame.
	 */
	public void requestRender() {
		synchronized (lock) {
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (lock) {
			paused = true;
			lock.notifyAll();
			// Returns only once the surface and context are released, or once the thread has
			// ended.
			await();
		}
	}

	/**
	 * Does not wait. renderRequested is left as it is, so drawing restarts only if a request is
	 * pending, and EGL is rebuilt on that frame.
	 */
	public void onResume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void onWindowDetached() {
		// The interrupt ends a wait in progress, or the next one, through InterruptedException;
		// join then blocks until the finally block has freed EGL.
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
