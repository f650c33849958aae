package com.fenribex.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Copies the input to the output through buffered streams and closes both.
	 *
	 * @return the number of bytes copied
	 */
	public static int copy(InputStream input, OutputStream output)
			throws IOException {
		// Used for both buffer wrappers and the read array.
		final int IO_BUFFER_SIZE = 2048;
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read, total = 0;
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				input, IO_BUFFER_SIZE);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
				output, IO_BUFFER_SIZE);
		try {
			// Reads until end of stream. total is an int, so byte counts above Integer.MAX_VALUE
			// wrap negative.
			while ((read = bufferedInputStream.read(b, 0, IO_BUFFER_SIZE)) != -1) {
				bufferedOutputStream.write(b, 0, read);
				total += read;
			}
			// Flushing inside try lets write errors surface as IOException. The close below only
			// logs its failures.
			bufferedOutputStream.flush();
		} finally {
			// Output closes before input. A failure closing one is logged and the other still
			// closes. Closing the wrappers also closes the caller's streams.
			try {
				bufferedOutputStream.close();
			} catch (IOException e) {
				Logger.e("mg", e.getMessage(), e);
			}
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				Logger.e("mg", e.getMessage(), e);
			}
		}
		return total;
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * The whole JPEG is built in memory at quality 100 before the file is opened. Returns true
	 * only after write and flush succeed. A close failure is only logged.
	 */
	public static boolean saveBitmapAsJPEG(File imageFile, Bitmap bitmap) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// Compress the passed in Bitmap argument into the
		// ByteArrayOutputStream
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

		FileOutputStream fileOutputStream = null;

		try {
			// Write the contents of the ByteArrayOutputStream into
			// FileOutputStream
			fileOutputStream = new FileOutputStream(imageFile);
			fileOutputStream.write(byteArrayOutputStream.toByteArray());

			// Flush the contents of the FileOutputStream into the corresponding
			// file
			fileOutputStream.flush();

			return true;
		}

		catch (IOException ioException) {
			Logger.e("mg", ioException.getMessage(), ioException);
			return false;
		}

		finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException ioException) {
				Logger.e("mg", ioException.getMessage(), ioException);
			}
		}
	}

}
