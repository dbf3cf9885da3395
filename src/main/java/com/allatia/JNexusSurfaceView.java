package com.allatia;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class JNexusSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private JNexusInterface activity;
	boolean renderEnabled;
	Renderer renderer;
	RenderThread renderThread;
	int viewWidth, viewHeight;
	ConfigChooser configChooser;
	ContextFactory contextFactory;
	SurfaceFactory surfaceFactory;

	private native static int androidmouseinput(final float x, final float y,
			int action, int fingerId);

	public JNexusSurfaceView(JNexusInterface parent) {
		super(parent);

		this.renderEnabled = true;

		DefaultConfigChooser chooser = new DefaultConfigChooser(this, 0);
		// renderThread is still null here, so these checks pass. They must stay before the thread
		// is created below.
		checkRendererNotSet();
		this.configChooser = chooser;
		checkRendererNotSet();
		if (configChooser == null) {
			configChooser = new SimpleConfigChooser(this);
		}
		if (contextFactory == null) {
			contextFactory = new DefaultContextFactory(this);
		}
		if (surfaceFactory == null) {
			surfaceFactory = new DefaultSurfaceFactory();
		}

		// The thread starts before the holder callback is registered. Surface creation, size and
		// destruction reach it only through the callbacks below.
		renderThread = new RenderThread(this, parent);
		renderThread.start();

		getHolder().addCallback(this);
		activity = parent;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		renderThread.onWindowResize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.surfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.surfaceDestroyed();
	}

	private void checkRendererNotSet() {
		if (renderThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}
	}

	/**
	 * Shared by every instance of this view.
	 */
	final static ThreadManager threadManager = new ThreadManager();

	/**
	 * Requests one render, and JNexusInterface.SwapBuffers calls this.
	 */
	public final void requestRender() {
		renderThread.requestRender();
	}

	public final void onPause() {
		renderThread.onPause();
	}

	/**
	 * Resumes the render thread, and JNexusInterface.onResume calls this.
	 */
	public final void onResume() {
		renderThread.onResume();
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		renderThread.onWindowDetached();
	}

	/**
	 * This method is part of the SurfaceView class which lets the view know if
	 * it contains keyboard focus.
	 * 
	 * @param hasFocus
	 *            True if this view has keyboard focus.
	 */
	@Override
	protected void onFocusChanged(boolean hasFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);

		// If the app just regained focus, make sure we know it.
		activity.onWindowFocusChanged(hasFocus);
	}

	/**
	 * This method is part of the SurfaceView button interface which lets the
	 * view know that a hardware button has been pressed.
	 * 
	 * @param keyCode
	 *            This is the numerical value of the key which was pressed.
	 * @param event
	 *            Any events which may be associated with this button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the key continue to JNexusInterface.onKeyDown.
		return false;
	}

	/**
	 * This method is part of the SurfaceView button interface.
	 * 
	 * @param keyCode
	 *            This is the numerical value of the key which was pressed.
	 * @param event
	 *            Any events which may be associated with this button.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		int z;
		for (z = 0; z < event.getPointerCount(); ++z) {
			// Makes one native call per pointer. The finger that goes down or up while others
			// touch gets ACTION_DOWN or ACTION_UP, and the others ACTION_MOVE. fingerId is the
			// pointer id, which stays stable across the gesture, unlike the index z.
			int pointerAction = action;
			if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
				pointerAction = z != event.getActionIndex() ? MotionEvent.ACTION_MOVE
						: action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN
								: MotionEvent.ACTION_UP;
			androidmouseinput(event.getX(z), event.getY(z), pointerAction,
					event.getPointerId(z));
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
