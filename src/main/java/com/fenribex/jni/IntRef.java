package com.fenribex.jni;

/**
 * An int out-parameter for natives: they write the int field "value" (getTorrentFilesNames puts
 * the width of each name slot here).
 */
public class IntRef {
	private int value;

	public int getValue() {
		return value;
	}
}
