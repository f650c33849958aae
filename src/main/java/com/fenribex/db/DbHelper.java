/*
 * Maps the app's entities to table rows and back. A values() overload turns an entity into
 * ContentValues for insert and update, and a cursor reader per table builds entities back, in _id
 * order (torrent files in order_number order). An insert hands the new row id back to the entity,
 * and later updates and deletes match on that id, so an entity must be saved before it can be
 * changed. File and torrent downloads share the progress columns through putProgress and
 * readProgress. initialize() must run before getInstance() returns anything but null.
 */
package com.fenribex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenribex.dao.FavoriteSiteEntity;
import com.fenribex.dao.WebHistoryEntity;
import com.fenribex.download.core.DownloadProgress;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.download.core.WebHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's SQLite store: web history, favorite sites, file downloads, torrent downloads and the
 * files of each torrent. One instance is made by initialize() at process start. SQLiteDatabase
 * does its own locking, so the main thread and the download workers share it.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade is empty, so a schema change needs a higher version and steps there too, or
	 * existing installs keep the version 1 tables.
	 */
	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;

	private static final String WEB_HISTORY = "web_history";
	private static final String FAVORITE_SITE = "favorite_site";
	private static final String FILE_DOWNLOAD = "file_download";
	private static final String TORRENT_DOWNLOAD = "torrent_download";
	private static final String TORRENT_FILE = "torrent_file";

	/**
	 * Set only after the database has opened, so a failing initialize() leaves it unchanged (null
	 * on the first call).
	 */
	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Opens (and on first run creates) the database, so a failure shows here.
	 */
	public static void initialize(Context context) {
		// The application context means the process-wide helper doesn't keep the passed activity
		// or service alive.
		DbHelper helper = new DbHelper(context.getApplicationContext());
		// Runs onCreate now on a first run rather than at the first query, and any open failure
		// throws before instance is assigned.
		helper.getWritableDatabase();
		instance = helper;
	}

	public static DbHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dates are stored as epoch milliseconds in INTEGER columns, Booleans as INTEGER 1 or 0,
		// and a download status as its enum name. Each table's autoincrement _id is the id the
		// entities carry.
		db.execSQL("CREATE TABLE " + WEB_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, predefined INTEGER, added INTEGER, visit_counter INTEGER, thumb_wide TEXT, thumb_narrow TEXT)");
		db.execSQL("CREATE TABLE " + FAVORITE_SITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, description TEXT, fav_icon TEXT, thumb TEXT)");
		db.execSQL("CREATE TABLE " + FILE_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, mime_type TEXT, file_name TEXT, local_path TEXT, status TEXT, total_size INTEGER, bytes_downloaded INTEGER, added INTEGER, finished INTEGER)");
		db.execSQL("CREATE TABLE " + TORRENT_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, torrent_url TEXT, content_length INTEGER, file_name TEXT, local_path TEXT, status TEXT, total_size INTEGER, bytes_downloaded INTEGER, added INTEGER, finished INTEGER)");
		// torrent_download_id holds the owning torrent_download _id, but no foreign key ties them,
		// so this table's rows are removed only through deleteAllTorrentFiles.
		db.execSQL("CREATE TABLE " + TORRENT_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, torrent_download_id INTEGER, order_number INTEGER, file_name TEXT, size INTEGER, bytes_downloaded INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A single bind argument for "_id = ?", e.g. 42L gives {"42"}. A null id becomes the text
	 * "null", which matches no INTEGER _id.
	 */
	private static String[] args(Object id) {
		return new String[] { String.valueOf(id) };
	}

	/**
	 * Gives null for SQL NULL rather than the 0 a cursor returns for it. getColumnIndexOrThrow
	 * throws on a column name the table lacks.
	 */
	private static Long getLong(Cursor c, String column) {
		int index = c.getColumnIndexOrThrow(column);
		return c.isNull(index) ? null : c.getLong(index);
	}

	private static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * Turns stored epoch milliseconds back into a Date, and NULL into null.
	 */
	private static Date getDate(Cursor c, String column) {
		Long time = getLong(c, column);
		return time == null ? null : new Date(time);
	}

	private static Long time(Date date) {
		return date == null ? null : date.getTime();
	}

	// web history

	private static ContentValues values(WebHistoryEntity wh) {
		// _id is left out, so insert lets SQLite assign it and update keeps the stored one.
		ContentValues v = new ContentValues();
		v.put("url", wh.getUrl());
		v.put("predefined", wh.getPredefined());
		v.put("added", time(wh.getAdded()));
		v.put("visit_counter", wh.getVisitCounter());
		v.put("thumb_wide", wh.getThumbWide());
		v.put("thumb_narrow", wh.getThumbNarrow());
		return v;
	}

	private static WebHistory readWebHistory(Cursor c) {
		WebHistory wh = new WebHistory();
		wh.setId(getString(c, "_id"));
		wh.setUrl(getString(c, "url"));
		// Any nonzero value reads as true and NULL as null; e.g. 1 gives true and 0 gives false.
		Long predefined = getLong(c, "predefined");
		wh.setPredefined(predefined == null ? null : predefined != 0);
		wh.setAdded(getDate(c, "added"));
		Long visitCounter = getLong(c, "visit_counter");
		wh.setVisitCounter(visitCounter == null ? null : visitCounter.intValue());
		wh.setThumbWide(getString(c, "thumb_wide"));
		wh.setThumbNarrow(getString(c, "thumb_narrow"));
		return wh;
	}

	private List<WebHistory> queryWebHistory(String selection, String[] selectionArgs) {
		List<WebHistory> result = new ArrayList<WebHistory>();
		// A null column list reads every column. Ordering by the autoincrement _id returns rows in
		// insertion order.
		Cursor c = getReadableDatabase().query(WEB_HISTORY, null, selection, selectionArgs, null, null, "_id");
		try {
			while (c.moveToNext()) {
				result.add(readWebHistory(c));
			}
		} finally {
			// Closed in finally, so a reader that throws still releases the cursor.
			c.close();
		}
		return result;
	}

	public List<WebHistory> getAllWebHistory() {
		return queryWebHistory(null, null);
	}

	public WebHistory getWebHistoryByUrl(String url) {
		List<WebHistory> list = queryWebHistory("url = ?", new String[] { url });
		// If the same URL was stored more than once, only its lowest-_id row is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores a new row and gives the entity its id.
	 */
	public WebHistory saveWebHistory(WebHistory wh) {
		// insert returns the new row id, or -1 if it fails, and that value becomes the id either
		// way.
		long id = getWritableDatabase().insert(WEB_HISTORY, null, values(wh));
		wh.setId(String.valueOf(id));
		return wh;
	}

	/**
	 * A first visit of url: added now, counted once.
	 */
	public WebHistory saveWebHistory(String url) {
		// No lookup is made first, so calling this for a URL already stored adds a second row.
		WebHistory wh = new WebHistory();
		wh.setUrl(url);
		wh.setPredefined(false);
		wh.setAdded(new Date());
		wh.setVisitCounter(1);
		return saveWebHistory(wh);
	}

	public void updateWebHistory(WebHistory wh) {
		// Writes every column from the entity, so a field left null overwrites the stored value
		// with NULL.
		getWritableDatabase().update(WEB_HISTORY, values(wh), "_id = ?", args(wh.getId()));
	}

	public void deleteWebHistory(WebHistory wh) {
		getWritableDatabase().delete(WEB_HISTORY, "_id = ?", args(wh.getId()));
	}

	// favorite sites

	private static ContentValues values(FavoriteSiteEntity site) {
		ContentValues v = new ContentValues();
		v.put("url", site.getUrl());
		v.put("title", site.getTitle());
		v.put("description", site.getDescription());
		v.put("fav_icon", site.getFavIcon());
		v.put("thumb", site.getThumb());
		return v;
	}

	private List<FavoriteSite> queryFavoriteSites(String selection, String[] selectionArgs) {
		List<FavoriteSite> result = new ArrayList<FavoriteSite>();
		Cursor c = getReadableDatabase().query(FAVORITE_SITE, null, selection, selectionArgs, null, null, "_id");
		try {
			while (c.moveToNext()) {
				FavoriteSite site = new FavoriteSite();
				// Read as a Long, while web history reads _id as text.
				site.setId(getLong(c, "_id"));
				site.setUrl(getString(c, "url"));
				site.setTitle(getString(c, "title"));
				site.setDescription(getString(c, "description"));
				site.setFavIcon(getString(c, "fav_icon"));
				site.setThumb(getString(c, "thumb"));
				result.add(site);
			}
		} finally {
			c.close();
		}
		return result;
	}

	public List<FavoriteSite> getAllFavoriteSites() {
		return queryFavoriteSites(null, null);
	}

	public FavoriteSite getFavoriteSite(Long id) {
		List<FavoriteSite> list = queryFavoriteSites("_id = ?", args(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public FavoriteSite getFavoriteSiteByUrl(String url) {
		List<FavoriteSite> list = queryFavoriteSites("url = ?", new String[] { url });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores a new site and returns it with its id.
	 */
	public FavoriteSite saveNewFavoriteSite(String url, String title, String description, String favIcon) {
		FavoriteSite site = new FavoriteSite();
		site.setUrl(url);
		site.setTitle(title);
		site.setDescription(description);
		site.setFavIcon(favIcon);
		// thumb is never set here, so the new row's thumb stays NULL until updateFavoriteSite
		// writes one.
		site.setId(getWritableDatabase().insert(FAVORITE_SITE, null, values(site)));
		return site;
	}

	public void updateFavoriteSite(FavoriteSiteEntity site) {
		getWritableDatabase().update(FAVORITE_SITE, values(site), "_id = ?", args(site.getId()));
	}

	public void deleteFavoriteSite(FavoriteSiteEntity site) {
		getWritableDatabase().delete(FAVORITE_SITE, "_id = ?", args(site.getId()));
	}

	// downloads

	private static void putProgress(ContentValues v, DownloadProgress d) {
		v.put("file_name", d.getFileName());
		v.put("local_path", d.getLocalPath());
		// Stored by enum name, so renaming or removing a DownloadStatus constant breaks reading
		// older rows. A null status throws here.
		v.put("status", d.getStatus().name());
		v.put("total_size", d.getTotalSize());
		v.put("bytes_downloaded", d.getBytesDownloaded());
		v.put("added", time(d.getAdded()));
		v.put("finished", time(d.getFinished()));
	}

	private static void readProgress(Cursor c, DownloadProgress d) {
		d.setId(getLong(c, "_id"));
		d.setFileName(getString(c, "file_name"));
		d.setLocalPath(getString(c, "local_path"));
		// valueOf throws on a name no constant has, and on a NULL status column.
		d.setStatus(DownloadProgress.DownloadStatus.valueOf(getString(c, "status")));
		d.setTotalSize(getLong(c, "total_size"));
		d.setBytesDownloaded(getLong(c, "bytes_downloaded"));
		d.setAdded(getDate(c, "added"));
		d.setFinished(getDate(c, "finished"));
	}

	private static ContentValues values(FileDownload d) {
		ContentValues v = new ContentValues();
		v.put("url", d.getFileUrl());
		v.put("mime_type", d.getMimeType());
		putProgress(v, d);
		return v;
	}

	private static ContentValues values(TorrentDownload d) {
		ContentValues v = new ContentValues();
		v.put("torrent_url", d.getTorrentUrl());
		putProgress(v, d);
		return v;
	}

	/**
	 * A new ready download of url, its size as the server gave it (-1 when unknown).
	 */
	public FileDownload saveNewFileDownload(String url, String mimeType, long contentLength, String fileName) {
		FileDownload d = new FileDownload();
		d.setFileUrl(url);
		d.setMimeType(mimeType);
		d.setFileName(fileName);
		// Status is never set, so the row is stored as READY, the DownloadProgress default.
		// local_path and finished stay NULL.
		d.setTotalSize(contentLength);
		d.setBytesDownloaded(0L);
		d.setAdded(new Date());
		d.setId(getWritableDatabase().insert(FILE_DOWNLOAD, null, values(d)));
		return d;
	}

	public void updateFileDownload(FileDownload d) {
		getWritableDatabase().update(FILE_DOWNLOAD, values(d), "_id = ?", args(d.getId()));
	}

	public void deleteFileDownload(FileDownload d) {
		getWritableDatabase().delete(FILE_DOWNLOAD, "_id = ?", args(d.getId()));
	}

	/**
	 * Every row whatever its status, oldest first. readProgress fills in the id along with the
	 * progress columns.
	 */
	public List<FileDownload> getAllFileDownloads() {
		List<FileDownload> result = new ArrayList<FileDownload>();
		Cursor c = getReadableDatabase().query(FILE_DOWNLOAD, null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				FileDownload d = new FileDownload();
				d.setFileUrl(getString(c, "url"));
				d.setMimeType(getString(c, "mime_type"));
				readProgress(c, d);
				result.add(d);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * A new ready torrent from a magnet link, a .torrent URL or a local .torrent path. The
	 * content length is that of the .torrent, kept with the row; the download's own size comes
	 * from the engine.
	 */
	public TorrentDownload saveNewTorrentDownload(String torrentUrl, long contentLength, String fileName) {
		TorrentDownload d = new TorrentDownload();
		d.setTorrentUrl(torrentUrl);
		// Total size and bytes downloaded stay null, so both columns are NULL until an update
		// writes them.
		d.setFileName(fileName);
		d.setAdded(new Date());
		ContentValues v = values(d);
		// content_length is not part of values(TorrentDownload), so only this insert writes it and
		// later updates leave it as stored.
		v.put("content_length", contentLength);
		d.setId(getWritableDatabase().insert(TORRENT_DOWNLOAD, null, v));
		return d;
	}

	public void updateTorrentDownload(TorrentDownload d) {
		getWritableDatabase().update(TORRENT_DOWNLOAD, values(d), "_id = ?", args(d.getId()));
	}

	public void deleteTorrentDownload(TorrentDownload d) {
		// Deletes only the torrent's own row. Its torrent_file rows need deleteAllTorrentFiles.
		getWritableDatabase().delete(TORRENT_DOWNLOAD, "_id = ?", args(d.getId()));
	}

	public List<TorrentDownload> getAllTorrentDownloads() {
		List<TorrentDownload> result = new ArrayList<TorrentDownload>();
		Cursor c = getReadableDatabase().query(TORRENT_DOWNLOAD, null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				TorrentDownload d = new TorrentDownload();
				d.setTorrentUrl(getString(c, "torrent_url"));
				readProgress(c, d);
				result.add(d);
			}
		} finally {
			c.close();
		}
		return result;
	}

	// torrent files

	private static ContentValues values(TorrentFileDownload f) {
		ContentValues v = new ContentValues();
		v.put("torrent_download_id", f.getTorrentDownloadId());
		// order_number is the file's index in the engine, and getAllTorrentFiles sorts on it.
		v.put("order_number", f.getOrderNumber());
		v.put("file_name", f.getFileName());
		v.put("size", f.getSize());
		v.put("bytes_downloaded", f.getBytesDownloaded());
		return v;
	}

	public void insertTorrentFile(TorrentFileDownload f) {
		// The new row id, or -1 if the insert fails, becomes the entity's id.
		f.setId(getWritableDatabase().insert(TORRENT_FILE, null, values(f)));
	}

	public void updateTorrentFile(TorrentFileDownload f) {
		getWritableDatabase().update(TORRENT_FILE, values(f), "_id = ?", args(f.getId()));
	}

	public void deleteAllTorrentFiles(long torrentDownloadId) {
		// Matches on the owning torrent's id rather than on _id, so every file of that torrent
		// goes in one call.
		getWritableDatabase().delete(TORRENT_FILE, "torrent_download_id = ?", args(torrentDownloadId));
	}

	/**
	 * The files in the engine's order (orderNumber), so index i is the engine's file i.
	 */
	public List<TorrentFileDownload> getAllTorrentFiles(long torrentDownloadId) {
		List<TorrentFileDownload> result = new ArrayList<TorrentFileDownload>();
		Cursor c = getReadableDatabase().query(TORRENT_FILE, null, "torrent_download_id = ?", args(torrentDownloadId), null, null, "order_number");
		try {
			while (c.moveToNext()) {
				TorrentFileDownload f = new TorrentFileDownload();
				f.setId(getLong(c, "_id"));
				f.setTorrentDownloadId(getLong(c, "torrent_download_id"));
				// A NULL order_number makes getLong return null, and intValue then throws.
				f.setOrderNumber(getLong(c, "order_number").intValue());
				f.setFileName(getString(c, "file_name"));
				f.setSize(getLong(c, "size"));
				f.setBytesDownloaded(getLong(c, "bytes_downloaded"));
				result.add(f);
			}
		} finally {
			c.close();
		}
		return result;
	}
}
