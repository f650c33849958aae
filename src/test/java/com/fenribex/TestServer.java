package com.fenribex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

/**
 * A loopback HTTP server for tests (127.0.0.1, free port): serves bytes at a path (404 elsewhere),
 * honours "Range: bytes=a-[b]" with 206 and Content-Range (libcurl resumes and libtorrent web seeds
 * send them), answers HEAD with the headers only, and can add a Content-Type and a
 * Content-Disposition and throttle the body. It logs each request as "METHOD path [range]"
 * (a POST as "POST path body"; a proxy request names the path of its absolute URL).
 * Also makes .torrent files whose web seed is this server. Close it in @After.
 */
public class TestServer implements AutoCloseable {

	private static final int PIECE_LENGTH = 32768;

	private static class Resource {
		byte[] body;
		String type;
		String disposition;
		int bytesPerSecond;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(8);
	private final Map<String, Resource> resources = new ConcurrentHashMap<String, Resource>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves body at path as application/octet-stream; returns its URL. */
	public String serve(String path, byte[] body) {
		return serve(path, body, null, null, 0);
	}

	/** type and disposition may be null; bytesPerSecond 0 sends at full speed. */
	public String serve(String path, byte[] body, String type, String disposition, int bytesPerSecond) {
		Resource r = new Resource();
		r.body = body;
		r.type = type;
		r.disposition = disposition;
		r.bytesPerSecond = bytesPerSecond;
		resources.put(path, r);
		return url(path);
	}

	/** "METHOD path [Range header]" of every request so far. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	@Override
	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		String posted = "POST".equals(ex.getRequestMethod()) ? " " + IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8) : "";
		requests.add(ex.getRequestMethod() + " " + path + (range != null ? " " + range : "") + posted);
		Resource r = resources.get(path);
		try {
			if (r == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			int from = 0, to = r.body.length - 1;
			if (range != null && range.startsWith("bytes=")) {
				String[] ab = range.substring(6).split("-", -1);
				from = Integer.parseInt(ab[0].trim());
				if (!ab[1].trim().isEmpty()) {
					to = Math.min(to, Integer.parseInt(ab[1].trim()));
				}
				if (from > to) {
					ex.getResponseHeaders().add("Content-Range", "bytes */" + r.body.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + r.body.length);
			}
			ex.getResponseHeaders().add("Accept-Ranges", "bytes");
			ex.getResponseHeaders().add("Content-Type", r.type != null ? r.type : "application/octet-stream");
			if (r.disposition != null) {
				ex.getResponseHeaders().add("Content-Disposition", r.disposition);
			}
			int length = to - from + 1;
			int code = range != null ? 206 : 200;
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().add("Content-Length", String.valueOf(length));
				ex.sendResponseHeaders(code, -1);
				return;
			}
			ex.sendResponseHeaders(code, length);
			OutputStream out = ex.getResponseBody();
			int chunk = r.bytesPerSecond > 0 ? Math.max(1, r.bytesPerSecond / 20) : length;
			for (int p = from; p <= to; p += chunk) {
				out.write(r.body, p, Math.min(chunk, to + 1 - p));
				out.flush();
				if (r.bytesPerSecond > 0) {
					Thread.sleep(50);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away (a paused or stopped download) or the server is closing
		} finally {
			ex.close();
		}
	}

	/** size bytes of a pattern that differs with seed. */
	public static byte[] data(int size, int seed) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * (2 * seed + 1) + i / 251 + seed);
		}
		return b;
	}

	/** A .torrent of one file, name; its web seed is the file's own URL. */
	public static byte[] torrent(String name, String fileUrl, byte[] content) {
		Map<String, Object> info = new TreeMap<String, Object>();
		info.put("length", (long) content.length);
		return torrent(info, name, fileUrl, content);
	}

	/**
	 * A .torrent of the folder name holding files (path "a/b.bin" to content, in torrent order);
	 * webSeed is a base URL ending in "/", under which the seed must serve name/path.
	 */
	public static byte[] torrent(String name, String webSeed, Map<String, byte[]> files) {
		List<Object> list = new ArrayList<Object>();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			Map<String, Object> file = new TreeMap<String, Object>();
			file.put("length", (long) e.getValue().length);
			List<Object> path = new ArrayList<Object>();
			Collections.addAll(path, (Object[]) e.getKey().split("/"));
			file.put("path", path);
			list.add(file);
			all.write(e.getValue(), 0, e.getValue().length);
		}
		Map<String, Object> info = new TreeMap<String, Object>();
		info.put("files", list);
		return torrent(info, name, webSeed, all.toByteArray());
	}

	private static byte[] torrent(Map<String, Object> info, String name, String webSeed, byte[] content) {
		try {
			ByteArrayOutputStream pieces = new ByteArrayOutputStream();
			for (int p = 0; p < content.length; p += PIECE_LENGTH) {
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(content, p, Math.min(PIECE_LENGTH, content.length - p));
				pieces.write(sha1.digest());
			}
			info.put("name", name);
			info.put("piece length", (long) PIECE_LENGTH);
			info.put("pieces", pieces.toByteArray());
			Map<String, Object> torrent = new TreeMap<String, Object>();
			torrent.put("info", info);
			torrent.put("url-list", webSeed);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bencode(torrent, out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Maps must be TreeMaps: bencoded dictionary keys are sorted. */
	@SuppressWarnings("unchecked")
	private static void bencode(Object o, ByteArrayOutputStream out) {
		if (o instanceof Long) {
			write(out, "i" + o + "e");
		} else if (o instanceof String || o instanceof byte[]) {
			byte[] b = o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o;
			write(out, b.length + ":");
			out.write(b, 0, b.length);
		} else if (o instanceof List) {
			write(out, "l");
			for (Object item : (List<Object>) o) {
				bencode(item, out);
			}
			write(out, "e");
		} else {
			write(out, "d");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				bencode(e.getKey(), out);
				bencode(e.getValue(), out);
			}
			write(out, "e");
		}
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
