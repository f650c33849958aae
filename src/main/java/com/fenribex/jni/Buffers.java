package com.fenribex.jni;

/**
 * Scratch arrays the natives fill, reused from call to call. Each thread has its own, so
 * downloads polled on different worker threads never overwrite each other's values. The long
 * array holds one slot per torrent file (and at least the 3 progress slots); the byte array
 * holds every file name of a torrent in equal slots.
 */
public class Buffers {
	private static final int LONG_BUFFER_SIZE = 16 * 1024;
	private static final int BYTE_BUFFER_SIZE = 1024 * 1024;

	private static final ThreadLocal<Buffers> instances = new ThreadLocal<Buffers>() {
		@Override
		protected Buffers initialValue() {
			return new Buffers();
		}
	};

	private final long[] longArrayBuffer = new long[LONG_BUFFER_SIZE];
	private final byte[] byteArrayBuffer = new byte[BYTE_BUFFER_SIZE];

	private Buffers() {
	}

	public static Buffers getInstance() {
		return instances.get();
	}

	public long[] getLongArrayBuffer() {
		return longArrayBuffer;
	}

	public byte[] getByteArrayBuffer() {
		return byteArrayBuffer;
	}
}
