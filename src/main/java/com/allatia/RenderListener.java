/*
 * RenderThread calls onSurfaceChanged before a frame only when the size has changed, then calls
 * onFrame.
 */
package com.allatia;

/**
 * Receives the render thread's size changes and frames, on the render thread.
 */
public interface RenderListener {

	public void onSurfaceChanged(int width, int height);

	public void onFrame();
}
