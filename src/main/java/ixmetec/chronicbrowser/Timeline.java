package ixmetec.chronicbrowser;

import java.util.ArrayList;

/**
 * The rows TimeLineFunctions lays out: the objects of each row, and a BalkenIndex per row.
 */
class Timeline {
	ArrayList<ArrayList<Object>> alAll = new ArrayList<ArrayList<Object>>();
	ArrayList<BalkenIndex> alBalkenIndex = new ArrayList<BalkenIndex>();
}
