package com.allatia;

/**
 * The same thing as RenderListener: frames go to the activity as RenderListener.
 */
public interface Renderer extends RenderListener {
}
