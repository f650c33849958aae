/*
 * Resolves the directories the app writes to and answers questions about storage volumes. Static
 * helpers create named subdirectories under the first app-specific external files directory and
 * mark them with .nomedia. The shared instance holds the base download directory and the volume
 * list from StorageScanner. initialize reads that directory from preferences and
 * setBaseDownloadsDir saves it. initialize or scanStorageVolumes must run before the path checks,
 * since the volume list is null until then.
 */
package com.fenribex.storage;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.fenribex.MainApplication;
import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Storage {
	public static final Storage instance = new Storage();
	
	private File baseDirectory;
	
	/**
	 * Raw list of StorageVolume; each path check stops at the first volume whose root path
	 * prefixes the given path, so list order decides the match.
	 */
	private List storageVolumes;

	public static File getLogsStorageDirectory() {
		return getSubDirectory("logs");
	}
	
	public static File getSubDirectory(String subDirectory) {
		File baseDir = null;
		// Only index 0 of getExternalFilesDirs is used; an empty array or a directory that cannot
		// be created yields null.
		File[] files = ContextCompat.getExternalFilesDirs(MainApplication.getContext(), null);
		if (files != null && files.length > 0)
			baseDir = files[0];
		
		if (baseDir != null) {
			File dir = new File(baseDir, subDirectory);
			if (dir.exists() || dir.mkdirs()) {
				// Runs on every call and returns false once .nomedia already exists; the result is
				// ignored here.
				markNoMedia(dir);
				return dir;
			}
		}
		return null;
	}
	
	public static File getThumbnailsDirectory() {
		return getSubDirectory("thumbnails");
	}
	
	public static File getTorrentsCacheDirectory() {
		return getSubDirectory("torrents");
		
	}
	
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	public static boolean markNoMedia(File dir) {
		boolean created = false;
		File noMedia = new File(dir, ".nomedia");
		try {
			// createNewFile returns false without an error when the file already exists; only an
			// IOException is logged.
			created = noMedia.createNewFile();
		} catch (IOException e) {
			Logger.e("mg", "Cannot create .nomedia in " + dir.getAbsolutePath(), e);
		}
		
		return created;
	}
	
	public File getBaseDownloadsDir() {
		return getBaseDownloadsDir(false);
	}
	
	public File getBaseDownloadsDir(boolean local) {
		// Falls back to the public Downloads directory when no base directory was set or it has
		// since been removed.
		return baseDirectory != null && baseDirectory.exists() ? baseDirectory : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
	
	public String getBaseDownloadsDirPath() {
		// Unlike getBaseDownloadsDir there is no fallback here; a trailing separator is appended,
		// so /sdcard/Download becomes /sdcard/Download/.
		if (baseDirectory == null)
			return null;
		return baseDirectory.getAbsolutePath() + File.separator;
	}
	
	public long getFreeSpace() {
		// -1 means unknown, as when external storage is not mounted readable.
		long freeSpace = -1L;
		if (isExternalStorageReadable()) {
			File baseDir = getBaseDownloadsDir();
			if (baseDir != null)
				freeSpace = baseDir.getUsableSpace();
		}
		return freeSpace;
	}
	
	public List getListOfRootDirs() {
		List storages = new ArrayList();
		for (int i=0; i<storageVolumes.size(); i++) {
			storages.add(new File(((StorageVolume)storageVolumes.get(i)).getRootPath()));
		}
		return storages;
	}
	
	public void initialize() {
		// An empty stored path selects the public Downloads directory; if the chosen directory
		// cannot be created, baseDirectory keeps its previous value.
		String path = PreferencesUtils.getString(MainApplication.getContext(), "download.directory", "");
		File targetDir;
		if (path != null && !path.isEmpty()) {
			targetDir = new File(path);
		} else {
			targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}

		if (targetDir.exists() || targetDir.mkdirs()) {
			baseDirectory = targetDir;
			Logger.i("mg", "Base download directory: " + baseDirectory);
		} else {
			Logger.i("mg", "Download directory does not exist: " + targetDir);
		}
		
		scanStorageVolumes();
	}
	
	public boolean isEnabledToSelect(String path) {
		boolean enabled = false;
		Iterator iter = storageVolumes.iterator();
		while (iter.hasNext()) {
			StorageVolume volume = (StorageVolume) iter.next();
			if (path.startsWith(volume.getRootPath())) {
				// On a restricted volume, only string prefixes of the available path can be
				// selected: with available /root/Android/data/app, /root/Android passes and
				// /root/Music does not.
				enabled = volume.isRootPathAvailable() || volume.getAvailablePath().startsWith(path);
				break;
			}
		}
		return enabled;
	}
	
	public boolean isEnabledToWrite(String path) {
		boolean enabled = false;
		Iterator iter = storageVolumes.iterator();
		while (iter.hasNext()) {
			StorageVolume volume = (StorageVolume) iter.next();
			if (path.startsWith(volume.getRootPath())) {
				// On a restricted volume, writing is allowed only inside the available path, not in a
				// sibling whose name merely begins with it.
				enabled = volume.isRootPathAvailable() || (path + "/").startsWith(volume.getAvailablePath() + "/");
				break;
			}
		}
		return enabled;
	}
	
	public boolean isOnRestrictedVolume(String path) {
		boolean restricted = false;
		Iterator iter = storageVolumes.iterator();
		while (iter.hasNext()) {
			StorageVolume volume = (StorageVolume) iter.next();
			if (path.startsWith(volume.getRootPath())) {
				restricted = !volume.isRootPathAvailable();
				break;
			}
		}
		return restricted;
	}

	public boolean isRootSDCardPath(String path) {
		boolean root = false;
		Iterator iter = storageVolumes.iterator();
		while (iter.hasNext()) {
			StorageVolume volume = (StorageVolume) iter.next();
			// Exact match against a root path, unlike the prefix checks above.
			if (volume.getRootPath().equals(path)) {
				root = volume.isSdCard();
				break;
			}
		}
		return root;
	}

	public boolean isRootStoragePath(String path) {
		boolean root = false;
		Iterator iter = storageVolumes.iterator();
		while (iter.hasNext()) {
			StorageVolume volume = (StorageVolume) iter.next();
			if (volume.getRootPath().equals(path)) {
				root = true;
				break;
			}
		}
		return root;
	}
	
	public void scanStorageVolumes() {
		storageVolumes = StorageScanner.listAvailableStorage();
	}
	
	public boolean setBaseDownloadsDir(File directory) {
		boolean changed = false;
		// Preferences are written only when the directory changes, under the same key that
		// initialize reads.
		if (baseDirectory == null || !baseDirectory.equals(directory)) {
			baseDirectory = directory;
			changed = true;
			PreferencesUtils.putString(MainApplication.getContext(), "download.directory", baseDirectory.getAbsolutePath());
		}
		return changed;
	}
}
