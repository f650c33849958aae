/*
 * Keeps favorite sites in the database through DbHelper, stores an optional favicon as a JPEG file
 * next to each row, and tells registered listeners when a site is added. addFavoriteSite saves the
 * row first, then writes the icon file named after the new row's id, then copies a thumbnail path
 * from a matching web history row. Deletion removes the row and then its icon file, and notifies
 * no listener. The listener list is shared across threads under its own lock.
 */
package com.fenribex.favorites;

import android.graphics.Bitmap;

import com.fenribex.dao.FavoriteSiteEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.download.core.WebHistory;
import com.fenribex.util.FileUtils;
import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteSitesManager {
    public static final FavoriteSitesManager INSTANCE = new FavoriteSitesManager();
    
    /**
     * Raw list of FavoriteSitesListener objects; every read and write synchronizes on the list
     * itself.
     */
    private final List listeners = new ArrayList();

    public void addFavoriteSitesListener(FavoriteSitesListener listener) {
        boolean found = false;
        synchronized(this.listeners) {
            Iterator it = this.listeners.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((FavoriteSitesListener) it.next()).getId().equals(listener.getId())) {
                    found = true;
                    break;
                }
            }
            if(!found){
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Removes every listener with this id, not just the first; an unknown id changes nothing.
     */
    public void removeFavoriteSitesListener(String id) {
        synchronized(this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                if (((FavoriteSitesListener) it.next()).getId().equals(id)) {
                    it.remove();
                }
            }
        }
    }

    private void notifyAdded() {
        FavoriteSitesListener[] listenersArray = null;
        // Copies the listeners under the lock and calls them after releasing it, so a callback can
        // add or remove listeners without a ConcurrentModificationException.
        synchronized (this.listeners) {
            listenersArray = new FavoriteSitesListener[this.listeners.size()];
            this.listeners.toArray(listenersArray);
        }
        for (int i = 0; i < listenersArray.length; i++) {
        	listenersArray[i].onFavoriteSiteAdded();
        }
    }

    public boolean addFavoriteSite(String url, String title, String folder, Bitmap favIcon) {
        // Returns false without saving when the URL is already a favorite, so URLs stay unique
        // among favorites.
        if (DbHelper.getInstance().getFavoriteSiteByUrl(url) != null) {
            return false;
        }

        // Saved without an icon first because the icon file name uses the id assigned here, e.g.
        // id 7 gives "thumb7".
        FavoriteSite site = DbHelper.getInstance().saveNewFavoriteSite(url, title, folder, null);
        Logger.i("mg", "Saved new favorite site: " + url);

        if (favIcon != null) {
            File imageFile = FileUtils.getOrCreateThumbnailFile("thumb" + site.getId(), "favIcon", "jpg");
            if (imageFile != null) {
                // The path is stored only when the JPEG write succeeds; a null file or failed
                // write leaves the site without an icon, and the add still returns true.
                if (IOUtils.saveBitmapAsJPEG(imageFile, favIcon)) {
                    Logger.i("mg", "Saved favIcon to " + imageFile.getAbsolutePath());
                    site.setFavIcon(imageFile.getAbsolutePath());
                    DbHelper.getInstance().updateFavoriteSite(site);
                }
            }
        }

        // Reuse the wide thumbnail from the web history entry of the same URL, if there is one.
        WebHistory entityHist = DbHelper.getInstance().getWebHistoryByUrl(url);
        if(entityHist != null){
            // Copies the stored file path, not the image, so both rows point at the same file; the
            // path may be null.
            site.setThumb(entityHist.getThumbWide());
            DbHelper.getInstance().updateFavoriteSite(site);
        }

        notifyAdded();
        return true;
    }
    
    public void delete(FavoriteSiteEntity site){
        // A null site, including a failed lookup from delete(Long), is ignored.
        if(site == null) return;
        DbHelper.getInstance().deleteFavoriteSite(site);
        Logger.i("mg", "Deleted favorite site " + site.getId());
        // The icon file goes after the row; a null path or missing file is skipped.
        if(site.getFavIcon() != null){
            File file = new File(site.getFavIcon());
            if(file.exists()){
                file.delete();
            }
        }
    }

    public void delete(Long siteId){
        delete(DbHelper.getInstance().getFavoriteSite(siteId));
    }
    
    /**
     * Never returns null: a null result from the database becomes a new empty list.
     */
    public List getFavoritesArray() {
        List result = DbHelper.getInstance().getAllFavoriteSites();
        if (result == null) {
            return new ArrayList();
        }
        return result;
    }
}
