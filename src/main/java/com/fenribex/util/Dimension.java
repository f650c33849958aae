package com.fenribex.util;

/**
 * A width and height in pixels, such as the size of a thumbnail.
 */
public class Dimension {
	private final int width;
	private final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
