/*
 * Only fixes depthSize at 16; DefaultConfigChooser does the choosing.
 */
package com.allatia;

/**
 * The fallback config: RGB888 with a 16 bit depth buffer.
 */
public class SimpleConfigChooser extends DefaultConfigChooser {

	public SimpleConfigChooser(JNexusSurfaceView view) {
		super(view, 16);
	}
}
