/*
 * Sorts timeline objects into buckets of 120 years so objects near a span can be found without
 * scanning all of them. addtoIndex stores an object in every bucket its year span touches,
 * getObjects gathers the buckets a query object's span touches, and both get that span from
 * getMinYear and getMaxYear. Class names ending in Phase are read as Phase, and all others are
 * cast to Event.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class BalkenIndex {

	int iJahrabstand = 120;
	int iYearFrom = -13000;
	int iYearTo = 2200;
	/**
	 * Bucket count is (2200 + 13000) / 120 + 10 = 136.
	 */
	ArrayList[] alIndizes = new ArrayList[(iYearTo - iYearFrom)
			/ iJahrabstand + 10];

	public BalkenIndex() {
		for (int i = 0; i < alIndizes.length; i++) {
			alIndizes[i] = new ArrayList<Object>();
		}
	}

	public void addtoIndex(Object e) {
		int iYearMin = getMinYear(e);
		int iYearMax = getMaxYear(e);
		int idMin = iYearMin / iJahrabstand;
		int idMax = iYearMax / iJahrabstand;
		// Worked example: an Event at 1617 with display distance 10 spans 1607 to 1627, both
		// divide to 13, and the offset 13000 / 120 = 108 puts it in bucket 121 only.
		int idStart = Math.max(0, idMin + iYearFrom * -1 / iJahrabstand); // iYearFrom to
																// position 0
		int idEnd = idMax + -1 * iYearFrom / iJahrabstand;
		// A range that starts below bucket 0 starts at bucket 0.
		for (int i = idStart; i >= 0 && i <= idEnd; i++) {
			alIndizes[i].add(e);
		}
	}

	public ArrayList getObjects(Object e) {
		ArrayList alObjekte = new ArrayList();
		int iYearMin = getMinYear(e);
		int iYearMax = getMaxYear(e);
		int idMin = iYearMin / iJahrabstand;
		int idMax = iYearMax / iJahrabstand;
		int idStart = Math.max(0, idMin + iYearFrom * -1 / iJahrabstand); // iYearFrom to
																// position 0
		int idEnd = idMax + -1 * iYearFrom / iJahrabstand;
		// An object stored in several touched buckets is added once per bucket, so the result can
		// hold it more than once.
		for (int i = idStart; i >= 0 && i <= idEnd; i++) {
			ArrayList alObjekteT = alIndizes[i];
			for (int j = 0; j < alObjekteT.size(); j++)
				alObjekte.add(alObjekteT.get(j));
		}
		return alObjekte;
	}

	public int getMinYear(Object e) {
		int iYearMin = 0;
		String sClassname = e.getClass().toString();

		if (sClassname.endsWith("Phase")) {
			Phase p = (Phase) e;
			int iJahrVon = p.getDateFrom().getYear();
			// The display-size year is truncated to int and widens the span when it lies before
			// the phase's start year.
			int iDarstellungJahrVon = (int) p.getfDarstellungsGroesseBedarfJahrVon();
			if (iDarstellungJahrVon < iJahrVon)
				iJahrVon = iDarstellungJahrVon;
			iYearMin = iJahrVon;
		} else {
			Event cEvent = (Event) e;
			int iJahrPosition = cEvent.getYear();
			double fAbstandinJahrenDarstellung = cEvent.fAbstandinJahre_Darstellung;
			// An Event's span is its year widened by its display distance on each side, then
			// truncated toward zero.
			iYearMin = (int) (iJahrPosition - fAbstandinJahrenDarstellung);
		}

		return iYearMin;
	}

	public int getMaxYear(Object e) {
		int iYearMax = 0;
		String sClassname = e.getClass().toString();

		if (sClassname.endsWith("Phase")) {
			Phase p = (Phase) e;
			int iJahrBis = p.getDateTo().getYear();
			int iDarstellungJahrVon = (int) p.getfDarstellungsGroesseBedarfJahrBis();
			if (iDarstellungJahrVon > iJahrBis)
				iJahrBis = iDarstellungJahrVon;
			iYearMax = iJahrBis;
		} else {
			Event cEvent = (Event) e;
			int iJahrPosition = cEvent.getYear();
			double fAbstandinJahrenDarstellung = cEvent.fAbstandinJahre_Darstellung;
			iYearMax = (int) (iJahrPosition + fAbstandinJahrenDarstellung);
		}

		return iYearMax;
	}
}
