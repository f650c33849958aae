package com.fenribex.history;

import com.fenribex.download.core.WebHistory;

import java.util.Comparator;

/**
 * Most visited first; among equal counts the most recently added first. A null visit counter
 * (the predefined start-page sites) counts as 0 and a null date as the oldest, so a visited site
 * comes before them and the seeded sites keep their order by their dates 3, 2, 1.
 */
class HistoryComparator implements Comparator<WebHistory> {

    @Override
    public int compare(WebHistory lhs, WebHistory rhs) {
        int lhsVisits = lhs.getVisitCounter() == null ? 0 : lhs.getVisitCounter().intValue();
        int rhsVisits = rhs.getVisitCounter() == null ? 0 : rhs.getVisitCounter().intValue();
        if (lhsVisits != rhsVisits) {
            return lhsVisits > rhsVisits ? -1 : 1;
        }
        long lhsAdded = lhs.getAdded() == null ? Long.MIN_VALUE : lhs.getAdded().getTime();
        long rhsAdded = rhs.getAdded() == null ? Long.MIN_VALUE : rhs.getAdded().getTime();
        return lhsAdded == rhsAdded ? 0 : (lhsAdded > rhsAdded ? -1 : 1);
    }
}
