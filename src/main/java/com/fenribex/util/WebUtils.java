package com.fenribex.util;

import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {
	private static final Pattern FILENAME_EXT = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern IP_ADDRESS = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

	/**
	 * A URL the web view can load as it is, with its scheme: "http://a.com", "file:///sdcard/x".
	 */
	public static boolean isUrl(String url) {
		return URLUtil.isValidUrl(url);
	}

	/**
	 * An address rather than search words: a URL, or a host with an optional port and path such as
	 * "example.com/page" or "127.0.0.1:8080". Anything with a space is search words.
	 */
	public static boolean isPossibleUrl(String url) {
		if (url == null || url.trim().isEmpty() || url.contains(" ")) {
			return false;
		}
		return isUrl(url) || Patterns.WEB_URL.matcher(url.trim()).matches();
	}

	public static boolean isMagnetLink(String url) {
		return url != null && url.toLowerCase(Locale.US).startsWith("magnet:");
	}

	/**
	 * By the BitTorrent MIME type, or else by a path ending in ".torrent" (query and fragment
	 * ignored).
	 */
	public static boolean isTorrent(String url, String mimeType) {
		if ("application/x-bittorrent".equalsIgnoreCase(mimeType)) {
			return true;
		}
		if (url == null) {
			return false;
		}
		String path = url.split("[?#]", 2)[0];
		return path.toLowerCase(Locale.US).endsWith(".torrent");
	}

	/**
	 * The "dn" (display name) parameter of a magnet link, decoded; null when it has none.
	 */
	public static String getDisplayNameFromMagnetLink(String magnetLink) {
		String query = magnetLink.substring(magnetLink.indexOf('?') + 1);
		for (String param : query.split("&")) {
			if (param.startsWith("dn=")) {
				try {
					return URLDecoder.decode(param.substring(3), "UTF-8");
				} catch (Exception e) {
					Logger.e("mg", "Cannot decode magnet name", e);
					return param.substring(3);
				}
			}
		}
		return null;
	}

	/**
	 * The file name of a Content-Disposition header. An RFC 5987 "filename*=charset''%xx" wins over
	 * "filename=". The plain form arrives as ISO-8859-1 characters and is decoded again with the
	 * charset of the response when one is given. Any path before the name is dropped. Null when
	 * the header names no file.
	 */
	public static String getFileNameFromHeader(String contentDisposition, String charset) {
		if (contentDisposition == null) {
			return null;
		}
		String fileName = null;
		Matcher m = FILENAME_EXT.matcher(contentDisposition);
		if (m.find()) {
			try {
				String enc = m.group(1).isEmpty() ? "UTF-8" : m.group(1);
				fileName = URLDecoder.decode(m.group(2).replace("+", "%2B"), enc);
			} catch (Exception e) {
				Logger.e("mg", "Cannot decode file name: " + contentDisposition, e);
			}
		}
		if (fileName == null) {
			m = FILENAME.matcher(contentDisposition);
			if (m.find()) {
				fileName = m.group(2) != null ? m.group(2) : m.group(1);
				if (charset != null) {
					try {
						fileName = new String(fileName.getBytes("ISO-8859-1"), charset);
					} catch (Exception e) {
						Logger.e("mg", "Cannot decode file name with " + charset, e);
					}
				}
			}
		}
		if (fileName != null) {
			fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1).trim();
		}
		return (fileName == null || fileName.isEmpty()) ? null : fileName;
	}

	/**
	 * The last two labels of a host name: "www.example.com" gives "example.com". An IP address
	 * and a one-label host are returned as they are.
	 */
	public static String getDomain(String host) {
		if (IP_ADDRESS.matcher(host).matches()) {
			return host;
		}
		int last = host.lastIndexOf('.');
		if (last <= 0) {
			return host;
		}
		return host.substring(host.lastIndexOf('.', last - 1) + 1);
	}

	/**
	 * The cookies the web view holds for the URL, so a download runs in the page's session; null
	 * when there are none.
	 */
	public static String getCookies(String url) {
		return CookieManager.getInstance().getCookie(url);
	}
}
