/*
 * Orders MapDef objects by passing each pair to a static comparison method of ChronicaMapNew,
 * exposed through one shared stateless instance.
 */
package ixmetec.chronicbrowser.worldmap;

import java.util.Comparator;

import ixmetec.chronicbrowser.MapDef;

public final class MapChangeComparator implements Comparator {

    public final static MapChangeComparator INSTANCE = new MapChangeComparator();

    private MapChangeComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be MapDef instances, or the casts throw ClassCastException.
        return ChronicaMapNew._lambda$getMapChange$0((MapDef) first,
                (MapDef) second);
    }

}
