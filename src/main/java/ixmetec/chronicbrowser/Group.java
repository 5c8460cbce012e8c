package ixmetec.chronicbrowser;

import java.util.ArrayList;

/**
 * Rows of one group of phases while TimeLineFunctions arranges it, with the years it spans
 * (-1 while empty).
 */
class Group {
	ArrayList<ArrayList<Object>> alGroup = new ArrayList<ArrayList<Object>>();
	float fMin = -1;
	float fMax = -1;
	String sGroupname = "";
}
