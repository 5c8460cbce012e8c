/*
 * Orders HistoryEntity objects by handing each pair to
 * DataLoaderService._lambda$setChronologyEvents$0. The constructor is private, so the shared
 * INSTANCE is the only instance.
 */
package ixmetec.chronicbrowser.database;

import java.util.Comparator;

import ixmetec.chronicbrowser.model.HistoryEntity;

public final class ChronologyEventComparator implements Comparator {
    public static final ChronologyEventComparator INSTANCE = new ChronologyEventComparator();

    private ChronologyEventComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // These casts throw ClassCastException if either argument is not a HistoryEntity.
        HistoryEntity firstObj = (HistoryEntity) first;
        HistoryEntity secondObj = (HistoryEntity) second;
        return DataLoaderService._lambda$setChronologyEvents$0(firstObj, secondObj);
    }
}
