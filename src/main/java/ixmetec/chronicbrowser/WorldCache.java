package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The world shapes (continents, islands, lakes, borders) of one grid cell, stored with Java
 * serialisation in thememapcache (DatabaseFunctions.cacheWorldMapSection).
 */
public class WorldCache<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<Cpath> alPathes = new ArrayList<Cpath>();

	public ArrayList<Cpath> getAlPathes() {
		return alPathes;
	}
}
