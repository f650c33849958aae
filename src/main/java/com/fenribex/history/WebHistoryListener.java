package com.fenribex.history;

import com.fenribex.download.core.WebHistory;

/**
 * Told by WebHistoryManager when the history list changes or one entry's thumbnails change.
 * Listeners are registered and removed by getId().
 */
public interface WebHistoryListener {
    String getId();

    void historyChanged();

    void historyElementUpdated(WebHistory webHistory);
}
