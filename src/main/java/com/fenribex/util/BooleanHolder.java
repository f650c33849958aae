package com.fenribex.util;

/**
 * A mutable boolean that is also the lock shared by its writer and reader: MainWebView sets the
 * flag and notifies in onDraw, the screen shot thread reads, clears and waits on the same object.
 */
public class BooleanHolder {
	public boolean readyForScreenShot;
}
