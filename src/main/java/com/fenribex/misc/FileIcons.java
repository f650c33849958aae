/*
 * Maps a file extension to a drawable resource id, with one table for large icons and one for
 * small file-list icons. Both tables hold the same 49 lower-case extensions without a leading dot,
 * filled once during class initialization and only read afterwards. Each lookup lower-cases its
 * argument with Locale.US and falls back to a default drawable when the extension is absent.
 */
package com.fenribex.misc;

import com.mdm.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIcons {
    /**
     * Keys are lower-case extension strings, values boxed R.drawable ids; only
     * getBigIconIdForFileExt reads it.
     */
    private static final Map BIG_ICONS_BY_EXT = new HashMap();
    /**
     * Same keys as BIG_ICONS_BY_EXT, pointing at file-list drawables; only
     * getSmallIconIdForFileExt reads it.
     */
    private static final Map SMALL_ICONS_BY_EXT = new HashMap();
    
    static {
        // Keys must be lower case, since lookups lower-case the argument first; an upper-case key
        // here would never match.
        BIG_ICONS_BY_EXT.put("3gp", Integer.valueOf(R.drawable.ic_file_3gp));
        BIG_ICONS_BY_EXT.put("ace", Integer.valueOf(R.drawable.ic_file_ace));
        BIG_ICONS_BY_EXT.put("ai", Integer.valueOf(R.drawable.ic_file_ai));
        BIG_ICONS_BY_EXT.put("aif", Integer.valueOf(R.drawable.ic_file_aif));
        BIG_ICONS_BY_EXT.put("apk", Integer.valueOf(R.drawable.ic_file_apk));
        BIG_ICONS_BY_EXT.put("asf", Integer.valueOf(R.drawable.ic_file_asf));
        BIG_ICONS_BY_EXT.put("avi", Integer.valueOf(R.drawable.ic_file_avi));
        BIG_ICONS_BY_EXT.put("bmp", Integer.valueOf(R.drawable.ic_file_bmp));
        BIG_ICONS_BY_EXT.put("cbr", Integer.valueOf(R.drawable.ic_file_cbr));
        BIG_ICONS_BY_EXT.put("dat", Integer.valueOf(R.drawable.ic_file_dat));
        BIG_ICONS_BY_EXT.put("dll", Integer.valueOf(R.drawable.ic_file_dll));
        BIG_ICONS_BY_EXT.put("dmg", Integer.valueOf(R.drawable.ic_file_dmg));
        BIG_ICONS_BY_EXT.put("doc", Integer.valueOf(R.drawable.ic_file_doc));
        BIG_ICONS_BY_EXT.put("dwg", Integer.valueOf(R.drawable.ic_file_dwg));
        BIG_ICONS_BY_EXT.put("eml", Integer.valueOf(R.drawable.ic_file_eml));
        BIG_ICONS_BY_EXT.put("exe", Integer.valueOf(R.drawable.ic_file_exe));
        BIG_ICONS_BY_EXT.put("flv", Integer.valueOf(R.drawable.ic_file_flv));
        BIG_ICONS_BY_EXT.put("gif", Integer.valueOf(R.drawable.ic_file_gif));
        BIG_ICONS_BY_EXT.put("hqx", Integer.valueOf(R.drawable.ic_file_hqx));
        BIG_ICONS_BY_EXT.put("html", Integer.valueOf(R.drawable.ic_file_html));
        BIG_ICONS_BY_EXT.put("iso", Integer.valueOf(R.drawable.ic_file_iso));
        // "jpeg" and "jpg" each have their own entry and drawable.
        BIG_ICONS_BY_EXT.put("jpeg", Integer.valueOf(R.drawable.ic_file_jpeg));
        BIG_ICONS_BY_EXT.put("jpg", Integer.valueOf(R.drawable.ic_file_jpg));
        BIG_ICONS_BY_EXT.put("lnk", Integer.valueOf(R.drawable.ic_file_lnk));
        BIG_ICONS_BY_EXT.put("log", Integer.valueOf(R.drawable.ic_file_log));
        BIG_ICONS_BY_EXT.put("m4b", Integer.valueOf(R.drawable.ic_file_m4b));
        BIG_ICONS_BY_EXT.put("mp2", Integer.valueOf(R.drawable.ic_file_mp2));
        BIG_ICONS_BY_EXT.put("mp3", Integer.valueOf(R.drawable.ic_file_mp3));
        BIG_ICONS_BY_EXT.put("mp4", Integer.valueOf(R.drawable.ic_file_mp4));
        BIG_ICONS_BY_EXT.put("msi", Integer.valueOf(R.drawable.ic_file_msi));
        BIG_ICONS_BY_EXT.put("mswmm", Integer.valueOf(R.drawable.ic_file_mswmm));
        BIG_ICONS_BY_EXT.put("pdf", Integer.valueOf(R.drawable.ic_file_pdf));
        BIG_ICONS_BY_EXT.put("png", Integer.valueOf(R.drawable.ic_file_png));
        BIG_ICONS_BY_EXT.put("pps", Integer.valueOf(R.drawable.ic_file_pps));
        BIG_ICONS_BY_EXT.put("psd", Integer.valueOf(R.drawable.ic_file_psd));
        BIG_ICONS_BY_EXT.put("pst", Integer.valueOf(R.drawable.ic_file_pst));
        BIG_ICONS_BY_EXT.put("pub", Integer.valueOf(R.drawable.ic_file_pub));
        BIG_ICONS_BY_EXT.put("qxd", Integer.valueOf(R.drawable.ic_file_qxd));
        BIG_ICONS_BY_EXT.put("rar", Integer.valueOf(R.drawable.ic_file_rar));
        BIG_ICONS_BY_EXT.put("rtf", Integer.valueOf(R.drawable.ic_file_rtf));
        BIG_ICONS_BY_EXT.put("ses", Integer.valueOf(R.drawable.ic_file_ses));
        BIG_ICONS_BY_EXT.put("swf", Integer.valueOf(R.drawable.ic_file_swf));
        // Only "tif" is listed, so "tiff" falls back to the default icon.
        BIG_ICONS_BY_EXT.put("tif", Integer.valueOf(R.drawable.ic_file_tif));
        // Lookups are exact string matches, so "torrent" matches but "torr" does not.
        BIG_ICONS_BY_EXT.put("torrent", Integer.valueOf(R.drawable.ic_file_torrent));
        BIG_ICONS_BY_EXT.put("txt", Integer.valueOf(R.drawable.ic_file_txt));
        BIG_ICONS_BY_EXT.put("wav", Integer.valueOf(R.drawable.ic_file_wav));
        BIG_ICONS_BY_EXT.put("wmv", Integer.valueOf(R.drawable.ic_file_wmv));
        BIG_ICONS_BY_EXT.put("xls", Integer.valueOf(R.drawable.ic_file_xls));
        BIG_ICONS_BY_EXT.put("zip", Integer.valueOf(R.drawable.ic_file_zip));
        
        // An extension added to one table but not the other gives a real icon in one size and the
        // default in the other.
        SMALL_ICONS_BY_EXT.put("3gp", Integer.valueOf(R.drawable.ic_filelist_file_3gp));
        SMALL_ICONS_BY_EXT.put("ace", Integer.valueOf(R.drawable.ic_filelist_file_ace));
        SMALL_ICONS_BY_EXT.put("ai", Integer.valueOf(R.drawable.ic_filelist_file_ai));
        SMALL_ICONS_BY_EXT.put("aif", Integer.valueOf(R.drawable.ic_filelist_file_aif));
        SMALL_ICONS_BY_EXT.put("apk", Integer.valueOf(R.drawable.ic_filelist_file_apk));
        SMALL_ICONS_BY_EXT.put("asf", Integer.valueOf(R.drawable.ic_filelist_file_asf));
        SMALL_ICONS_BY_EXT.put("avi", Integer.valueOf(R.drawable.ic_filelist_file_avi));
        SMALL_ICONS_BY_EXT.put("bmp", Integer.valueOf(R.drawable.ic_filelist_file_bmp));
        SMALL_ICONS_BY_EXT.put("cbr", Integer.valueOf(R.drawable.ic_filelist_file_cbr));
        SMALL_ICONS_BY_EXT.put("dat", Integer.valueOf(R.drawable.ic_filelist_file_dat));
        SMALL_ICONS_BY_EXT.put("dll", Integer.valueOf(R.drawable.ic_filelist_file_dll));
        SMALL_ICONS_BY_EXT.put("dmg", Integer.valueOf(R.drawable.ic_filelist_file_dmg));
        SMALL_ICONS_BY_EXT.put("doc", Integer.valueOf(R.drawable.ic_filelist_file_doc));
        SMALL_ICONS_BY_EXT.put("dwg", Integer.valueOf(R.drawable.ic_filelist_file_dwg));
        SMALL_ICONS_BY_EXT.put("eml", Integer.valueOf(R.drawable.ic_filelist_file_eml));
        SMALL_ICONS_BY_EXT.put("exe", Integer.valueOf(R.drawable.ic_filelist_file_exe));
        SMALL_ICONS_BY_EXT.put("flv", Integer.valueOf(R.drawable.ic_filelist_file_flv));
        SMALL_ICONS_BY_EXT.put("gif", Integer.valueOf(R.drawable.ic_filelist_file_gif));
        SMALL_ICONS_BY_EXT.put("hqx", Integer.valueOf(R.drawable.ic_filelist_file_hqx));
        SMALL_ICONS_BY_EXT.put("html", Integer.valueOf(R.drawable.ic_filelist_file_html));
        SMALL_ICONS_BY_EXT.put("iso", Integer.valueOf(R.drawable.ic_filelist_file_iso));
        SMALL_ICONS_BY_EXT.put("jpeg", Integer.valueOf(R.drawable.ic_filelist_file_jpeg));
        SMALL_ICONS_BY_EXT.put("jpg", Integer.valueOf(R.drawable.ic_filelist_file_jpg));
        SMALL_ICONS_BY_EXT.put("lnk", Integer.valueOf(R.drawable.ic_filelist_file_lnk));
        SMALL_ICONS_BY_EXT.put("log", Integer.valueOf(R.drawable.ic_filelist_file_log));
        SMALL_ICONS_BY_EXT.put("m4b", Integer.valueOf(R.drawable.ic_filelist_file_m4b));
        SMALL_ICONS_BY_EXT.put("mp2", Integer.valueOf(R.drawable.ic_filelist_file_mp2));
        SMALL_ICONS_BY_EXT.put("mp3", Integer.valueOf(R.drawable.ic_filelist_file_mp3));
        SMALL_ICONS_BY_EXT.put("mp4", Integer.valueOf(R.drawable.ic_filelist_file_mp4));
        SMALL_ICONS_BY_EXT.put("msi", Integer.valueOf(R.drawable.ic_filelist_file_msi));
        SMALL_ICONS_BY_EXT.put("mswmm", Integer.valueOf(R.drawable.ic_filelist_file_mswmm));
        SMALL_ICONS_BY_EXT.put("pdf", Integer.valueOf(R.drawable.ic_filelist_file_pdf));
        SMALL_ICONS_BY_EXT.put("png", Integer.valueOf(R.drawable.ic_filelist_file_png));
        SMALL_ICONS_BY_EXT.put("pps", Integer.valueOf(R.drawable.ic_filelist_file_pps));
        SMALL_ICONS_BY_EXT.put("psd", Integer.valueOf(R.drawable.ic_filelist_file_psd));
        SMALL_ICONS_BY_EXT.put("pst", Integer.valueOf(R.drawable.ic_filelist_file_pst));
        SMALL_ICONS_BY_EXT.put("pub", Integer.valueOf(R.drawable.ic_filelist_file_pub));
        SMALL_ICONS_BY_EXT.put("qxd", Integer.valueOf(R.drawable.ic_filelist_file_qxd));
        SMALL_ICONS_BY_EXT.put("rar", Integer.valueOf(R.drawable.ic_filelist_file_rar));
        SMALL_ICONS_BY_EXT.put("rtf", Integer.valueOf(R.drawable.ic_filelist_file_rtf));
        SMALL_ICONS_BY_EXT.put("ses", Integer.valueOf(R.drawable.ic_filelist_file_ses));
        SMALL_ICONS_BY_EXT.put("swf", Integer.valueOf(R.drawable.ic_filelist_file_swf));
        SMALL_ICONS_BY_EXT.put("tif", Integer.valueOf(R.drawable.ic_filelist_file_tif));
        SMALL_ICONS_BY_EXT.put("torrent", Integer.valueOf(R.drawable.ic_filelist_file_torrent));
        SMALL_ICONS_BY_EXT.put("txt", Integer.valueOf(R.drawable.ic_filelist_file_txt));
        SMALL_ICONS_BY_EXT.put("wav", Integer.valueOf(R.drawable.ic_filelist_file_wav));
        SMALL_ICONS_BY_EXT.put("wmv", Integer.valueOf(R.drawable.ic_filelist_file_wmv));
        SMALL_ICONS_BY_EXT.put("xls", Integer.valueOf(R.drawable.ic_filelist_file_xls));
        SMALL_ICONS_BY_EXT.put("zip", Integer.valueOf(R.drawable.ic_filelist_file_zip));
    }

    /**
     * Pass the extension without its dot: "PDF" lower-cases to "pdf" and finds ic_file_pdf, while
     * ".pdf" or "" finds nothing and yields ic_file_default. A null argument throws
     * NullPointerException from toLowerCase.
     */
    public static int getBigIconIdForFileExt(String fileExt) {
        // Locale.US keeps lower-casing independent of the device language; under a Turkish default
        // locale "GIF".toLowerCase() would give a dotless i and miss the "gif" key.
        Integer resourceId = (Integer)BIG_ICONS_BY_EXT.get(fileExt.toLowerCase(Locale.US));
        // A missing key returns the default drawable, never 0.
        return resourceId != null ? resourceId.intValue() : R.drawable.ic_file_default;
    }

    /**
     * Same lookup against the small-icon table: "MP3" finds ic_filelist_file_mp3, while "ogg"
     * finds ic_filelist_file_default.
     */
    public static int getSmallIconIdForFileExt(String fileExt) {
        // A null argument throws here as well.
        Integer resourceId = (Integer)SMALL_ICONS_BY_EXT.get(fileExt.toLowerCase(Locale.US));
        return resourceId != null ? resourceId.intValue() : R.drawable.ic_filelist_file_default;
    }
}
