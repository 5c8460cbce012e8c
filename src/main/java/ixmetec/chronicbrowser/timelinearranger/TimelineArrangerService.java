package ixmetec.chronicbrowser.timelinearranger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.IEventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.IPhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.Timeline;
import ixmetec.chronicbrowser.timeline.TimelineGroup;
import ixmetec.chronicbrowser.timeline.TimelineRow;
import ixmetec.chronicbrowser.timeline.TimelineRowIndex;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.library.Layouts;

/***
 * This Class arranges the objects on a timeline (phases and events) so that there is no Daterange overlapping.
 * Also Groups are placed in extra rows if they overlap.
 * After arranging the objects, the displayrow for the objects is set and can be used later to display the timeline.
 */
public class TimelineArrangerService {

    private static final String NOT_DEFINED = "not defined";   //Visualgroupname if no Visualgroup is assigned
    private static final int MIX_VISUALGROUPS_TOLERANCE = 20;  //rows searched further upwards after a conflict within the same visualgroup
    private static final double OVERLAPPING_FACTOR = 0.4;   //== 40% -> phases of a group with an overlapping factor higher
    //40% will be placed into the same timeline group
    private static final int INDEX_NOT_MOVED = -1;

    private IPhaseSpaceCalculator phaseSpaceCalculator;   //calculates the currently used space
    private IEventSpaceCalculator eventSpaceCalculator;

    /**
     * Static, so all instances share it, and each arrangeObjectsVisualgrouping replaces it. It is
     * null until the first arrangement.
     */
    private static Timeline holeTimeline;
    private TimelinePositionHelper timelinePositionHelper;


    public TimelineArrangerService(IPhaseSpaceCalculator phaseSpaceCalculator, IEventSpaceCalculator eventSpaceCalcullator,
                                   TimelinePositionHelper timelinePositionHelper) {
        this.phaseSpaceCalculator = phaseSpaceCalculator;
        this.eventSpaceCalculator = eventSpaceCalcullator;
        this.timelinePositionHelper = timelinePositionHelper;
    }

    /**
     * Adds Group to all other Groups, tries to place the group in the timeline on the same line,
     * but checks if day-ranges overlap
     *
     * @param toGroup
     * @param timeline
     */
    private void addGrouptoAllPerformance(TimelineGroup toGroup, Timeline timeline) {
        // Uses the search with the visualgroup cutoff.
        int startRow = checkinsertGroupintoAllPerformance(toGroup, timeline);
        insertGroupintoAll(toGroup.getTimelineRows(), timeline, startRow);
    }


    /**
     * Clears the group list and starts it again with a new group containing the phase
     *
     * @param timelineGroups
     * @param alternating
     * @return the groupname of the phase
     */
    private String addNewGroup(List<TimelineGroup> timelineGroups, boolean alternating, Phase phase) {
        // This clears the list, so the caller must have merged its groups into the timeline
        // before.
        timelineGroups.clear();
        TimelineGroup newGroup = new TimelineGroup();
        String groupname = phase.getGroupName();
        newGroup.setGroupname(groupname);
        addObjecttoGroup(newGroup, phase, alternating);
        timelineGroups.add(newGroup);
        return groupname;
    }

    private void addObjecttoGroup(TimelineGroup group, TimelineEntity newPhase, boolean alternating) {
        List<TimelineRow> rows = group.getTimelineRows();
        // Both loops scan every row and keep the last free one. Alternating runs from the bottom
        // up and ends on the topmost free row; otherwise the loop ends on the lowest one. Example:
        // 3 rows with rows 0 and 2 free: alternating takes 0, otherwise 2. With no free row, a new
        // row goes at the bottom when alternating, otherwise at the top.
        int row = -1;

        if (alternating) {
            for (int i = rows.size(); i > 0; i--) {
                int checkRow = i - 1;
                if (!conflict(rows.get(checkRow), newPhase)) {
                    row = checkRow;
                }
            }
        } else {
            for (int i = 0; i < rows.size(); i++) {
                if (!conflict(rows.get(i), newPhase)) {
                    row = i;
                }
            }
        }
        if (row == -1) {
            TimelineRow trackRow = new TimelineRow();
            trackRow.add(newPhase);
            if (alternating)
                rows.add(trackRow);
            else
                rows.add(0, trackRow);
        } else {
            rows.get(row).add(newPhase);
        }

        // The group range widens after every addition; getMatchingTimelineGroup compares later
        // phases against it.
        setTimelineGroupBounds(newPhase, group);
    }


    /**
     * Adds a Group to all other Groups, tries to place the group in the timeline on the same line,
     * but checks if day-ranges overlap
     *
     * @param group
     * @param timeline
     */
    private void addTimelineGroupIntoTimeline(TimelineGroup group, Timeline timeline) {

        List<TimelineRow> rows = group.getTimelineRows();
        int startRow = checkinsertGroupintoAll(rows, timeline);

        insertGroupintoAll(rows, timeline, startRow);
    }

    private boolean areAllEvents(TimelineEntity... objects) {
        for (TimelineEntity object : objects) {
            if (object.getHistoryEntityType() != HistoryEntityType.EVENT) {
                return false;
            }
        }
        return true;
    }

    private boolean areAllPhases(TimelineEntity... objects) {
        for (TimelineEntity object : objects) {
            if (object.getHistoryEntityType() != HistoryEntityType.PHASE) {
                return false;
            }
        }
        return true;
    }

    //moves the historygroup in the DisplayOrder and swaps it with the group at the new position
    // returns the list of changed HistoryGroups
    public static List<HistoryGroup> changeHistoryGroupOrder(String historyGroupname, int relativ, Context context) {
        HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(historyGroupname);
        if (historyGroup == null) {
            Toast.makeText(context, "no historygroup found for " + historyGroupname, displayTime).show();
            return Collections.emptyList();
        }
        // relativ is the step in display order. Example: order 3 with relativ +1 while another
        // group holds 4: the two swap to 4 and 3.
        int iNewDisplayOrder = historyGroup.getDisplayOrder() + relativ;
        HistoryGroup hg2 = HistoryData.getHistoryGroupOrder(iNewDisplayOrder, historyGroup.getVisualGroupOrder());
        // With no group at the target, the move is allowed only for 0 <= new order < max order of
        // the visualgroup, and only this group changes.
        if (hg2 == null) {
            if (HistoryData.getMaxHistoryGroupOrder(historyGroup.getVisualGroupName()) <= iNewDisplayOrder ||
                    iNewDisplayOrder < 0) {
                Toast.makeText(context, "move historygroup not possible " + historyGroup.getHistoryGroupName() +
                        " order :  " + historyGroup.getDisplayOrder(), displayTime).show();
                return Collections.emptyList();
            }
            historyGroup.setDisplayOrder(iNewDisplayOrder);
            Toast.makeText(context, "moved group " + historyGroup.getHistoryGroupName() + " to " + historyGroup.getDisplayOrder() + " (" + historyGroup.getVisualGroupName() + ")", displayTime).show();
            return Arrays.asList(historyGroup);
        }
        try {
            historyGroup.setDisplayOrder(iNewDisplayOrder);
            hg2.setDisplayOrder(hg2.getDisplayOrder() - relativ);
            // The from value is the new order minus relativ, which is the old order.
            Toast.makeText(context, "moved group " + historyGroup.getHistoryGroupName() + " from " + (historyGroup.getDisplayOrder() - relativ) +
                            " to " + historyGroup.getDisplayOrder() + " (" + historyGroup.getVisualGroupName() + ")",
                    displayTime).show();
            return Arrays.asList(historyGroup, hg2);
        } catch (Exception e) {
            Toast.makeText(context, "move historygroup not possible " + historyGroup.getHistoryGroupName() +
                    " order :  " + historyGroup.getDisplayOrder(), displayTime).show();
            return Collections.emptyList();
        }
    }

    public static List<HistoryGroup> changeOrder(String historyGroupName, int relativ, Context context) {
        if (historyGroupName == null) {
            Toast.makeText(context, "HistoryGroup not found ! ", displayTime).show();
            return Collections.emptyList();
        }


        HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(historyGroupName);
        if (historyGroup == null) {
            Toast.makeText(context, "HistoryGroup not found ! ", displayTime).show();
            return Collections.emptyList();
        }

        //moving beyond the first or last position of the visualgroup changes the visualgroup

        int actLastIdxMaxHistoryGroupOrder = HistoryData.getMaxHistoryGroupOrder(historyGroup.getVisualGroupName());
        // Moving up from order 0 or down from the max order leaves the visualgroup; every other
        // move stays inside it.
        if ((historyGroup.getDisplayOrder() == 0 && relativ < 0) ||

                (historyGroup.getDisplayOrder() == actLastIdxMaxHistoryGroupOrder && relativ > 0)) {

            return changeVisualGroupOrder(historyGroupName, relativ, context);
        } else {


            return (changeHistoryGroupOrder(historyGroupName, relativ, context));
        }


    }

    public static List<HistoryGroup> changeVisualGroupOrder(String historyGroupName, int relativ, Context context) {
        if (historyGroupName == null) {
            Toast.makeText(context, "HistoryGroup not found ! ", displayTime).show();
            return Collections.emptyList();
        }

        List<HistoryGroup> changedGrups = new ArrayList<>();

        HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(historyGroupName);
        int mxVGO = HistoryData.getMaxVisualGroupOrder();
        int iVisualGroupOrder = historyGroup.getVisualGroupOrder();
        int iNewVisualGroupOrder = iVisualGroupOrder + relativ;

        // The target order must lie in 0..mxVGO; outside that range nothing changes and the list
        // is empty.
        if (iNewVisualGroupOrder < 0 || iNewVisualGroupOrder > mxVGO) {

            Toast.makeText(context, "move visualgroup not possible visualGroupOrder " + iVisualGroupOrder, displayTime).show();
        } else {

            VisualGroup targetVisualGroup = HistoryData.getVisualGroupByOrder(iNewVisualGroupOrder);
            if (targetVisualGroup.getVisualGroupName().equals(NOT_DEFINED)) {
                Toast.makeText(context, "move visualgroup to not defined not possible visualGroupOrder ", displayTime).show();
                return changedGrups;
            }

            historyGroup.setVisualGroupName(targetVisualGroup.getVisualGroupName());
            historyGroup.setVisualGroupOrder(targetVisualGroup.getSortorder());
            // Moving to a higher visualgroup order puts the group first in the target (display
            // order 0). Every group returned for the target shifts by one and is reported as
            // changed.
            if (iNewVisualGroupOrder > iVisualGroupOrder) {
                historyGroup.setDisplayOrder(0);
                List<HistoryGroup> hgs = HistoryData.getHistoryGroupsByVisualGroup(targetVisualGroup.getVisualGroupName());
                Iterator<HistoryGroup> it = hgs.iterator();
                while (it.hasNext()) {
                    HistoryGroup hg1 = it.next();
                    hg1.setDisplayOrder(hg1.getDisplayOrder() + 1);
                    changedGrups.add(hg1);
                }
            } else {
                int maxDisplayOrder = -1;
                List<HistoryGroup> hgs = HistoryData.getHistoryGroupsByVisualGroup(targetVisualGroup.getVisualGroupName());
                for (HistoryGroup hg : hgs) {
                    if (hg.getDisplayOrder() > maxDisplayOrder) {
                        maxDisplayOrder = hg.getDisplayOrder();
                    }
                }
                historyGroup.setDisplayOrder(maxDisplayOrder + 1);
            }
            changedGrups.add(historyGroup);
            Toast.makeText(context, "moved to visualgroup " + targetVisualGroup.getVisualGroupName(), displayTime).show();
        }


        return changedGrups;
    }

    /***
     * Check if there are close images -> not more than 2 images in a specific tolerance
     *
     * @param xPosDate      in pixel (x position of date)
     * @param timelineRow   the row to test
     * @param tolerancePixl tolerance in pixel
     * @return how many images have been found (less than 3 -> xPosDate possible for Image)
     */
    private int checkImagesNear(float tolerancePixl, TimelineRow timelineRow, int xPosDate) {
        // Only events count, and a distance equal to the tolerance is not near.
        int nofoundImages = 0;
        List<TimelineEntity> objects = timelineRow.getTimelineEntities();
        for (TimelineEntity historyEntity : objects) {
            if (historyEntity instanceof Event) {
                Event event = (Event) historyEntity;
                int xPos = timelinePositionHelper.getX(event.getEventDate());
                int delta = Math.abs(xPos - xPosDate);
                if (delta < tolerancePixl) {
                    nofoundImages++;
                }
            }
        }
        return nofoundImages;
    }

    /**
     * Checks, if there is at any row space for an event of this phase which will not be compressed
     *
     * @param theEvent          the event itself
     * @param eventsFromPhase   all the events from this phase which can be moved
     * @param newPhaseRowNumber the new row number of a phase (in this step already moved)
     * @return the rownumber or -1 if there is no space and the phase should not moved
     */
    private int checkSpaceForEventFromPhase(TimelineEntity theEvent, List<TimelineEntity> eventsFromPhase, int newPhaseRowNumber) {

        // Rows are tested at growing distance from newPhaseRowNumber, above before below: for row
        // 5 the order is 4, 6, 3, 7, 2, 8 and so on, and the first free row wins. A conflict with
        // an object outside eventsFromPhase ends the search, but the other side at the same
        // distance is still tested first. Returns -1 once both ends of holeTimeline are passed or
        // the search stopped.
        List<TimelineEntity> conflictingObjects = new ArrayList<>();

        int offset = 1;//startwith one above and one below (the plus and minus offset will be executed at the same time)
        boolean searching = true;
        while (searching) {
            int plusOffset = newPhaseRowNumber + offset;
            int minusOffset = newPhaseRowNumber - offset;
            boolean minReached = (minusOffset < 0);
            boolean maxReached = (plusOffset >= holeTimeline.getAllRows().size());

            if (!minReached) {
                conflictingObjects.clear();
                if (minusOffset >= 0)
                    if (!conflict(holeTimeline.getTimelineRow((minusOffset)), theEvent, conflictingObjects))
                        return minusOffset;
                    else {//check if this event is conflict to other objects which can not be moved -> stop
                        // getOtherTimelineObject needs the conflicting pair that the conflict call
                        // left in conflictingObjects.
                        TimelineEntity object1 = getOtherTimelineObject(theEvent, conflictingObjects);
                        if (!eventsFromPhase.contains(object1)) {
                            searching = false;
                        }
                    }

            }
            if (!maxReached) {
                conflictingObjects.clear();
                if (plusOffset < holeTimeline.getAllRows().size()) {
                    //check downwards
                    if (!conflict(holeTimeline.getTimelineRow((plusOffset)), theEvent, conflictingObjects)) {
                        return plusOffset;
                    } else {// if this event is conflict to other objects which can not be moved than stop
                        TimelineEntity object1 = getOtherTimelineObject(theEvent, conflictingObjects);
                        if (!eventsFromPhase.contains(object1)) {
                            searching = false;
                        }
                    }
                }
            }
            if (minReached && maxReached)
                searching = false;
            offset++;//increase the offset

        }
        return -1;
    }

    /***
     * Check if we can insert TimelineRows into the region where all other Rows are
     *
     * @param group
     * @param timeline
     * @return startRow in AllRows at which the new rows should be inserted
     */
    private int checkinsertGroupintoAll(List<TimelineRow> group, Timeline timeline) {
        // Same search as checkinsertGroupintoAllPerformance without the visualgroup cutoff: every
        // start row from rowSize down to 0 is tested and the topmost free one is kept. rowSize
        // itself is always free, so found is never -1 after the loop.
        List<TimelineRow> allRows = timeline.getAllRows();
        int rowSize = allRows.size();
        int position = rowSize;
        int found = -1;
        for (int i = position; i > -1; i--) {
            List<TimelineEntity> conflictingObjects = new ArrayList<>();
            if (!conflict(group, timeline, i, conflictingObjects)) {
                found = i;
            }
        }
        if (found != -1) {
            position = found;
        }
        return position;
    }

    /***
     * Check if we can insert TimelineRows into the region where all other Rows are
     *
     * @param group
     * @param timeline
     * @return startRow in AllRows at which the new rows should be inserted
     */
    private int checkinsertGroupintoAllPerformance(TimelineGroup group, Timeline timeline) {
        List<TimelineRow> allRows = timeline.getAllRows();
        int rowSize = allRows.size();
        int lastRowToTest = rowSize;
        boolean conflict = true;

        //the default position is a new row after all existing rows
        int bestRow = lastRowToTest;

        //we search upwards for the best position for the group, but after the first conflict within the same
        //visualgroup only MIX_VISUALGROUPS_TOLERANCE rows further are searched
        int bestRowThisGroup = -1;
        int bestRowOtherGroup = -1;

        // i == rowSize is never in conflict, because the row comparison does not run past the last
        // row, so bestRowThisGroup is set in the first iteration. Each free start row overwrites
        // it, so the result is the topmost free row reached. Example: the first conflict with the
        // same visualgroup is at row 50, so bestRowOtherGroup is 50. The search then ends at the
        // first conflicting row more than 20 above it, row 29 or higher. Conflicts with a
        // different visualgroup never start this countdown.
        for (int i = lastRowToTest; i > -1 && conflict; i--) {

            List<TimelineEntity> conflictingObjects = new ArrayList<>();
            if (!conflict(group.getTimelineRows(), timeline, i, conflictingObjects)) {
                bestRowThisGroup = i;
            } else {        //conflict
                if (!isDifferentVisualGroup(conflictingObjects)) {
                    if (bestRowOtherGroup == -1)
                        bestRowOtherGroup = i;
                }
                if (bestRowOtherGroup != -1 && (bestRowOtherGroup - i) > MIX_VISUALGROUPS_TOLERANCE) {
                    //searched more than MIX_VISUALGROUPS_TOLERANCE rows above the first conflict -> stop searching upwards
                    conflict = false;
                }
            }

        }
        if (bestRowThisGroup != -1) {
            bestRow = bestRowThisGroup;
        }
        return bestRow;
    }

    /**
     * Removes each event with a phase from the timeline and places it again near the row of its phase
     *
     * @param eventsWithPhases
     */
    private void compactEventsWithPhases(List<EventPhaseRelation> eventsWithPhases) {

        // Uses the current display row of each phase. placeEventOnPhase adds a new row when
        // nothing fits, so every event is placed again.
        for (EventPhaseRelation eventPhaseRelation : eventsWithPhases) {
            Event event = eventPhaseRelation.getEvent();
            Phase phase = eventPhaseRelation.getPhase();
            int phaseRow = phase.getDisplayRow();
            holeTimeline.remove(event);
            placeEventOnPhase(event, holeTimeline, phaseRow);
        }
    }

    /**
     * Moves the events without phases and the events not placed on their phase upwards.
     * Searching upwards stops at an object of another main visualgroup (or a visualgroup too far away),
     * the highest free row with less than 2 images nearby is taken.
     *
     * @param eventsIntimeline
     * @param eventsWithPhases
     * @param tolerancePixl    allowed difference of the visualgroup orders within the same main visualgroup
     */
    private void compactEventsWithoutPhases(List<Event> eventsIntimeline, List<EventPhaseRelation> eventsWithPhases, int tolerancePixl) {

        List<Event> eventsToCompact = getEventsWithoutPhases(eventsIntimeline);
        List<Event> eventsFromNotAttachedPhases = getEventsFromPhasesButNotAttached(eventsWithPhases);
        eventsToCompact.addAll(eventsFromNotAttachedPhases);

        // Rows are tested from the event's own row up to row 0. The own row counts as free when
        // the event is the only object there. A conflict ends the walk only if the event's history
        // group has a defined visualgroup and isOtherTimelineObjectInOtherMainGroup holds; other
        // conflicts just skip the row.
        for (Event event : eventsToCompact) {
            List<Integer> listIndexesPossible = new ArrayList<>();
            HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(event.getGroupName());
            boolean conflict = false;
            int displayrow = event.getDisplayRow();

            int index = displayrow;
            while (!conflict) {
                TimelineRow row = holeTimeline.getTimelineRow(index);
                List<TimelineEntity> conflictingObjects = new ArrayList<>();

                if (!conflict(row, event, conflictingObjects)) {
                    listIndexesPossible.add(index);
                } else {
                    if (historyGroup != null && !NOT_DEFINED.equals(historyGroup.getVisualGroupName())) {
                        //continue only if event is a group with a visualGroup
                        if (isOtherTimelineObjectInOtherMainGroup(event, conflictingObjects, tolerancePixl))
                            conflict = true;
                    }
                }

                if (index <= 0) {
                    conflict = true;
                }
                index--;
            }

            //moves the object to a possible index depending if there are less images as 2 in the image tolerance
            if (event.getTitle().startsWith("Actes de")) {
                System.out.println("stop !");
            }
            if (!listIndexesPossible.isEmpty()) {

                // After the reverse the topmost free row comes first. The first row with fewer
                // than 2 events nearby takes the event; if there is none, the event stays where it
                // is.
                Collections.reverse(listIndexesPossible);
                for (int listIndexesPossibleIndex : listIndexesPossible) {
                    int nFoundImages = imagesNear(listIndexesPossibleIndex, event.getEventDate());
                    if (nFoundImages < 2) {
                        moveTimelineObject(event, listIndexesPossibleIndex);
                        break;
                    }
                }


            }

        }
    }

    private void compactGroups(Handler loadhandler, List<EventPhaseRelation> e, float fromPercent, float toPercent) {

        // Progress is computed before i++, once per group. With 4 groups and 50 to 65 the values
        // are 50, 53, 57, 61 (truncated).
        int i = 0;
        for (TimelineGroup group : holeTimeline.getTimelineGroups()) {
            List<TimelineRow> rows = group.getTimelineRows();
            for (TimelineRow row : rows) {
                List<TimelineEntity> objects = row.getTimelineEntities();

                for (TimelineEntity timelineEntity : objects) {
                    if (timelineEntity instanceof Phase) {
                        tryMovePhase(timelineEntity, e);

                    } else if (timelineEntity instanceof Event) {
                        tryMoveEvent(timelineEntity);
                    }
                }
            }
            int progress = (int) (((float) i / (float) holeTimeline.getTimelineGroups().size()) *
                    (toPercent - fromPercent) + fromPercent);
            sendProgressMessage(loadhandler, progress);
            i++;
        }
    }


    /**
     * First it compress the timeline groups. This means it moves phases perhaps higher to places where
     * they tolerate the other objects on the left and right side of the phase. Then the events with phases
     * are placed again near their phases.
     * Then it compacts all other events without phases, moving them upwards near to their mainGroup.
     * <p>
     * The sense of those actions is to move the objects closer too their mainGroup.
     */
    private void compactTimeline(List<Event> eventsInTimeline, List<EventPhaseRelation> timelineEventsWithPhases, Handler loadhandler) {

        /////////////  move all phases upwards
        compactGroups(loadhandler, timelineEventsWithPhases, 50, 65);
        ///////////// place the events with phases again near their phases
        compactEventsWithPhases(timelineEventsWithPhases);
        ////  move all phases which can  upwards again
        compactGroups(loadhandler, timelineEventsWithPhases, 65, 80);
        ///////////// place the events with phases again near their phases
        compactEventsWithPhases(timelineEventsWithPhases);
        ///// move the events without phases upwards, stop at other main groups
        compactEventsWithoutPhases(eventsInTimeline, timelineEventsWithPhases, 0);
        /// move phases first and then again compact the events
        compactGroups(loadhandler, timelineEventsWithPhases, 80, 90);
        // Every phase pass is followed by compactEventsWithPhases, because moved phases leave
        // their events removed or at the old rows.
        compactEventsWithPhases(timelineEventsWithPhases);
        // The tolerance grows from 0 to 1 to 2 over the passes, letting events without a phase
        // rise past visualgroups whose order is closer to their own. The progress ranges continue
        // the 0 to 50 of arrangeObjectsVisualgrouping up to 100.
        compactEventsWithoutPhases(eventsInTimeline, timelineEventsWithPhases, 1);
        /// again with a higher tolerance of visualgroups
        compactGroups(loadhandler, timelineEventsWithPhases, 90, 100);
        compactEventsWithPhases(timelineEventsWithPhases);
        compactEventsWithoutPhases(eventsInTimeline, timelineEventsWithPhases, 1);
        compactEventsWithoutPhases(eventsInTimeline, timelineEventsWithPhases, 2);
    }

    /**
     * This method checks if there is a conflict between the rows of a group and a number of timeline rows
     *
     * @param rowToCheck        the rows of the group
     * @param timeline          the timeline
     * @param startRow          the start row at the timeline where the consecutive rows will be checked for the conflict
     * @param conflictingObject filled with the conflicting objects
     * @return true if the group has a conflict with one of the rows starting from startRow
     */
    private boolean conflict(List<TimelineRow> rowToCheck, Timeline timeline, int startRow, List<TimelineEntity> conflictingObject) {
        // Group row j is compared with timeline row startRow + j through the row index, so only
        // objects from getTimelineObjectsInDaterange are tested. Group rows past the last timeline
        // row are not compared; insertGroupintoAll appends them as new rows. Example: 3 group
        // rows, 10 timeline rows, startRow 8: group rows 0 and 1 are checked against rows 8 and 9,
        // and group row 2 is not checked.
        List<TimelineRow> hRows = timeline.getAllRows();
        List<TimelineRowIndex> hRowsIndexed = timeline.getTimelineRoxIndices();
        int rowSize = hRows.size();
        int hRowSize = rowToCheck.size();

        int i = startRow;//at which row we start testing the rows for conflict
        int j = 0; // index of the row of the group

        boolean conflict = false;//means there is no conflict
        while (i < rowSize && !conflict && j < hRowSize) {
            TimelineRow hrow = rowToCheck.get(j);
            TimelineRowIndex hRowIndexed = hRowsIndexed.get(i);
            conflict = conflict(hrow, hRowIndexed, conflictingObject);
            i++;
            j++;
        }
        return conflict;
    }


    /**
     * This method tests if two objects overlap.
     * There are special rules for phases -> two splitted phases conflict if their max dateranges overlap,
     * events are tested with their event ranges, all other ranges are tested pairwise
     *
     * @param object
     * @param objectToTest
     * @param conflictingObjects
     * @return true if there is a conflict between object and object to test
     */
    private boolean conflict(TimelineEntity objectToTest, TimelineEntity object, List<TimelineEntity> conflictingObjects) {
        if (objectToTest.getTitle().contains("Schlacht bei Stalin") && object.getTitle().contains("Charkow (1943)")) {
            System.out.println("stop !");
        }
        // This keeps an object from blocking itself, so its own row can count as free when it is
        // tested again.
        if (objectToTest.equals(object))  //should mean we are testing against ourself
            return false;

        TimelineLayout toTestLayout = objectToTest.getTimelineLayout();
        TimelineLayout layout = object.getTimelineLayout();

        // Phases need a special handling: two splitted phases conflict if their MaxDateRanges overlap
        if (areAllPhases(objectToTest, object)) {
            boolean bothSplits = false;
            if (toTestLayout.isSplitted() && layout.isSplitted()) {
                bothSplits = true;
            }
            if (bothSplits && toTestLayout.getMaxDateRange().overlaps(layout.getMaxDateRange())) {
                conflictingObjects.add(objectToTest);
                conflictingObjects.add(object);
                return true;
            }
        }
        //events have different possibles visual day ranges
        // first a check with a range where the event can overlap children in the same group and then next a test
        //against other groups where events are not allowed to overlap -> events may overlap then only head and not the body

        if (areAllEvents(objectToTest, object)) {
            if (objectToTest.getGroupName().equals(object.getGroupName())) {

                if (conflict(objectToTest, object, objectToTest.getTimelineLayout().get(VisualDateRangeType.EVENTSAMEGROUP), object.getTimelineLayout().get(VisualDateRangeType.EVENTSAMEGROUP), conflictingObjects)) {
                    return true;

                }
            } else {
                if (conflict(objectToTest, object, objectToTest.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL), object.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL), conflictingObjects)) {
                    return true;
                }
            }
            return false;
        }

        //go over all layout ranges (except the event ranges) of both objects and check those for overlap
        for (VisualDateRange layourRangeObject : toTestLayout.getVisualDateRangesAsList()) {
            if (layourRangeObject.getVisualDateRangeType() == VisualDateRangeType.EVENTNORMAL
                    || layourRangeObject.getVisualDateRangeType() == VisualDateRangeType.EVENTSAMEGROUP) {
                continue;
            }
            for (VisualDateRange layoutOfOtherObject : layout.getVisualDateRangesAsList()) {
                if (layoutOfOtherObject.getVisualDateRangeType() == VisualDateRangeType.EVENTNORMAL
                        || layoutOfOtherObject.getVisualDateRangeType() == VisualDateRangeType.EVENTSAMEGROUP) {
                    continue;
                }
                if (conflict(objectToTest, object, layourRangeObject, layoutOfOtherObject, conflictingObjects)) {
                    return true;
                }
            }

        }
        return false;
    }

    //checks if two daterangeobjects are conflicting, if at least a part overlaps we say, we have a conflict
    private boolean conflict(TimelineEntity toTest, TimelineEntity otherObject, VisualDateRange layoutRangeObject,
                             VisualDateRange layoutRangeOfOtherObject, List<TimelineEntity> conflictObjects) {
        // The list is cleared on every test, so after a conflict here it holds exactly the pair
        // [toTest, otherObject], and after no conflict it is empty. getOtherTimelineObject,
        // isDifferentVisualGroup and isOtherVisualGroupOrderLower read index 0 and 1.
        conflictObjects.clear();

        if (areAllPhases(toTest, otherObject)) {
            return conflict((Phase) toTest, (Phase) otherObject, layoutRangeObject, layoutRangeOfOtherObject, conflictObjects);
        }

        if (layoutRangeObject.getText().overlaps(layoutRangeOfOtherObject.getText()) ||
                layoutRangeObject.getBody().overlaps(layoutRangeOfOtherObject.getBody())) {
            conflictObjects.add(toTest);
            conflictObjects.add(otherObject);
            return true;
        }
        return false;
    }


    /**
     * Checks if body or text of the two phase ranges overlap
     *
     * @param objectToTest
     * @param object
     * @param vDateRangeToTest
     * @param vDateRangeOfOtherObject
     * @param list
     * @return true if there is a conflict
     */
    private boolean conflict(Phase objectToTest, Phase object, VisualDateRange vDateRangeToTest, VisualDateRange vDateRangeOfOtherObject, List<TimelineEntity> list) {
        HistoryDateRange bodyToTest = vDateRangeToTest.getBody();
        HistoryDateRange bodyObject = vDateRangeOfOtherObject.getBody();
        HistoryDateRange textToTest = vDateRangeToTest.getText();
        HistoryDateRange textObject = vDateRangeOfOtherObject.getText();

        if (bodyToTest.overlaps(bodyObject) || textToTest.overlaps(textObject)) {

            list.add(objectToTest);
            list.add(object);
            return true;
        }

        list.clear();
        return false;
    }

    /**
     * @param timelineRow row on the timeline to check
     * @param object      object to check if it conflict with the others in the timelineRow
     * @return if there is a conflict  (range overlap) between the list of timeline objects of the row and the given object to check
     */
    private boolean conflict(TimelineRow timelineRow, TimelineEntity object) {
        return conflict(timelineRow, object, new ArrayList<>());
    }


    /**
     * @param timelineRow         row on the timeline to check
     * @param object              object to check if it conflict with the others in the timelineRow
     * @param conflictingObjects  empty list which will be filled by conflicting objects
     * @return if there is a conflict  (range overlap) between the list of timeline objects of the row and the given object to check
     */
    private boolean conflict(TimelineRow timelineRow, TimelineEntity object, List<TimelineEntity> conflictingObjects) {
        boolean conflict = false;
        boolean searching = true;
        for (int i = 0; i < timelineRow.size() && searching; i++) {
            TimelineEntity objectToCheck = timelineRow.get(i);
            if (conflict(objectToCheck, object, conflictingObjects)) {
                conflict = true;
                searching = false;
            }
        }
        return conflict;
    }


    private boolean conflict(TimelineRow timelineRow, TimelineRowIndex timelineRoxIndex, List<TimelineEntity> conflictingObjects) {
        boolean conflict = false;
        boolean searching = true;
        for (int i = 0; i < timelineRow.size() && searching; i++) {
            TimelineEntity objectToTest = timelineRow.get(i);

            List<TimelineEntity> objects = timelineRoxIndex.getTimelineObjectsInDaterange(objectToTest);

            for (int j = 0; j < objects.size() && searching; j++) {
                if (conflict(objectToTest, objects.get(j), conflictingObjects)) {
                    conflict = true;
                    searching = false;
                }
            }
        }
        return conflict;
    }

    private boolean conflict(TimelineRowIndex timelineRoxIndex, TimelineEntity objectToTest, List<TimelineEntity> conflictingObjects) {

        List<TimelineEntity> objects = timelineRoxIndex.getTimelineObjectsInDaterange(objectToTest);
        boolean conflict = false;
        boolean searching = true;
        for (int i = 0; i < objects.size() && searching; i++) {
            if (conflict(objects.get(i), objectToTest, conflictingObjects)) {
                searching = false;
                conflict = true;
            }
        }
        return conflict;

    }

    //We always have tested objects as paris (normaly something is moved and tested against others)
    //so we can return the other object with (if the param is contains only this)
    private TimelineEntity getOtherTimelineObject(TimelineEntity timelineObject, List<TimelineEntity> conflictingObjects) {
        // Returns whichever entry of the pair is not timelineObject. If the first entry is
        // timelineObject and there is no second, get(1) throws.
        TimelineEntity objectOtherFound = conflictingObjects.get(0);
        if (timelineObject.equals(objectOtherFound)) {
            objectOtherFound = conflictingObjects.get(1);
        }

        return objectOtherFound;
    }


    /**
     * @param objectToMove
     * @return the max daterange of the object which is displayed on the timeline
     */
    private HistoryDateRange getVisibleMaxDateRange(TimelineEntity objectToMove) {

        return objectToMove.getTimelineLayout().getMaxDateRange();
    }

    /***
     * Returns amount of event already on possible row plus row above + row below
     *
     * @param indexPossible the row which we want to check for place new images
     * @param date          the date which we want to check for exactly this + near by dates
     * @return the amount of images which are found  - more than 2 images also indicates no free space to place event there
     */
    private int imagesNear(int indexPossible, HistoryDate date) {
        // Example: a default event size of 100 gives a 120 px window on the candidate row and 80
        // px on the rows directly above and below.
        float defaultEventSize = Layouts.getDefaultEventSize();
        final float eventSize = defaultEventSize * 1.2f;

        float eventSizeSmall = defaultEventSize * 0.8f;  //to find neighbers
        int timelipos = timelinePositionHelper.getX(date);
        int nfoundImages = 0;
        nfoundImages += checkImagesNear(eventSize, holeTimeline.getTimelineRow(indexPossible), timelipos);
        if (indexPossible > 0)
            nfoundImages += checkImagesNear(eventSizeSmall, holeTimeline.getTimelineRow(indexPossible - 1), timelipos);
        if (indexPossible + 1 < holeTimeline.getAllRows().size())
            nfoundImages += checkImagesNear(eventSizeSmall, holeTimeline.getTimelineRow(indexPossible + 1), timelipos);


        return nfoundImages;
    }

    /***
     * Merges the rows of the group into the rows of the timeline starting at startRowDest,
     * rows which exceed the timeline are added as new rows.
     *
     * @param group        the rows of the group to merge
     * @param timeline     the main timeline
     * @param startRowDest the row at which we want to insert the group
     */
    private void insertGroupintoAll(List<TimelineRow> group, Timeline timeline, int startRowDest) {
        // The first loop merges the group rows into existing rows. The second appends the rest as
        // new rows, keeping the order of the group.
        List<TimelineRow> destRows = timeline.getAllRows();
        int rowSizeDest = destRows.size();
        int rowSizeSrc = group.size();

        int rowDestIndex = startRowDest;
        int rowSrcIndex = 0;

        while (rowDestIndex < rowSizeDest && rowSrcIndex < rowSizeSrc) {
            TimelineRow srcRow = group.get(rowSrcIndex);

            for (int j = 0; j < srcRow.size(); j++) {
                timeline.addTimelineObject(srcRow.get(j), rowDestIndex);
            }
            setDisplayRowForRow(srcRow, rowDestIndex);
            rowDestIndex++;
            rowSrcIndex++;
        }


        while (rowSrcIndex < rowSizeSrc) {
            TimelineRow srcRow = group.get(rowSrcIndex);
            List<TimelineEntity> list = new ArrayList<>();
            for (int i = 0; i < srcRow.size(); i++) {
                list.add(srcRow.get(i));
            }
            timeline.addTimelineObjectNewRow(list);
            // Read after the append, so the objects get the index of the last row.
            setDisplayRowForRow(srcRow, destRows.size() - 1);

            rowSrcIndex++;
        }
    }


    /**
     * @param testObjects
     * @return true if the historygroups of the two objects are different
     */
    private boolean isDifferentHistoryGroup(List<TimelineEntity> testObjects) {

        String historyGroup = testObjects.get(0).getGroupName();
        String historyGroup2 = testObjects.get(1).getGroupName();
        return !historyGroup.equals(historyGroup2);
    }

    /**
     * @param testObjects
     * @return true if the visualgroups of the two objects are different
     */
    private boolean isDifferentVisualGroup(List<TimelineEntity> testObjects) {

        if (testObjects.size() == 0) {
            System.out.println("stop !");
        }
        //first check historygroup
        String historyGroup = testObjects.get(0).getGroupName();
        String historyGroup2 = testObjects.get(1).getGroupName();
        HistoryGroup hgObj1 = HistoryData.getHistoryGroupByName(historyGroup);
        HistoryGroup hgObj2 = HistoryData.getHistoryGroupByName(historyGroup2);
        if (hgObj1 == null && hgObj2 == null) {

            return false;
        }
        if (hgObj1 == null || hgObj2 == null) {

            return true;
        }


        return !hgObj1.getVisualGroupName().equals(hgObj2.getVisualGroupName());
    }

    private boolean isEventPlacedOnPhase(TimelineEntity event, TimelineEntity phase) {

        boolean result;

        // Placed on means the event date lies in the phase date range, not that both share a row.
        if (!(phase instanceof Phase && event instanceof Event)) {
            result = false;
        } else {
            Phase p = (Phase) phase;
            Event e = (Event) event;
            result = p.getDateRange().isDateInRange(e.getEventDate());
        }
        return result;
    }

    /**
     * @param event
     * @return true if no phasename has been assigned to that event
     */
    private boolean isEventWithoutPhase(Event event) {
        // Either of the two listed phase values means no phase; a null phase throws.
        return event.getPhase().equals("") || event.getPhase().equals("anzeigen");
    }

    //check if we found another HistoryGroup in the tolerance and that is in a GroupName which is different to current mainGroup e.g. Baktria
    //the tolerance is in Groups
    //less than tolerance is allowed
    private boolean isOtherTimelineObjectInOtherMainGroup(TimelineEntity currentEntity, List<TimelineEntity> otherObjects, int tolerance) {
        // Only true when the other object's visualgroup order is lower. A different main
        // visualgroup then stops, and so does an order difference above tolerance within the same
        // main visualgroup. With tolerance 1, orders 4 and 3 pass, while 5 and 3 stop. hg1 and hg2
        // are non-null here, because isOtherVisualGroupOrderLower returns false when either is
        // missing.
        boolean possibleFound = false;
        if (isOtherVisualGroupOrderLower(currentEntity, otherObjects)) {
            TimelineEntity otherTimelineObject = getOtherTimelineObject(currentEntity, otherObjects);
            HistoryGroup hg1 = HistoryData.getHistoryGroupByName(currentEntity.getGroupName());
            HistoryGroup hg2 = HistoryData.getHistoryGroupByName(otherTimelineObject.getGroupName());
            if (!hg1.getMainVisualGroupName().equals(hg2.getMainVisualGroupName())) {
                possibleFound = true;
            } else {
                //check if the tolerance is near enough to get into our group
                int groupValueDiff = Math.abs(hg1.getVisualGroupOrder() - hg2.getVisualGroupOrder());
                if (groupValueDiff > tolerance)
                    possibleFound = true;
            }
        }
        return possibleFound;
    }

    /**
     * @param objectToTest
     * @param objectsConflicting
     * @return true - if the other visualgroup is upper than the visualgorup ov objectToTest
     */
    private boolean isOtherVisualGroupOrderLower(TimelineEntity objectToTest, List<TimelineEntity> objectsConflicting) {
        // A missing history group on either side gives false, so callers treat the object as no
        // barrier.
        TimelineEntity otherTimelineObject = getOtherTimelineObject(objectToTest, objectsConflicting);
        HistoryGroup hg1 = HistoryData.getHistoryGroupByName(objectToTest.getGroupName());
        HistoryGroup hg2 = HistoryData.getHistoryGroupByName(otherTimelineObject.getGroupName());
        if (hg1 == null || hg2 == null)
            return false;
        return hg2.getVisualGroupOrder() < hg1.getVisualGroupOrder();
    }

    /**
     * Moves and sets the displayrow for the timeline
     *
     * @param timelineObject the object to move
     * @param indexPossible the displayrow to which we want to move
     */
    private void moveTimelineObject(TimelineEntity timelineObject, int indexPossible) {

        // Removing before adding keeps the object out of two rows at once. displayRow follows its
        // row, which checkEventsConsistency expects.
        holeTimeline.remove(timelineObject);
        holeTimeline.addTimelineObject(timelineObject, indexPossible);
        timelineObject.setDisplayRow(indexPossible);
    }

    /**
     * The same as moveTimelineObject but on a list of Object -> moves more Objects in the timeline:
     *
     * @param timelineObject the phase which we want to move
     * @param indexPossible the row id, where we want to move it
     * @param objectsToMove the list of other objects to move together with the phase
     */
    private void moveTimelineObjects(TimelineEntity timelineObject, int indexPossible, Map<TimelineEntity, Integer> objectsToMove) {

        // The events go first, then the phase. Their rows were found against temporary copies
        // while the phase still sat at its old row.
        for (Map.Entry<TimelineEntity, Integer> entry : objectsToMove.entrySet()) {
            TimelineEntity timelineEntity = entry.getKey();
            int rowIndex = entry.getValue();
            moveTimelineObject(timelineEntity, rowIndex);
        }
        moveTimelineObject(timelineObject, indexPossible);
    }

    /**
     * place the event where there is space in the timeline, starting the search at the last row
     *
     * @param event    the event to place
     * @param timeline the timeline
     */
    private void placeEventImageVisualGroup(Event event, Timeline timeline) {
        // Starting at the last row means only rows above it are searched, and an event that finds
        // none gets a new row.
        placeEventImageVisualGroup(event, timeline, timeline.getAllRows().size() - 1);
    }

    //searches upwards from startRow until an object of another visualgroup is hit, if nothing is found
    //searches downwards, otherwise the event gets a new row
    private void placeEventImageVisualGroup(TimelineEntity event, Timeline timeline, int startRow) {

        // The search above covers rows startRow-1 down to 1; row 0 and startRow are never tested.
        // Each free row overwrites toplace, so the topmost one before the first conflict with
        // another visualgroup wins. The search goes below, taking the first free row, only when
        // nothing is found above; otherwise the event gets a new row.
        List<TimelineRowIndex> timelineRoxIndices = timeline.getTimelineRoxIndices();
        List<TimelineRow> timelineRows = timeline.getAllRows();
        int size = timelineRows.size();
        boolean searchingAbove = true;
        boolean searchingBelow = true;
        int toplace = -1;
        List<TimelineEntity> conflictingObjects = new ArrayList<>();

        for (int j = startRow - 1; j > 0; j--) {//first check above from startRow, if searching is not finished

            if (!searchingAbove)
                break;

            int rowPosition = j;
            if (!conflict(timelineRoxIndices.get(rowPosition), event, conflictingObjects)) {

                toplace = rowPosition;

            } else {

                if (isDifferentVisualGroup(conflictingObjects)) {
                    searchingAbove = false;
                }
            }
        }

        if (toplace == -1 && size > startRow) {

            for (int k = startRow + 1; k < size; k++) {

                if (!searchingBelow)
                    break;


                TimelineRowIndex row = timelineRoxIndices.get(k);
                if (!conflict(row, event, conflictingObjects)) {
                    toplace = k;
                    searchingBelow = false;


                }
            }
        }

        if (toplace == -1) {
            int newRow = timeline.addTimelineObjectNewRow(event);
            event.setDisplayRow(newRow);

        } else {
            event.setDisplayRow(toplace);
            timeline.addTimelineObject(event, toplace);
        }
    }


    /**
     * Place the event in the row of the phase if possible (not in the first row), otherwise alternately
     * in the rows below and above with increasing distance. Reaching the end of the timeline below
     * places the event in a new row, the search above stops before row 2.
     *
     * @param event
     * @param timeline
     * @param phaseRow - the row of the fixed Phase which is used to place Events above anf below
     */
    private void placeEventOnPhase(TimelineEntity event, Timeline timeline, int phaseRow) {
        List<TimelineRow> timelineRows = timeline.getAllRows();
        List<TimelineRowIndex> timelineRoxIndices = timeline.getTimelineRoxIndices();

        boolean notplaced = true;

        // The phase row itself is tried first, except row 0.
        boolean conflict = conflict(timelineRows.get(phaseRow), event, new ArrayList<>());
        if (!conflict && phaseRow != 0) {
            notplaced = false;
            event.setDisplayRow(phaseRow);
            timeline.addTimelineObject(event, phaseRow);
        }

        boolean aboveFinished = false;
        boolean belowFinished = false;
        boolean testBelow = true;   //alternates between the row below and the row above
        int distance = 1;

        // Order for phaseRow 5: 6, 4, 7, 3, 8, 2, 9, then rows below only, since rows 0 and 1 are
        // never used. Reaching the end below always adds a new row, so every event gets placed.
        while (notplaced && (!aboveFinished || !belowFinished)) {
            if (testBelow && !belowFinished) {
                int currentRow = phaseRow + distance;
                if (currentRow >= timelineRows.size()) {
                    event.setDisplayRow(timeline.addTimelineObjectNewRow(event));
                    notplaced = false;
                    belowFinished = true;
                } else {
                    conflict = conflict(timelineRoxIndices.get(currentRow), event, new ArrayList<>());
                    if (!conflict) {
                        timeline.addTimelineObject(event, currentRow);
                        event.setDisplayRow(currentRow);
                        notplaced = false;
                    }
                }
            } else if (!aboveFinished) {
                int currentRow = phaseRow - distance;
                if (currentRow < 2) {
                    aboveFinished = true;
                } else {
                    conflict = conflict(timelineRoxIndices.get(currentRow), event, new ArrayList<>());
                    if (!conflict) {
                        timeline.addTimelineObject(event, currentRow);
                        event.setDisplayRow(currentRow);
                        notplaced = false;
                    }
                }
            }
            if (testBelow) {
                testBelow = false;
            } else {
                distance++;
                testBelow = true;
            }
            if (belowFinished && aboveFinished && event.getDisplayRow() < 0)
            {
                timeline.addTimelineObjectNewRow(event);
                event.setDisplayRow(timelineRows.size() - 1);
                notplaced = false;
            }
        }

    }

    /**
     * Places the Events eventsWithPhase on the timeline
     * events on the phase are placed near the row of the phase, the others
     * by placeEventImageVisualGroup starting at the row of the phase
     *
     * @param timelinePhase   the Phase at which we fix the Events for placing them
     * @param eventsWithPhase all events which are connected to this Phase
     * @param timeline        the timeline object containing the all rows
     */
    private void placePhaseEvents(TimelineEntity timelinePhase, List<TimelineEntity> eventsWithPhase, Timeline timeline) {
        // Events dated inside the phase range go around the phase row; the others use the
        // visualgroup search starting at the phase row.
        int phaseRow = timelinePhase.getDisplayRow();
        for (TimelineEntity event : eventsWithPhase) {
            boolean isOnPhase = isEventPlacedOnPhase(event, timelinePhase);

            if (isOnPhase) {

                placeEventOnPhase(event, timeline, phaseRow);
            } else {

                placeEventImageVisualGroup(event, timeline, phaseRow);
            }
        }
    }

    /**
     * @param eventsWithPhases
     * @param phase
     * @return the Events which are connected to this phase and placed on it
     */
    private List<TimelineEntity> getAllEventsAttachedToPhase(List<EventPhaseRelation> eventsWithPhases, Phase phase) {
        List<TimelineEntity> adjustedEvents =
                new ArrayList<>();


        for (EventPhaseRelation eventPhaseRelation :
                eventsWithPhases) {

            Phase ep = eventPhaseRelation.getPhase();
            Event event = eventPhaseRelation.getEvent();
            //take only eventsWithPhases connected to the phase, we want to "pull" them with the phase
            //we check with isEventOnPhase because we want to use only eventsWithPhases which are placed on the phase itself
            if (ep.equals(phase)) {

                if (isEventPlacedOnPhase(event, ep)) {
                    adjustedEvents.add(event);
                }
            }

        }


        return adjustedEvents;
    }

    private List<Event> getEventsFromPhasesButNotAttached(List<EventPhaseRelation> eventsWithPhases) {

        // These events are dated outside their phase, and compactEventsWithoutPhases handles them
        // like events without a phase.
        List<Event> result = new ArrayList<>();

        for (EventPhaseRelation eventPhaseRelation : eventsWithPhases) {
            Phase ep = eventPhaseRelation.getPhase();
            Event event = eventPhaseRelation.getEvent();
            if (!isEventPlacedOnPhase(event, ep)) {
                result.add(event);
            }
        }
        return result;
    }

    private List<Event> getEventsWithoutPhases(List<Event> eventsIntimeline) {
        List<Event> eventsToCompact = new ArrayList<>();
        for (Event event : eventsIntimeline) {
            if (isEventWithoutPhase(event)) {
                eventsToCompact.add(event);
            }
        }
        return eventsToCompact;
    }


    /**
     * Look if a Group already exists, which overlaps the phase with more than the OVERLAPPING_FACTOR
     *
     * @param timelineGroups
     * @param phase
     * @return the matching group or null
     */
    private TimelineGroup getMatchingTimelineGroup(List<TimelineGroup> timelineGroups, Phase phase) {

        // The first match wins, so list order decides when several groups qualify. The factor must
        // be strictly above OVERLAPPING_FACTOR.
        for (int i = 0; i < timelineGroups.size(); i++) {
            TimelineGroup timelineGroup = timelineGroups.get(i);
            HistoryDateRange phaseDateRange = phase.getDateRange();
            HistoryDateRange timelineGroupDateRange = timelineGroup.getHistoryDateRange();
            if (phaseDateRange.overlaps(timelineGroupDateRange)) {
                double factor = timelineGroupDateRange.overlappingFactor(phaseDateRange);
                if (factor > OVERLAPPING_FACTOR) {
                    return timelineGroup;
                }
            }
        }
        return null;

    }

    private void placeEventsForPhasesInGroup(String groupToSearch, List<Phase> phases, List<Event> eventsintimeline, Timeline timeline) {

        for (Phase phase : phases) {

            String group = phase.getGroupName();
            if (group.equals(groupToSearch)) {

                //for every phase of the group the events will be calculated
                List<TimelineEntity> eventsFromPhase = HistoryDataService.getPhaseEvents(phase, phases, eventsintimeline);
                placePhaseEvents(phase, eventsFromPhase, timeline);
            }
        }
    }


    private void placeEventsNoPhaseVisualGroup(String visualGroupname, Timeline timeline, List<Event> eventsInTimeline) {

        List<Event> noPhaseEventsInTimeline = getEventsWithoutPhases(eventsInTimeline);
        for (Event event : noPhaseEventsInTimeline) {

            HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(event.getGroupName());

            String visualGroupObject = historyGroup == null ? NOT_DEFINED : historyGroup.getVisualGroupName();
            if (visualGroupObject.equals(visualGroupname)) {
                placeEventImageVisualGroup(event, timeline);
            }
        }
    }


    private void placeEventsNoPhaseVisualGroupOnce(String visualGroupname, List<String> placedVisualgroups, Timeline timeline, List<Event> eventsInTimeline) {
        if (!placedVisualgroups.contains(visualGroupname)) {
            placedVisualgroups.add(visualGroupname);
            placeEventsNoPhaseVisualGroup(visualGroupname, timeline, eventsInTimeline);
        }
    }

    private void resetEventsPhases(List<Event> eventsInTimeline, List<Phase> phases) {
        for (int i = 0; i < eventsInTimeline.size(); i++) {
            eventsInTimeline.get(i).setDisplayRow(-1);
        }
        for (int i = 0; i < phases.size(); i++) {
            phases.get(i).setDisplayRow(-1);
        }
    }

    /**
     * to send progress to the loadhandler
     *
     * @param loadhandler
     * @param procent
     */
    private void sendProgressMessage(Handler loadhandler, int procent) {
        // With a null handler no progress is sent. The text, such as "57 %", goes under the key
        // "status".
        if (loadhandler != null) {
            String textstatus = String.valueOf(procent + " %");
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("status", textstatus);
            msg.setData(b);
            loadhandler.sendMessage(msg);
        }
    }

    /**
     * set for all timelineobjects in this timelineRow the same display row
     *
     * @param timelineRow
     * @param row
     */
    private void setDisplayRowForRow(TimelineRow timelineRow, int row) {

        List<TimelineEntity> objects = timelineRow.getTimelineEntities();

        for (TimelineEntity historyEntity : objects) {
            historyEntity.setDisplayRow(row);
        }
    }

    /***
     * Extends the daterange of the timelinegroup by the max daterange of the object.
     *
     * @param object
     * @param timelineGroup
     */
    private void setTimelineGroupBounds(TimelineEntity object, TimelineGroup timelineGroup) {

        // The range only ever widens, never shrinks.
        HistoryDateRange tlr = getVisibleMaxDateRange(object);


        HistoryDate hDatefrom = timelineGroup.getHistoryDateRange().getDateFrom();
        HistoryDate hDateTo = timelineGroup.getHistoryDateRange().getDateTo();
        if (tlr.getDateFrom().isLessEqualThen(hDatefrom)) {

            timelineGroup.getHistoryDateRange().setDateFrom(tlr.getDateFrom());
        }

        if (tlr.getDateTo().isGreaterThen(hDateTo)) {

            timelineGroup.getHistoryDateRange().setDateTo(tlr.getDateTo());
        }
    }

    /**
     * flipping between the combine groups (goes from upper to lower)
     *
     * @param switchmode
     * @return the inverted mode
     */
    private boolean switchMode(boolean switchmode) {

        // Only the returned value counts, because Java passes the boolean by value.
        boolean newValue = !switchmode;
        switchmode = newValue;
        return switchmode;
    }

    /**
     * move the event upwards as far as possible, stops at an object of a lower visualgroup order
     *
     * @param timelineObject
     */
    private void tryMoveEvent(TimelineEntity timelineObject) {
        int aktRow = timelineObject.getDisplayRow();

        if (timelineObject.getTitle().startsWith("Agathokles (Baktrien)")) {
            System.out.println("stop !");
        }

        // The loop ends on a conflict with an object of lower visualgroup order; other conflicts
        // only skip the row. Each free row moves the object at once, so it ends in the topmost
        // free row reached.
        boolean searching = false;
        for (int i = aktRow - 1; i >= 0 && !searching; i--) {
            List<TimelineEntity> objectsConflicting = new ArrayList<>();
            boolean conflict = conflict(holeTimeline.getTimelineRow(i), timelineObject, objectsConflicting);
            if (conflict) {
                boolean possibleFound = isOtherVisualGroupOrderLower(timelineObject, objectsConflicting);
                searching = possibleFound;
            } else {
                moveTimelineObject(timelineObject, i);
            }
        }
    }

    /**
     * test if the events of the phase can be placed near the new row of the phase
     * movement is only possible, if each event of the phase finds a row. Temporary copies of the events
     * are placed while testing and removed afterwards.
     *
     * @param events
     * @return the new rows of the events, or null if one of the events can not be placed
     */
    private Map<TimelineEntity, Integer> tryMoveEventsWithNewRows(List<TimelineEntity> events, int phaseRowNumberNew) {

        // Each chosen row is held by a temporary copy of the event while the next events are
        // tested, so two events of the phase never get the same free slot. All copies are removed
        // on both return paths, and the result is all or nothing.
        Map<TimelineEntity, Integer> resultEvents = new HashMap<>();
        List<TimelineEntity> eventstemp = new ArrayList<>();
        for (TimelineEntity timelineEntity : events) {

            int r = checkSpaceForEventFromPhase(timelineEntity, events, phaseRowNumberNew);
            if (r == -1) {
                for (TimelineEntity entity : eventstemp) {
                    holeTimeline.remove(entity);
                }

                return null;
            }
            //create a temp Event -and move to that row
            Event eventTemp = new Event();
            eventTemp.copy((Event) timelineEntity);
            // The copy only marks the row; it is never returned and never stays in the timeline.
            eventTemp.setTitle("TEMP_" + eventTemp.getTitle());
            eventTemp.setDisplayRow(r);
            holeTimeline.addTimelineObject(eventTemp, r);


            resultEvents.put(timelineEntity, r);
            eventstemp.add(eventTemp);
        }
        //remove the temp Event again
        for (TimelineEntity entity : eventstemp) {
            holeTimeline.remove(entity);
        }
        return resultEvents;
    }

    /**
     * Compressing Phases is moving the phase as high as possible in the compiled timeline,
     * the search stops at an object of a lower visualgroup order.
     * If the phase can not be moved, its events are placed again near the phase.
     *
     * @param timelinePhase
     * @param eventsWithPhases
     */
    private void tryMovePhase(TimelineEntity timelinePhase, List<EventPhaseRelation> eventsWithPhases) {
        int timelineRow = timelinePhase.getDisplayRow();

        // The attached events are taken out first so they do not block their own phase during the
        // upward search. moveTimelineObjects or placePhaseEvents below put them back. If neither
        // does, compactEventsWithPhases does after the pass.
        List<TimelineEntity> eventsToMove =
                getAllEventsAttachedToPhase(eventsWithPhases, (Phase) timelinePhase);
/// remove the eventsWithPhases of the phases from the compiled Timeline
        holeTimeline.removeAll(eventsToMove);

//// now test upwards if the phase can be moved
        boolean finishSearching = false;
        int newRow = INDEX_NOT_MOVED;
        Map<TimelineEntity, Integer> movedEvents = null;
        // Walks upwards from the row above the phase. A conflict with an object of lower
        // visualgroup order ends the search. Any other conflict only skips that row, so the phase
        // can jump over objects of its own or a later visualgroup. newRow keeps the last free row
        // reached, which is the topmost one.
        for (int i = timelineRow - 1; i >= 0 && !finishSearching; i--) {

            List<TimelineEntity> objectsConflicting = new ArrayList<>();
            boolean phaseConflict = conflict(holeTimeline.getTimelineRow(i), timelinePhase, objectsConflicting);
            if (phaseConflict && isOtherVisualGroupOrderLower(timelinePhase, objectsConflicting)) {
                finishSearching = true;
            } else if (!phaseConflict) {    //the phase is allowed to be moved to this row
                if (!eventsToMove.isEmpty()) {
                    movedEvents = tryMoveEventsWithNewRows(eventsToMove, i);
                    if (movedEvents == null) {
                        continue;
                    }
                }
                newRow = i;
            }
        }
        if (newRow != INDEX_NOT_MOVED) {
            if (movedEvents != null) {
                moveTimelineObjects(timelinePhase, newRow, movedEvents);
            } else {
                moveTimelineObject(timelinePhase, newRow);
            }

        } else {
            //place the events again near the phase
            placePhaseEvents(timelinePhase, eventsToMove, holeTimeline);
        }
    }

    /**
     * Arranges the phases group by group into the timeline, places the events of the phases and the events
     * without phases of each visualgroup, and compacts the timeline afterwards.
     *
     * @return the number of rows of the timeline
     */
    public int arrangeObjectsVisualgrouping(List<Phase> phases, List<Event> eventsInTimeline, List<EventPhaseRelation> eventsWithPhases, Handler loadhandler) {

        phaseSpaceCalculator.setUsedSpace(phases);
        eventSpaceCalculator.setUsedSpace(eventsInTimeline);

        // Every row is reset to -1, so a phase that never gets placed shows up in
        // validateTimelineArrangement.
        resetEventsPhases(eventsInTimeline, phases);
        // From here on, all private steps work on this timeline.
        holeTimeline = new Timeline();

        List<TimelineGroup> spezialgroups = new ArrayList<>();
        List<String> placedVisualgroups = new ArrayList<>();

        String lastVisualgroup = "";
        String lastGroup = "";

        boolean alternating = true;
        int phase_i = -1;
        int phases_size = phases.size();
        // Phases must arrive sorted by group, as arrangeTimeLine passes them. Consecutive phases
        // of one group are collected in spezialgroups, and a change of group name flushes them
        // into the timeline before the new group starts.
        for (Phase phase : phases) {
            String groupname = phase.getGroupName();
            HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(groupname);

            String visualGroup1 = historyGroup == null ? NOT_DEFINED : historyGroup.getVisualGroupName();
            String visualGroup = visualGroup1 == null || visualGroup1.equals("") ? NOT_DEFINED : visualGroup1;

            //progress
            int progress = (int) (((float) phase_i / (float) phases_size) * (50));
            sendProgressMessage(loadhandler, progress);
            phase_i++;
            if (lastGroup.equals(groupname)) {
                // A phase joins an existing special group only when their ranges overlap by more
                // than OVERLAPPING_FACTOR; otherwise it opens a new one named groupname_n.
                TimelineGroup availableGroup = getMatchingTimelineGroup(spezialgroups, phase);
                if (availableGroup != null) {
                    addObjecttoGroup(availableGroup, phase, alternating);
                } else {
                    TimelineGroup group = new TimelineGroup();
                    group.setGroupname(groupname + "_" + spezialgroups.size());
                    group.setVisualGroupname(visualGroup);
                    addObjecttoGroup(group, phase, alternating);

                    spezialgroups.add(group);
                }
                // Flipped after each phase of the same group, so the next phase fills the rows
                // from the other side.
                alternating = switchMode(alternating);

            } else {

                // The flush must come before addNewGroup, which clears spezialgroups. The events
                // of the flushed group are placed right after its phases, so they only compete
                // with objects already in the timeline.
                for (TimelineGroup spezialGroup : spezialgroups) {
                    addGrouptoAllPerformance(spezialGroup, holeTimeline);
                    holeTimeline.addGroup(spezialGroup);
                }
                //put the images from the groups to the timeline
                placeEventsForPhasesInGroup(lastGroup, phases, eventsInTimeline, holeTimeline);

                lastGroup = addNewGroup(spezialgroups, alternating, phase);
            }
            // When the visualgroup changes, the events without a phase of the previous visualgroup
            // are placed after all its phases.
            if (!visualGroup.equals(lastVisualgroup) && !visualGroup.equals("")) {
                if (!lastVisualgroup.equals(""))
                    placeEventsNoPhaseVisualGroupOnce(lastVisualgroup, placedVisualgroups, holeTimeline, eventsInTimeline);

            }
            lastVisualgroup = visualGroup;
        }
        // The last group is merged with addTimelineGroupIntoTimeline, which tests every start row
        // instead of stopping after MIX_VISUALGROUPS_TOLERANCE.
        if (spezialgroups.size() > 0) {

            for (TimelineGroup spezialGroup : spezialgroups) {
                addTimelineGroupIntoTimeline(spezialGroup, holeTimeline);
                holeTimeline.addGroup(spezialGroup);
            }

            placeEventsForPhasesInGroup(lastGroup, phases, eventsInTimeline, holeTimeline);

        }

        // placeEventsNoPhaseVisualGroup compares the raw visualgroup name of the history group.
        // The three calls cover the last visualgroup, events without a history group, and names
        // the phase loop mapped to NOT_DEFINED.
        placeEventsNoPhaseVisualGroupOnce(lastVisualgroup, placedVisualgroups, holeTimeline, eventsInTimeline);
        placeEventsNoPhaseVisualGroupOnce(NOT_DEFINED, placedVisualgroups, holeTimeline, eventsInTimeline);
        placeEventsNoPhaseVisualGroupOnce("", placedVisualgroups, holeTimeline, eventsInTimeline);

        // Compaction runs last because it moves objects that are already placed.
        compactTimeline(eventsInTimeline, eventsWithPhases, loadhandler);
        HistoryData.sortEventsInTimelineToDisplayRow();

        return (holeTimeline.getAllRows().size());
    }

    public void arrangeTimeLine(Handler loadhandler) {
        // Events are sorted by history group before the arrangement runs.
        HistoryData.sortEventsInTimelineToHistoryGroups();

        arrangeObjectsVisualgrouping(HistoryData.getPhasesSortedByGroups(), HistoryData.getEventsIntimeline(), HistoryData.getTimelineEventsWithPhases(), loadhandler);

        validateTimelineArrangement(HistoryData.getPhases());

    }


    public boolean checkEventsConsistency() {

        // r follows the row index. Every event's display row must equal the index of the row that
        // holds it.
        int r = 0;
        for (int i = 0; i < holeTimeline.getAllRows().size(); i++) {
            List<TimelineEntity> entities = holeTimeline.getTimelineRow(i).getTimelineEntities();
            for (TimelineEntity entity : entities) {
                if (entity instanceof Event) {
                    Event ev = (Event) entity;
                    if (ev.getDisplayRow() != r) {
                        Log.v("ConsistencyFehler", "Fehler !");
                        return false;
                    }
                }
            }
            r++;
        }
        return true;
    }


    /**
     * All messages in this class use the short toast duration.
     */
    private static int displayTime = Toast.LENGTH_SHORT;

    public boolean validateTimelineArrangement(List<Phase> phases) {
        // A row below 0 means the phase was never placed. Only the first such phase is logged.
        boolean success = true;
        for (Phase phase : phases) {
            if (phase.getDisplayRow() < 0) {
                Log.e("Wrong rownumber for : ", phase.getTitle());
                success = false;
                break;
            }
        }


        return success;
    }


}
