/*
 * Orders Site objects by handing each pair to DataLoaderService._lambda$loadSites$1. The private
 * constructor leaves INSTANCE as the single shared comparator.
 */
package ixmetec.chronicbrowser.database;

import java.util.Comparator;

import ixmetec.chronicbrowser.worldmap.Site;

public final class SiteComparator implements Comparator {
    public static final SiteComparator INSTANCE = new SiteComparator();

    private SiteComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // These casts throw ClassCastException for anything that is not a Site.
        Site firstObj = (Site) first;
        Site secondObj = (Site) second;
        return DataLoaderService._lambda$loadSites$1(firstObj, secondObj);
    }
}
