/*
 * Static helpers for the download screens. They cover null defaults, size, speed and progress
 * text, URL host and query-pair parsing, finding a download item's local file and opening it, and
 * file-name derivation and shortening, plus toasts and notifications. The methods hold no state of
 * their own; local-file lookup reads the base directory from the Storage.instance singleton, and
 * successful opens are reported to RateAppEventListener.instance. Only openFile needs the private
 * getLocalFile overloads, which turn a stored path or name into a File before the existence check.
 */
package com.fenribex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenribex.MainActivity;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.storage.Storage;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.FragmentsHelper;
import com.mdm.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static boolean booleanValue(Boolean value){
        return value == null ? false : value;
    }

    /**
     * Returns true at the first needle found in text; with no needles the result is false. A null
     * text throws as soon as there is at least one needle.
     */
    public static boolean containsAny(String text, String ... any){
        boolean result = false;

        for(String s : any)
            if(text.contains(s)){
                result = true;
                break;
            }

        return result;
    }

    /**
     * Pads with nulls so that indexes 0..size-1 can be set with set(); a list already at or above
     * size is left unchanged.
     */
    public static void ensureSize(ArrayList list, int size){
        list.ensureCapacity(size);
        while (list.size() < size)
            list.add(null);
    }

    /**
     * A negative size is the sentinel for an unknown length.
     */
    public static String formatSize(Context context, long size){
        return size < 0 ? "Unknown" : Formatter.formatFileSize(context, size);
    }

    /**
     * While downloading, this shows only the bytes received, and an empty string until the first
     * byte arrives; otherwise it shows the percentage.
     */
    public static String formatProgress(Context context, long receivedBytes, int progress, boolean isDownloading){
        return isDownloading ? (receivedBytes>0 ? String.format("%s so far", Formatter.formatFileSize(context, receivedBytes)) : "") : String.format("%s%% done", progress);
    }

    public static String formatProgress(int progress){
        return String.format("%s%% done", progress);
    }

    /**
     * Converts bytes to bits, then scales by the largest power of 1024 that fits. Example: 1000
     * bytes become 8000 bits, whose highest set bit is 12, so e = 1 and the text is 8000/1024
     * rounded, "8 Kbs".
     */
    public static String formatSpeed(long bytes) {
        // bytes to bits
        bytes <<= 3;
        String s;
        if (bytes < 1024L) {
            s = bytes + " bs";
        } else {
            // e is floor(log2(bits) / 10), the index of the 1024 power; index 0 of the unit string
            // is never used here because values under 1024 take the branch above.
            int e = (63-Long.numberOfLeadingZeros(bytes)) / 10;
            s = String.format(Locale.getDefault(), "%.0f %sbs", (double)bytes / (1L << (e * 10)), " KMGTPE".charAt(e));
        }
        return s;
    }

    /**
     * Returns the host, or "" when neither the raw URL nor URLUtil.guessUrl's rewrite parses.
     * URI.getHost can also return null, for example for a relative URI.
     */
    public static String getDomainFromUrl(String url){
        String result;
        try {
            result = new URI(url).getHost();
        } catch (URISyntaxException ex) {
            Logger.e("mg", ex.getMessage(), ex);
            try {
                result = new URI(URLUtil.guessUrl(url)).getHost();
            } catch (URISyntaxException ex2) {
                Logger.e("mg", ex.getMessage(), ex);
                result = "";
            }
        }
        return result;
    }

    /**
     * A null total or a total of zero or less gives 0; otherwise the percentage is rounded and
     * capped at 100, so 1 of 3 gives 33 and 5 of 4 gives 100.
     */
    public static int getDownloadProgress(Long downloaded, Long total){
        int result = 0;
        if(downloaded!=null && total!=null && total>0) {
            result = (int) Math.round(100.0*downloaded/total);
            if(result > 100)
                result = 100;
        }
        return result;
    }

    /**
     * Splits a colon-separated value such as PATH; an unset variable yields an empty list rather
     * than null.
     */
    public static List getEnvVar(String param){
        String result = System.getenv(param);
        return result==null ? new ArrayList() : Arrays.asList(result.split(":"));
    }

    /**
     * Absolute local paths are used as they are; otherwise the item's file name is resolved under
     * the base downloads directory. The result is null when there is no item, no usable name, or
     * no base directory.
     */
    private static File getLocalFile(FileDownloadItem downloadItem){
        File result;
        if(downloadItem != null){
            if(isValidDownloadItemPath(downloadItem.getLocalPath()))
                result = new File(downloadItem.getLocalPath());
            else if(!TextUtils.isEmpty(downloadItem.getFileName())){
                File file = Storage.instance.getBaseDownloadsDir();
                result = file==null ? null : new File(file, downloadItem.getFileName());
            } else
                result = null;
        } else
            result = null;
        return result;
    }

    /**
     * Unlike the file variant, a relative local path (not the file name) is resolved under the
     * base downloads directory.
     */
    private static File getLocalFile(TorrentDownloadItem downloadItem){
        File result;
        if(downloadItem != null){
            if(isValidDownloadItemPath(downloadItem.getLocalPath()))
                result = new File(downloadItem.getLocalPath());
            else if(!TextUtils.isEmpty(downloadItem.getLocalPath())){
                File file = Storage.instance.getBaseDownloadsDir();
                result = file==null ? null : new File(file, downloadItem.getLocalPath());
            } else
                result = null;
        } else
            result = null;
        return result;
    }

    public static String getRawParamFromPairs(String pairs, String name){
        String result = null;

        // An empty pairs string gives one empty pair, which matches only an empty name; a null
        // pairs string throws.
        for(String pair : pairs.split("&")){
            String[] kv = pair.split("=");
            // The first pair whose name matches wins. The value is returned as raw text, "" for a
            // pair with no value, and null when no pair matches.
            if(name.equals(kv[0])){
                result = kv.length > 1 ? kv[1] : "";
                break;
            }
        }

        return result;
    }

    /**
     * Decodes len bytes from offset as UTF-8 and trims surrounding whitespace; null is returned
     * only if the charset lookup fails.
     */
    public static String getStringFromBytesBuffer(final byte[] buffer, int offset, int len){
        String result = null;
            try {
                result = new String(buffer, offset, len, "UTF8").trim();
            } catch (UnsupportedEncodingException ex) {
                Logger.e("mg", ex.getMessage(), ex);
            }
        return result;
    }

    /**
     * A download directory must be absolute and end with a separator, for example
     * "/sdcard/Download/".
     */
    public static boolean isValidDownloadDir(String value){
        return !TextUtils.isEmpty(value) && value.startsWith(File.separator) && value.endsWith(File.separator);
    }

    /**
     * Item paths only need to be absolute; a relative value sends getLocalFile to its fallback.
     */
    public static boolean isValidDownloadItemPath(String value){
        return !TextUtils.isEmpty(value) && value.startsWith(File.separator);
    }

    public static String nullTo(String value, String def){
        return value==null ? def : value;
    }

    public static long nullTo0(Long value){
        return value==null ? 0 : value;
    }

    /**
     * Dispatches on the item type. A missing file shows a toast, and a rating event is reported
     * only when the system opener succeeds.
     */
    public static void openFile(Context context, FragmentManager fragmentManager, FragmentsHelper fragmentsHelper, DownloadItem downloadItem) {
        File localFile;
        switch (downloadItem.getType()) {
            case FILE:
                localFile = getLocalFile((FileDownloadItem)downloadItem);
                if (localFile!=null && localFile.exists()) {
                    if (SystemUtils.openFile(context, localFile))
                        RateAppEventListener.instance.notifyFileOpened();
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
                break;
            case TORRENT:
                localFile = getLocalFile((TorrentDownloadItem)downloadItem);
                if (localFile!=null && localFile.exists()) {
                    // Torrent results that are folders are browsed inside the app's file list
                    // fragment rather than handed to another app.
                    if(localFile.isDirectory()) {
                        FileListFragment fileListFragment = (FileListFragment) fragmentsHelper.showFileListFragment(fragmentManager);
                        fileListFragment.openDir(localFile);
                    } else if (SystemUtils.openFile(context, localFile))
                        RateAppEventListener.instance.notifyTorrentOpened();
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * A null item is handled like a missing name: the placeholder flag chooses "" over null.
     */
    public static String obtainFileName(DownloadItem downloadItem, boolean emptyNamePlaceholder, boolean trimName){
        String result;
        if(downloadItem == null)
            result = emptyNamePlaceholder ? "" : null;
        else
            result = obtainFileName(downloadItem.getFileName(), downloadItem.getFileUrl(), emptyNamePlaceholder, trimName);
        return result;
    }

    public static String obtainFileName(String fileName, String url, boolean emptyNamePlaceholder, boolean trimName){
        String result;
        // With no stored name, one is guessed from the URL.
        if (fileName == null)
            fileName = URLUtil.guessFileName(url, null, null);
        if(fileName == null)
            result = (emptyNamePlaceholder) ? "" : null;
        else
            result = trimName ? trimFileName(fileName) : fileName;
        return result;
    }

    public static void showDownloadCompleteMessage(Context context, String name) {
        Toast.makeText(
                context,
                context.getResources().getString(R.string.msg_download_completed, name),
                Toast.LENGTH_SHORT)
                .show();
    }

    public static void showNotification(Context context, int type, Notification notification){
        if(notification != null){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(type, notification);
        }
    }

    /**
     * The tap opens MainActivity with the file-list action. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, and notification id 0 means each call replaces
     * the previous notification.
     */
    public static void showNotification(Context context, String title, String message) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("fenribex.intent.action.OPEN_FILE_LIST");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notificationSound);
        // Pattern in ms: no delay, vibrate 1000, pause 1000, vibrate 1000, pause 1000.
        builder.setVibrate(new long[]{0L, 1000L, 1000L, 1000L, 1000L});
        Notification notice = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notice);
    }

    public static void sleep(long millis){
        // An interrupt ends the wait early and is swallowed without rethrowing.
        try { Thread.sleep(millis); } catch (InterruptedException ex) {}
    }

    /**
     * Names longer than 30 chars are cut to exactly 30. An extension under 26 chars is kept after
     * "....", so the prefix length is 26 minus the extension length; otherwise the name is
     * hard-cut. Example: a 41-char ".mp4" name becomes its first 23 chars, then "....mp4".
     */
    public static String trimFileName(String fileName){
        if(fileName.length() > 30){
            // The last dot-separated part counts as the extension, so "archive.tar.gz" keeps only
            // "gz".
            String[] elements = fileName.split("\\.");
            if(elements.length > 1){
                String extension = elements[elements.length-1];
                if(extension.length() < 26)
                    fileName = fileName.substring(0, (30-extension.length()-4))+"...."+extension;
                else
                    fileName = fileName.substring(0, 30);
            } else
                fileName = fileName.substring(0, 30);
        }
        return fileName;
    }
}
