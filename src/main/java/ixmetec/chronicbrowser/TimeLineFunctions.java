/*
 * Lays out the phases and events of a chronicle into display rows. arrangeObjects_Visualgrouping
 * walks the phases in list order and clusters those that share a group into Group objects through
 * addObjecttoGroup. It then merges each finished cluster into the shared Timeline rows, which are
 * alAll plus a parallel BalkenIndex per row, and places the related events with placeImage or
 * placeEventImageVisualGroup. Every placement goes through the conflict overloads, which reduce
 * each Phase or Event to a day interval and test for overlap. alAll and alBalkenIndex must stay
 * the same length with matching contents, so each method that adds an object to a row also adds it
 * to that row's index and sets the object's display row.
 */
package ixmetec.chronicbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFunctions {
	static final int FactorBreitefuerPhase = 220;
	static final int AbstandsDivisor = 40;

	/**
	 * For a phase, returns the smaller value of the calculated display start and the start date; for an event, the
	 * day id minus its display distance
	 */
	public int getMinDateID(final Object oObject){
		int iReturn;
		// Objects are told apart by the suffix of their class name, and anything not ending in
		// Phase is cast to Event, so only Phase and Event instances may be passed here.
		if (oObject.getClass().toString().endsWith("Phase")){
			final Phase p = (Phase) oObject;
			final int iDatefrom = p.getDayidFrom();
			// The display start is a year value scaled by 365 into day units; e.g. a display start
			// of -50.5 years gives (int)(-18432.5) = -18432, and with a start date id of -18000
			// the smaller value, -18432, is returned.
			iReturn = (int) (p.getfDarstellungsGroesseBedarfJahrVon() * 365.0);
			iReturn = iReturn >= iDatefrom ? iDatefrom : iReturn;
		} else{
			final Event e = (Event) oObject;
			// An event spans its display distance on both sides of its day; e.g. day 3650 with a
			// distance of 2 years gives 3650 - 730 = 2920.
			iReturn = (int) (e.getDayId() - e.fAbstandinJahre_Darstellung * 365);
		}
		return iReturn;
	}

	/**
	 * Mirror of getMinDateID: for a phase the larger of the scaled display end and the end date
	 * id, for an event the day id plus its display distance in days. Together the two give the
	 * interval that the conflict checks use for events.
	 */
	public int getMaxDateID(final Object oObject){
		int iReturn;
		if (oObject.getClass().toString().endsWith("Phase")){
			final Phase p = (Phase) oObject;
			final int iDateto = p.getDayidTo();
			iReturn = (int) (p.getfDarstellungsGroesseBedarfJahrBis() * 365.0);
			iReturn = iReturn <= iDateto ? iDateto : iReturn;
		} else{
			final Event e = (Event) oObject;
			iReturn = (int) (e.getDayId() + e.fAbstandinJahre_Darstellung * 365);
		}
		return iReturn;
	}

	/**
	 * inserts the rows of the group starting at row iindex, appending new rows where needed
	 * 
	 * @param alGroup
	 */
	public void insertGroupintoAll(final ArrayList<ArrayList<Object>> alGroup,
			final Timeline timeline, final int iindex){
		final ArrayList<ArrayList<Object>> alAll = timeline.alAll;
		final ArrayList<BalkenIndex> alBalkenIndex = timeline.alBalkenIndex;
		int i, j;
		int iSize, iSizeG;
		int i2 = iindex;
		iSize = alAll.size();
		iSizeG = alGroup.size();
		// Group row j merges into timeline row iindex + j while that row exists; e.g. with 5
		// timeline rows, iindex 3 and 4 group rows, group rows 0 and 1 merge into rows 3 and 4,
		// and the second loop appends group rows 2 and 3 as new rows 5 and 6.
		for (j = 0; i2 < iSize && j < iSizeG; j++){
			final ArrayList<Object> aldummy = alGroup.get(j);
			for (i = 0; i < aldummy.size(); i++){
				alAll.get(i2).add(aldummy.get(i));
				alBalkenIndex.get(i2).addtoIndex(aldummy.get(i));
			}
			setDisplayRow_for_Balken(aldummy, i2);
			i2++;
		}
		// j carries over from the first loop, so only the group rows that found no existing
		// timeline row are appended.
		for (; j < iSizeG; j++){
			final ArrayList<Object> alToAdd = new ArrayList<Object>();
			final BalkenIndex bal = new BalkenIndex();
			final ArrayList<Object> aldummy = alGroup.get(j);
			for (i = 0; i < aldummy.size(); i++){
				alToAdd.add(aldummy.get(i));
				bal.addtoIndex(aldummy.get(i));
			}
			alAll.add(alToAdd);
			alBalkenIndex.add(bal);
			setDisplayRow_for_Balken(aldummy, alAll.size() - 1);
		}
	}

	/**
	 * Sets the display row i2 on every phase in the list
	 * 
	 * @param aldummy
	 * @param i2
	 */
	public void setDisplayRow_for_Balken(final ArrayList<Object> aldummy, final int i2){
		// Every element is cast to Phase, so rows passed here may hold only phases, as the group
		// rows that arrangeObjects_Visualgrouping builds from phases do.
		for (int i3 = 0; i3 < aldummy.size(); i3++){
			final Phase p = (Phase) aldummy.get(i3);
			p.setiDisplayRow(i2);
		}

	}

	/**
	 * Tests group row j against timeline row iindex + j and stops at the first conflict. Group
	 * rows that would land past the last timeline row are not checked and count as free, so an
	 * iindex equal to the row count never conflicts. The flag ends up describing the last pair of
	 * objects compared.
	 */
	public boolean conflict(final ArrayList<ArrayList<Object>> alGroup, final Timeline timeline, final int iindex,
			final MyBoolean bVisualgroupequal){
		boolean bconflict = false;
		int i2 = iindex;
		final ArrayList<ArrayList<Object>> alAll = timeline.alAll;
		final ArrayList<BalkenIndex> alBalkenIndex = timeline.alBalkenIndex;
		final int iSize = alAll.size();
		final int iSizeG = alGroup.size();
		int j;
		for (j = 0; i2 < iSize && !bconflict && j < iSizeG; j++){
			bconflict = conflict(alGroup.get(j), alBalkenIndex.get(i2), bVisualgroupequal);
			i2++;
		}
		return bconflict;
	}

	/**
	 * Checks whether elements in the given list have a conflict with the object oObject
	 * 
	 * @param alList
	 * @param oObject
	 * @return
	 */
	public boolean conflict(final ArrayList alList, final Object oObject,
			final MyBoolean bConflict){
		boolean bconflict = false;
		int i;
		for (i = 0; i < alList.size() && !bconflict; i++){
			if (conflict(alList.get(i), oObject, bConflict)){
				bconflict = true;
			}
		}
		return bconflict;
	}

	/**
	 * Checks whether the row of balkenIndex has a conflict with the object oObject, sets bConflict to true if the
	 * overlap is with another visual group
	 * 
	 * @param balkenIndex
	 * @param oObject
	 * @return
	 */
	public boolean conflict(final BalkenIndex balkenIndex, final Object oObject,
			final MyBoolean bConflict){
		boolean bconflict = false;
		// Only the objects that the index returns for oObject are compared, not the whole row.
		final ArrayList alList = balkenIndex.getObjects(oObject);
		int i;
		for (i = 0; i < alList.size() && !bconflict; i++){
			if (conflict(alList.get(i), oObject, bConflict)){
				bconflict = true;
			}
		}

		return bconflict;
	}

	/**
	 * adds the object to the group
	 * 
	 * @param o
	 */
	public void addObjecttoGroup(final Object o, final Group g, final boolean bfront){
		float fFrom;
		float fTo;
		int iPosition = -1;
		int i;
		boolean bconflict = true;
		final ArrayList<ArrayList<Object>> alGroup = g.alGroup;
		// With bfront the rows are scanned from last to first, and o goes into the first free row
		// whose predecessor conflicts, or into row 0, which is the front-most row of the last run
		// of free rows. E.g. with rows 0-3 and only row 1 conflicting, row 3 is free but so is row
		// 2, so the scan moves on and o lands in row 2.
		if (bfront){
			for (i = alGroup.size(); i > 0 && bconflict; i--){
				if (!conflict(alGroup.get(i - 1), o, new MyBoolean(false))){
					if (i - 2 > -1){
						if (conflict(alGroup.get(i - 2), o, new MyBoolean(false))){
							alGroup.get(i - 1).add(o);
						} else{
							continue;
						}

					} else{
						alGroup.get(i - 1).add(o);
					}
					// found place in list
					iPosition = i - 1;
					bconflict = false;
				}
			}
		} else{
			// Without bfront the scan runs forward and takes the last row of the first run of free
			// rows; e.g. rows 0-3 with only row 2 conflicting put o into row 1.
			for (i = 0; i < alGroup.size() && bconflict; i++){
				if (!conflict(alGroup.get(i), o, new MyBoolean(false))){
					if (i + 1 < alGroup.size()){
						if (conflict(alGroup.get(i + 1), o, new MyBoolean(false))){
							alGroup.get(i).add(o);
						} else{
							continue;
						}

					} else{
						alGroup.get(i).add(o);
					}
					// found place in list
					iPosition = i;
					bconflict = false;
				}
			}
		}

		// With no free row, or with an empty group, o gets a row of its own, appended at the end
		// with bfront and inserted at the top otherwise.
		if (iPosition == -1){
			final ArrayList<Object> aldummy = new ArrayList<Object>();
			aldummy.add(o);
			if (bfront){
				alGroup.add(aldummy);
			} else{
				alGroup.add(0, aldummy);
			}
		}

		if (o.getClass().toString().endsWith("Phase")){
			final Phase p = (Phase) o;

			fFrom = p.getDateFrom().getYearsindecimal();
			fTo = p.getDateTo().getYearsindecimal();
		} else{
			final Event e = (Event) o;

			fFrom = e.getYearsinDecimal();
			fTo = e.getYearsinDecimal();
		}
		// A bound of -1 counts as unset and is always replaced; an event contributes a single
		// point in decimal years to both bounds.
		if (g.fMax == -1 || fTo > g.fMax){
			g.fMax = fTo;
		}
		if (g.fMin == -1 || fFrom < g.fMin){
			g.fMin = fFrom;
		}
	}

	/**
	 * Checks whether any object of the list conflicts with an object of the row of balkenIndex
	 * 
	 * @param alGroup
	 * @param balkenIndex
	 * @return
	 */
	public boolean conflict(final ArrayList alGroup, final BalkenIndex balkenIndex,
			final MyBoolean bConflict){
		boolean bconflict = false;

		for (int i = 0; i < alGroup.size() && !bconflict; i++){
			final Object oObject = alGroup.get(i);
			final ArrayList alList = balkenIndex.getObjects(oObject);
			for (int j = 0; j < alList.size() && !bconflict; j++){
				if (conflict(oObject, alList.get(j), bConflict)){
					bconflict = true;
				}
			}

		}

		return bconflict;
	}

	/**
	 * Display row -1 means not placed; placePhaseImages relies on this to send the events of
	 * unplaced phases to visual-group placement.
	 */
	public void resetEventsPhases(final List<Event> events, final List<Phase> phases){
		int i;
		for (i = 0; i < events.size(); i++){
			final Event e = events.get(i);
			e.setiDisplayRow(-1);
		}
		for (i = 0; i < phases.size(); i++){
			final Phase p = phases.get(i);
			p.setiDisplayRow(-1);
		}
	}

	/**
	 * Phases must arrive with those of one group consecutive, because a group is flushed to the
	 * timeline as soon as the group name changes, and a later phase with the same name starts a
	 * fresh set of clusters. Returns the number of timeline rows.
	 */
	public int arrangeObjects_Visualgrouping(
			final List<Phase> phases, final List<Event> events, final Object oprogresshandler
	){
		String sLastVisuallGroup = "";
		resetEventsPhases(events, phases);
		final Timeline timeline = new Timeline();

		String sgroupname = "";
		final ArrayList<Group> alGroups = new ArrayList<Group>();
		boolean bfront = true;
		final int iPhases = phases.size();
		for (int i = 0; i < phases.size(); i++){
			final Phase p = phases.get(i);

			final String sGroup = p.getsGroup();
			String sVisuallGroup = p.getsVisualGroup();
			boolean bfound = false;

			if (p.getsPhaseTitle().contains("ovis") || p.getsPhaseTitle().contains("atufian")){
				System.out.println("phase.getsPhaseTitle() : " + p.getsPhaseTitle());
			}
			// Phases without a visual group are skipped entirely, so their display row stays -1.
			if (sVisuallGroup == null || sVisuallGroup.equals("")){
				sVisuallGroup = "not defined";
			}

			// When not null, oprogresshandler must be an android Handler; it receives the share of
			// phases processed as a whole percent, e.g. phase 3 of 12 gives the status 25 %.
			if (oprogresshandler != null){
				final Message msg = new Message();
				float f = i / (iPhases * 1f) * 100;
				final Bundle b = new Bundle();
				int k = (int) f;
				b.putString("status", String.valueOf(k + " %"));
				msg.setData(b);

				((Handler) oprogresshandler).sendMessage(msg);
			}

			if (!sVisuallGroup.equals("not defined")){

				if (sgroupname.equals(sGroup)){
					/*
					 * Find position for group
					 */
					if (sgroupname.equals("FrÃ¤nkisches Reich")){
						System.out.println("debug");
					}
					// The phase joins the first cluster in list order whose span it overlaps
					// enough; whole years of the phase are compared against the decimal-year
					// bounds of the cluster.
					for (int j = 0; j < alGroups.size() && !bfound; j++){
						final Group g = alGroups.get(j);
						final boolean bFromInGroup, bToInGroup;
						boolean bbiggerphase;
						final int iFrom = p.getDateFrom().getYear();
						final int iTo = p.getDateTo().getYear();

						final float fGroupMin = g.fMin;
						final float fGroupMax = g.fMax;
						bFromInGroup = iFrom >= fGroupMin && iFrom <= fGroupMax;
						bToInGroup = iTo >= fGroupMin && iTo <= fGroupMax;
						bbiggerphase = fGroupMin >= iFrom
								&& fGroupMin <= iTo || fGroupMax >= iFrom
								&& fGroupMax <= iTo || iFrom > fGroupMin
								&& iTo < fGroupMax || fGroupMin > iFrom && fGroupMax < iTo;
						if (bFromInGroup || bToInGroup || bbiggerphase){

							// A phase ending inside the cluster needs more than 40% of its own
							// length inside it: phase 100-200 with cluster 150-300 gives
							// (200-150)/100 = 0.5 and joins. A phase starting inside the cluster
							// needs the overlap to exceed 40% of the cluster: cluster 0-100 with
							// phase 80-150 gives 20/100 = 0.2 and does not join. Any other overlap
							// joins.
							if (iTo > iFrom && fGroupMax > iTo){
								bbiggerphase = (iTo - fGroupMin) / (iTo - iFrom) > 0.4;
							} else if (fGroupMax > iFrom && fGroupMin < iFrom){
								bbiggerphase = (fGroupMax - iFrom) / (fGroupMax - fGroupMin) > 0.4;
							} else{
								bbiggerphase = true;
							}

							if (bbiggerphase){

								addObjecttoGroup(p, g, bfront);
								bfound = true;
							}
						}
					}
					if (!bfound){
						// create new Group
						final Group g = new Group();
						g.sGroupname = p.getsGroup() + "_" + alGroups.size();

						addObjecttoGroup(p, g, bfront);
						alGroups.add(g);
					}

					// Successive phases of the same group alternate between the two scan
					// directions of addObjecttoGroup.
					bfront = bfront ? false : true;
				} else{
					/*
					 * Last group finished
					 */
					if (alGroups.size() > 0){
						// When the group name changes, the finished clusters go into the timeline
						// through the bounded search, and the events of that group's phases are
						// placed before clustering restarts with this phase.
						for (int j = 0; j < alGroups.size(); j++){
							final Group g = alGroups.get(j);
							addGrouptoAll_performance(g, timeline);
						}
					}
					placeImages_for_Group(sgroupname, phases, events, timeline);
					alGroups.clear();
					final Group g = new Group();
					sgroupname = p.getsGroup();
					g.sGroupname = sgroupname;
					addObjecttoGroup(p, g, bfront);
					alGroups.add(g);
				}

				// When the visual group changes, the events without a phase from the previous
				// visual group are placed; the empty check skips this on the first phase.
				if (!sVisuallGroup.equals(sLastVisuallGroup) && !sVisuallGroup.equals("")
						&& !sLastVisuallGroup.equals("")){
					placeEvents_without_phase_for_visualGroup(sLastVisuallGroup, events, timeline);
				}
				sLastVisuallGroup = sVisuallGroup;
			}
		}
		// The last group uses addGrouptoAll, whose search checks every start row, and the loose
		// events of the last visual group are placed after it.
		if (alGroups.size() > 0){
			for (int j = 0; j < alGroups.size(); j++){
				final Group g = alGroups.get(j);
				addGrouptoAll(g, timeline);
			}
			placeImages_for_Group(sgroupname, phases, events, timeline);
			// Last one
		}
		placeEvents_without_phase_for_visualGroup(sLastVisuallGroup, events, timeline);

		return timeline.alAll.size();
	}

	/**
	 * Places the events of the phase near the row of the phase; events outside the range of the phase are placed
	 * in their visual group
	 * 
	 * @param p
	 * @param events
	 * @param timeline
	 */
	public void placePhaseImages(final Phase p, final List<Event> events, final Timeline timeline){

		final int iPhaserow = p.getiDisplayRow();
		// Events are matched to the phase by its wiki id. Those inside the display range of a
		// placed phase go next to its row; the others are placed by visual group.
		final List<Event> alEvents = EventsfromPhase(p.getsWikiID(), events);
		for (int i = 0; i < alEvents.size(); i++){
			final Event e = alEvents.get(i);
			final int etime = e.getDayId();
			final int mintime = getMinDateID(p);
			final int maxtime = getMaxDateID(p);
			if (iPhaserow >= 0 && etime <= maxtime && etime >= mintime){
				placeImage(e, timeline, iPhaserow);
			} else{
				// Add Events that are not in phase at somewhere
				placeEventImageVisualGroup(e, timeline);
			}
		}
	}

	/**
	 * Adds the event with no phase somewhere on the actual visual-group
	 * 
	 * @param sVisualgroup
	 * @param events
	 * @param timeline
	 */
	public void placeEvents_without_phase_for_visualGroup(
			final String sVisualgroup,
			final List<Event> events,
			final Timeline timeline
	){
		for (int i = 0; i < events.size(); i++){
			final Event e = events.get(i);
			// Only events whose phase is empty or equals "anzeigen" count as being without a phase
			// here.
			if (e.getsPhase().equals("") || e.getsPhase().equals("anzeigen")){
				if (e.getsVisualGroup().equals(sVisualgroup)){
					placeEventImageVisualGroup(e, timeline);
				}
			}
		}
	}

	public void placeImages_for_Group(
			final String sgroupname,
			final List<Phase> phases,
			final List<Event> events,
			final Timeline timeline){
		for (int i = 0; i < phases.size(); i++){
			final Phase p = phases.get(i);
			// Phases are matched by group name anywhere in the list, not only within the
			// consecutive run just processed.
			if (p.getsGroup().equals(sgroupname)){
				placePhaseImages(p, events, timeline);
			}
		}
	}

	/**
	 * Places the event in the row of the phase, otherwise searches alternately the rows above and below for a free
	 * row, appending a new row if needed
	 */
	public void placeImage(final Event e, final Timeline timeline, final int iPhaserow){

		final ArrayList<ArrayList<Object>> alAll = timeline.alAll;
		final ArrayList<BalkenIndex> alBalkenIndex = timeline.alBalkenIndex;

		boolean bLookup = true;
		boolean bplaced = false;
		boolean bupdone = false;
		boolean bLookdown = true;
		int idist = 1;

		// Row 0 is never used for the event here, even when it is free; the phase row is checked
		// through all its objects rather than through its index.
		if (!conflict(alAll.get(iPhaserow), e, new MyBoolean(false)) && iPhaserow != 0){
			alAll.get(iPhaserow).add(e);
			e.setiDisplayRow(iPhaserow);
			alBalkenIndex.get(iPhaserow).addtoIndex(e);
			bplaced = true;
		} else{
			bLookup = true;
			idist = 1;
			bLookdown = false;
			// The search alternates above and below the phase row and widens by one after each
			// pair: for phase row 3 it tries 4, then 2, then 5, then finds row 1 below the limit
			// of 2, so only 6, 7 and onward follow. Going above past the last row appends a new
			// row, which always ends the search.
			while (!bplaced && (!bLookdown || !bupdone)){
				if (bLookup && !bupdone){
					if (iPhaserow + idist >= alAll.size()){

						final ArrayList<Object> aldummy = new ArrayList<Object>();
						aldummy.add(e);
						alAll.add(aldummy);
						e.setiDisplayRow(alAll.size() - 1);
						final BalkenIndex bal = new BalkenIndex();
						bal.addtoIndex(e);
						alBalkenIndex.add(bal);
						bplaced = true;
						bupdone = true;

					} else{
						final ArrayList<Object> alToFill = alAll.get(iPhaserow + idist);
						final BalkenIndex balindex = alBalkenIndex.get(iPhaserow + idist);
						if (conflict(balindex, e, new MyBoolean(false))){
						} else{
							alToFill.add(e);
							e.setiDisplayRow(iPhaserow + idist);
							balindex.addtoIndex(e);
							bplaced = true;
						}
					}
				} else{
					// Rows 0 and 1 are never reached downward; once the limit is hit, the search
					// goes on upward only.
					if (iPhaserow - idist < 2){

						bLookdown = true;
					} else{
						final ArrayList<Object> alToFill = alAll.get(iPhaserow - idist);
						final BalkenIndex balindex = alBalkenIndex.get(iPhaserow - idist);
						if (conflict(balindex, e, new MyBoolean(false))){
						} else{
							alToFill.add(e);
							e.setiDisplayRow(iPhaserow - idist);
							balindex.addtoIndex(e);
							bplaced = true;
						}
					}

				}
				if (bLookup){
					bLookup = false;
				} else{
					bLookup = true;
					idist++;
				}
				if (bupdone && bLookdown && e.getiDisplayRow() < 0){
					final ArrayList<Object> aldummy = new ArrayList<Object>();
					aldummy.add(e);
					alAll.add(aldummy);
					e.setiDisplayRow(alAll.size() - 1);
					final BalkenIndex bal = new BalkenIndex();
					bal.addtoIndex(e);
					alBalkenIndex.add(bal);
					bplaced = true;
				}
			}
		}
	}

	public List<Event> getEventswithPhases(final List<Event> events){
		final List<Event> events_inphase = new ArrayList<Event>();
		for (int j = 0; j < events.size(); j++){
			final Event e = events.get(j);
			if (!e.getsPhase().equals("")){
				events_inphase.add(e);
			}
		}
		return events_inphase;
	}

	/**
	 * The event's phase id must match sPhaseID exactly, and null or empty phase ids never match,
	 * so an empty sPhaseID returns an empty list.
	 */
	public static List<Event> EventsfromPhase(final String sPhaseID, final List<Event> events){
		final List<Event> Events = new ArrayList<Event>();
		for (int j = 0; j < events.size(); j++){
			final String sphase = events.get(j).getsPhase();
			if (sphase != null && !sphase.equals("")){

				if (sphase.equals(sPhaseID)){
					Events.add(events.get(j));
				}
			}
		}
		return Events;
	}

	/**
	 * add group to general arraylist
	 * 
	 * @param g
	 * @param timeline
	 */
	public void addGrouptoAll(final Group g, final Timeline timeline){
		final ArrayList<ArrayList<Object>> alGroup = g.alGroup;
		// Finds the lowest start row where every cluster row fits, then merges the cluster there.
		insertGroupintoAll(alGroup, timeline, checkinsertGroupintoAll(alGroup, timeline));
	}

	/**
	 * Add group to general arraylist in a performant manner
	 * 
	 * @param g
	 * @param timeline
	 */
	public void addGrouptoAll_performance(final Group g, final Timeline timeline){
		final ArrayList<ArrayList<Object>> alGroup = g.alGroup;
		if (g.sGroupname.equals("Neolithicum_Northamerica_4")){
			System.out.println("Stop !");
		}
		// Same as addGrouptoAll, but uses the search that stops early in long timelines.
		insertGroupintoAll(alGroup, timeline, checkinsertGroupintoAll_performance(g, timeline));
	}

	public int checkinsertGroupintoAll(final ArrayList alGroup, final Timeline timeline){
		int iSize;
		int i2, index = -1;
		iSize = timeline.alAll.size();
		// Scans start rows from the row count down to 0 and keeps the last fit, so the result is
		// the lowest fitting start row. The row count itself always fits because no rows are
		// compared there; e.g. 10 rows with fits only at 7 and 10 give 7.
		for (i2 = iSize; i2 > -1; i2--){
			if (!conflict(alGroup, timeline, i2, new MyBoolean(false))){
				index = i2;
			}
		}
		if (index == -1){
			index = iSize;
		}

		return index;
	}

	public int checkinsertGroupintoAll_performance(final Group group, final Timeline timeline){
		int iSize;
		int i2, index = -1, iFirstFreeFound = -1;
		iSize = timeline.alAll.size();
		boolean bFound = true;
		// Same downward scan, but the first conflict with an object of the same visual group marks
		// a row, and the scan stops at the first conflict more than 27 rows below it. E.g. such a
		// conflict at row 90 ends the scan at the next conflict at row 62 or lower, so fits
		// further down are not found.
		for (i2 = iSize; i2 > -1 && bFound; i2--){
			if (group.sGroupname.startsWith("Neolithicum_Northamerica_4")){
				System.out.println("debug");
			}

			// A fresh flag is used per start row; after a conflict it describes the colliding
			// pair, since the checks stop there.
			final MyBoolean bnotsameVisualgroup = new MyBoolean(false);
			if (!conflict(group.alGroup, timeline, i2, bnotsameVisualgroup)){
				index = i2;
			} else{
				if (!bnotsameVisualgroup.getValue() && iFirstFreeFound == -1){
					iFirstFreeFound = i2;
				}
				if (iFirstFreeFound != -1 && iFirstFreeFound - i2 > 27){
					bFound = false;
				}
			}
		}
		if (index == -1){
			index = iSize;
		}
		return index;
	}

	public boolean conflict(final Object o1, final Object o2, final MyBoolean bnotsameVisualGroup){
		boolean bReturn = false;
		int iFromO1, iToO1, iFromO2, iToO2;
		final String stouglyO1, stempO1, stempO2;
		if (o1.getClass().toString().endsWith("Phase")){
			float fmax, fmin;
			final Phase p = (Phase) o1;
			stouglyO1 = p.sPhaseTitle;
			stempO1 = p.sVisualGroup;

			fmax = p.getDateTo().getYearsindecimal();
			fmin = p.getDateFrom().getYearsindecimal();

			// A phase's interval is widened to its display bounds, converted from years to days by
			// 365, only where they reach beyond the real dates; otherwise the date ids are used.
			if (p.getfDarstellungsGroesseBedarfJahrBis() > fmax){
				iToO1 = (int) (p.getfDarstellungsGroesseBedarfJahrBis() * 365.0);
			} else{
				iToO1 = p.getDayidTo();
			}
			if (p.getfDarstellungsGroesseBedarfJahrVon() < fmin){
				iFromO1 = (int) (p.getfDarstellungsGroesseBedarfJahrVon() * 365.0);
			} else{
				iFromO1 = p.getDayidFrom();
			}
		} else{
			final Event e = (Event) o1;
			stouglyO1 = e.getsEventTitle();
			stempO1 = e.getsVisualGroup();

			iFromO1 = getMinDateID(e);
			iToO1 = getMaxDateID(e);
		}
		if (o2.getClass().toString().endsWith("Phase")){
			float fmax, fmin;
			final Phase p = (Phase) o2;
			stempO2 = p.sVisualGroup;

			fmax = p.getDateTo().getYearsindecimal();
			fmin = p.getDateFrom().getYearsindecimal();
			if (p.getfDarstellungsGroesseBedarfJahrBis() > fmax){
				iToO2 = (int) (p.getfDarstellungsGroesseBedarfJahrBis() * 365.0);
			} else{
				iToO2 = p.getDayidTo();
			}
			if (p.getfDarstellungsGroesseBedarfJahrVon() < fmin){
				iFromO2 = (int) (p.getfDarstellungsGroesseBedarfJahrVon() * 365.0);
			} else{
				iFromO2 = p.getDayidFrom();
			}

		} else{
			final Event e = (Event) o2;
			stempO2 = e.getsVisualGroup();
			if (stouglyO1.equals("Ostfrankenreich")){
				System.out.println("Debug");
			}
			iFromO2 = getMinDateID(e);
			iToO2 = getMaxDateID(e);
		}
		// Only a real overlap counts: intervals that merely touch, like 0-100 and 100-200, do not
		// conflict. Partly overlapping intervals like 0-100 and 50-150 conflict, as do nested
		// ones, ones sharing one end with the other inside, and identical ones.
		if (
			iFromO1 > iFromO2 && iFromO1 < iToO2
					|| iToO1 > iFromO2 && iToO1 < iToO2
					|| iFromO2 > iFromO1 && iFromO2 < iToO1
					|| iToO2 > iFromO1 && iToO2 < iToO1
					|| iFromO1 > iFromO2 && iToO1 < iToO2
					|| iFromO2 > iFromO1 && iToO2 < iToO1
					|| iToO1 == iToO2 && iFromO1 == iFromO2
		){
			bReturn = true;
		} else{
			bReturn = false;
		}
		// visual groups are compared by their part before the first underscore
		final String skomplettGroupO1 = stempO1.contains("_") ? stempO1.substring(0, stempO1.indexOf("_")) : stempO1;
		final String sgroupO2 = stempO2.contains("_") ? stempO2.substring(0, stempO2.indexOf("_")) : stempO2;
		// The flag is set on every call, whatever the overlap result; e.g. "A_1" and "A_2" count
		// as the same visual group and set it false.
		if (skomplettGroupO1.equals(sgroupO2)){
			bnotsameVisualGroup.setValue(false);
		} else{
			bnotsameVisualGroup.setValue(true);
		}
		return bReturn;
	}

	/**
	 * Places the event in the last free row found scanning from the last row towards row 1, stopping at a conflict
	 * with another visual group; appends a new row if no row is free
	 * 
	 * @param event
	 * @param timeline
	 */
	public void placeEventImageVisualGroup(final Event event, final Timeline timeline){
		final ArrayList<ArrayList<Object>> alAll = timeline.alAll;
		final ArrayList<BalkenIndex> alBalkenIndex = timeline.alBalkenIndex;
		final MyBoolean bindicConflict = new MyBoolean(false);
		boolean bcontinue = true;
		int ilast = -1;
		// Row 0 is never considered, so with fewer than two rows the loop does not run and a new
		// row is appended. Conflicts within the same visual group are passed over; e.g. with 6
		// rows, row 4 colliding with another visual group and rows 5 and 2 free, the scan stops at
		// row 4 and the event goes to row 5.
		for (int i = alAll.size() - 1; i > 0 && bcontinue; i--){

			final BalkenIndex balken = alBalkenIndex.get(i);

			if (event.getsEventTitle().contains("thelstan") && i == 8){
				System.out.println(event.getsEventTitle());
			}
			if (!conflict(balken, event, bindicConflict)){
				ilast = i;
			} else{
				if (bindicConflict.getValue() == true){
					bcontinue = false;
				}

			}
		}
		if (ilast == -1){
			// Expand the list
			final ArrayList<Object> aldummy = new ArrayList<Object>();
			aldummy.add(event);
			alAll.add(aldummy);
			final BalkenIndex b = new BalkenIndex();
			b.addtoIndex(event);
			alBalkenIndex.add(b);
			event.setiDisplayRow(alAll.size() - 1);
		} else{
			/**
			 * Add to last non conflicting object
			 */
			event.setiDisplayRow(ilast);
			alAll.get(ilast).add(event);
			alBalkenIndex.get(ilast).addtoIndex(event);
		}
	}

}
