/*
 * Mirrors the web history rows from DbHelper in an in-memory list sorted by HistoryComparator and
 * notifies listeners of changes. initialize loads the list and deletes every row, with its
 * thumbnail files, past the first 10 in sorted order. updateHistoryVisitCounter finds or creates a
 * row, reloads the whole list and sends historyChanged. updateThumbnails changes one row, sends
 * historyElementUpdated and patches the matching list entry without a reload. getAllHistory hands
 * out the live list, which loadFromDb clears and refills in place.
 */
package com.fenribex.history;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.WebHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WebHistoryManager {
    public static final WebHistoryManager INSTANCE = new WebHistoryManager();
    
    private List allHistory = new ArrayList();;
    
    /**
     * Guarded by synchronizing on the list itself in every method that touches it.
     */
    private final List listeners = new ArrayList();

    private void loadFromDb(){
        List entities = DbHelper.getInstance().getAllWebHistory();
        // Clears and refills the same list object instead of replacing it, so a reference from
        // getAllHistory sees each reload.
        allHistory.clear();
        for(WebHistory entity : (List<WebHistory>) entities){
            allHistory.add(entity);
        }
        Collections.sort(allHistory, new HistoryComparator());
    }
    
    public void initialize() {
        loadFromDb();
        // Deletion starts at index 10, so the first 10 sorted entries are kept; with 10 or fewer
        // entries nothing is deleted.
        for (int i = 10; i < allHistory.size(); i++) {
            WebHistory webHistoryEntity = (WebHistory) allHistory.get(i);
            // The row is deleted before its files; each thumbnail path is checked for null and for
            // file existence separately.
            DbHelper.getInstance().deleteWebHistory(webHistoryEntity);
            if (webHistoryEntity.getThumbWide() != null) {
                File file = new File(webHistoryEntity.getThumbWide());
                if(file.exists()){
                    file.delete();
                }
            }
            if (webHistoryEntity.getThumbNarrow() != null) {
                File file = new File(webHistoryEntity.getThumbNarrow());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public void addHistoryListener(WebHistoryListener listener) {
        boolean found = false;
        synchronized(this.listeners) {
            Iterator it = this.listeners.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((WebHistoryListener) it.next()).getId().equals(listener.getId())) {
                    found = true;
                    break;
                }
            }
            if(!found){
                this.listeners.add(listener);
            }
        }
    }

    public void removeHistoryListener(String id) {
        synchronized(this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                // Removes every listener with this id.
                if (((WebHistoryListener) it.next()).getId().equals(id)) {
                    it.remove();
                }
            }
        }
    }

    private void notifyHistoryChanged() {
        WebHistoryListener[] listenersArray = null;
        // Copies under the lock and calls listeners outside it, so callbacks can change the list
        // safely from the iteration's point of view.
        synchronized (this.listeners) {
            listenersArray = new WebHistoryListener[this.listeners.size()];
            this.listeners.toArray(listenersArray);
        }
        for (int i = 0; i < listenersArray.length; i++) {
        	listenersArray[i].historyChanged();
        }
    }

    private void notifyHistoryElementUpdated(WebHistory entity){
        WebHistoryListener[] listenersArray = null;
        synchronized(this.listeners){
            listenersArray = new WebHistoryListener[listeners.size()];
            listeners.toArray(listenersArray);
        }
        for(int i = 0; i < listenersArray.length; i++){
            listenersArray[i].historyElementUpdated(entity);
        }
    }

    public WebHistory updateHistoryVisitCounter(String wrappedUrl, String originalUrl) {
        WebHistory entity = null;
        

        // Check the original URL first:
        if(originalUrl != null){
            // The original URL is tried first, then the wrapped one; a new row is always keyed by
            // the wrapped URL.
            entity = DbHelper.getInstance().getWebHistoryByUrl(originalUrl);
        }

        if(entity == null) {
            // Then the given URL:
            entity = DbHelper.getInstance().getWebHistoryByUrl(wrappedUrl);
        }

        // Nothing found - create a new entry:
        if (entity == null) {
            entity = DbHelper.getInstance().saveWebHistory(wrappedUrl);
        } 
        else {
        	// A null counter counts as 0 and becomes 1; a counter of 4 becomes 5.
        	entity.setVisitCounter(entity.getVisitCounter() == null ? 1 : entity.getVisitCounter().intValue() + 1);
            DbHelper.getInstance().updateWebHistory(entity);
        }

        // Reloads so the sorted list reflects the new or changed row before listeners are told.
        loadFromDb();
        notifyHistoryChanged();
        return entity;
    }

    public void updateThumbnails(WebHistory entity, String pictureWide, String pictureNarrow) {
        // Predefined sites keep their thumbnails; for them the call does nothing, not even notify.
        if (!entity.isPredefinedSite()) {
            entity.setThumbWide(pictureWide);
            entity.setThumbNarrow(pictureNarrow);
            DbHelper.getInstance().updateWebHistory(entity);
            notifyHistoryElementUpdated(entity);
            // DbHelper reads each row into a new object, so the list's copy of this row is updated too.
            for (Object o : allHistory.toArray()) {
                // Walks a toArray snapshot and matches by id.
                if (entity.getId().equals(((WebHistory) o).getId())) {
                    ((WebHistory) o).setThumbWide(pictureWide);
                    ((WebHistory) o).setThumbNarrow(pictureNarrow);
                }
            }
        }
    }

    public List getAllHistory() {
        return allHistory;
    }

    public List getLastHistory() {
        // Returns up to the first three sorted entries in a new list; fewer when the history is
        // shorter, empty when it is empty.
        List lastItems = new ArrayList(3);
        Iterator it = allHistory.iterator();
        while (it.hasNext()) {
            if (lastItems.size() >= 3) {
                break;
            }
            lastItems.add((WebHistory) it.next());
        }
        return lastItems;
    }
}
