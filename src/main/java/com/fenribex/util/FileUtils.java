package com.fenribex.util;

import android.net.Uri;

import com.fenribex.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

	/**
	 * The extension of the last path segment of a URL with its dot, lowercased: ".mp4" for
	 * "http://host/a/video.MP4?x=1". The query and fragment are ignored. Without an extension
	 * the result is "", never null.
	 */
	public static String fileExt(String url) {
		String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (segment == null) {
			return "";
		}
		int dot = segment.lastIndexOf('.');
		return dot < 0 ? "" : segment.substring(dot).toLowerCase(Locale.US);
	}

	/**
	 * The extension of a file name without the dot, as FileIcons expects: "pdf" for "report.pdf".
	 * A name without a dot, or null, gives "".
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * The file "name_variant.ext" in the thumbnails directory, for example "thumb12_320x240.jpg";
	 * it is created empty when missing. Returns null when there is no thumbnails directory or the
	 * file cannot be created.
	 */
	public static File getOrCreateThumbnailFile(String name, String variant, String ext) {
		File dir = Storage.getThumbnailsDirectory();
		if (dir == null) {
			Logger.e("mg", "No thumbnails directory");
			return null;
		}
		File file = new File(dir, name + "_" + variant + "." + ext);
		try {
			if (file.exists() || file.createNewFile()) {
				return file;
			}
		} catch (IOException e) {
			Logger.e("mg", "Cannot create " + file.getAbsolutePath(), e);
		}
		return null;
	}
}
