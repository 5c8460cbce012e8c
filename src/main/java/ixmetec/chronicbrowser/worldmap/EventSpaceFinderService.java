/*
 * Arranges map event labels so they overlap as little as possible. positionLabels walks the events
 * and keeps a label where it is when it is visible and clear of labels already reserved. Otherwise
 * it calls placeAtFreeSpace, which tries label centres around the event in 36 directions. Each
 * candidate is scored by the overlap area that hasSpace sums against the reserved labels. Label
 * rectangles are computed from the current map position, view size and text size factor, and
 * placement works by setting the centre on the EventLabel itself, so labels change in place.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.worldmap.mapevents.EventLabel;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

public class EventSpaceFinderService {
    private MapPosition mapPosition;
    private ViewSize viewSize;
    /**
     * The 36 candidate offsets, one per 10 degrees, keyed by angle in degrees; the list is
     * shuffled in place on each placement call, so its order carries over from one call to the
     * next.
     */
    private List<Pair<Integer, FloatPoint>> pointsInCircle;
    public static final String SPACE_FINDER_TAG = "SpaceFinder";
    /**
     * The fixed seed 5 makes the sequence of shuffles, and so the chosen label positions, repeat
     * for the same sequence of calls.
     */
    private Random random;
    private float lastScale = -1;
    private MapOptions mapOptions;

    public EventSpaceFinderService(Resources resources, MapPosition mapPosition, ViewSize viewSize, MapOptions mapOptions) {
        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        this.mapOptions = mapOptions;
        // The circle radius is the label pointer length, so each candidate centre is the
        // label-edge offset plus one pointer length in that direction.
        this.pointsInCircle = calculatePointsinCircle(resources.getDimension(R.dimen.map_eventlabel_pointer_lenght));
        this.random = new Random(5);
    }

    /**
     * Projects the event's map position to screen coordinates, then lets the label compute its
     * rectangle around that point, scaled by the current text size factor.
     */
    private Rect calculateLabelRect(MapEvent mapEvent, MapPosition mapPosition, ViewSize viewSize) {

        FloatPoint screenPos = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        Rect rect = mapEvent.getEventLabel().calculateScreenLabelRect(screenPos, getSizeFactor());
        return rect;
    }

    // berechnet gleichmässige Punkte auf einen Kreis auf jedes 10 Grad
    private List<Pair<Integer, FloatPoint>> calculatePointsinCircle(float r) {

        List<Pair<Integer, FloatPoint>> mPointsInCircle = new ArrayList<Pair<Integer, FloatPoint>>();
        mPointsInCircle.clear();

        // jedes 10 Grad ausloten

        float winkel = 0.0f;

        for (; winkel < 360; winkel = winkel + (float) 10) {

            float innPlayer = winkel / 360;

            // Angle 0 points straight up (negative y on screen) and angles grow clockwise: 90
            // degrees gives sin 1 and -cos about 0, so the point is (r, 0).
            double x = Math.sin((double) innPlayer * 2 * Math.PI);
            double y = -Math.cos((double) innPlayer * 2 * Math.PI);

            // Rounding to three decimals before scaling snaps tiny values such as -cos(90°) ≈
            // -6e-17 to exactly 0, so axis directions get clean zero components.
            x = ((double) Math.round(1000 * x) / 1000) * (double) r;
            y = ((double) Math.round(1000 * y) / 1000) * (double) r;

            FloatPoint fPoint = new FloatPoint();
            fPoint.setX((float) x);
            fPoint.setY((float) y);
            mPointsInCircle.add(new Pair<Integer, FloatPoint>(new Integer((int) winkel), fPoint));
        }

        return mPointsInCircle;
    }

    /**
     * Returns the overlap area of two rectangles, or 0 when they do not overlap. x1/y1 are the
     * larger left/top and x2/y2 the smaller right/bottom, which form the intersection only when
     * intersects is true. For example, (0,0,10,10) and (5,5,20,20) pass (5,5,10,10) to getArea.
     */
    private float conflicts(Rect eventselectedLabelRect, Rect labelRect) {

        int x1 = (eventselectedLabelRect.left > labelRect.left) ? eventselectedLabelRect.left : labelRect.left;
        int y1 = (eventselectedLabelRect.top > labelRect.top) ? eventselectedLabelRect.top : labelRect.top;
        int x2 = (eventselectedLabelRect.right < labelRect.right) ? eventselectedLabelRect.right : labelRect.right;
        int y2 = (eventselectedLabelRect.bottom < labelRect.bottom) ? eventselectedLabelRect.bottom : labelRect.bottom;

        if (Rect.intersects(eventselectedLabelRect, labelRect)) {
            return GeometryFunctions.getArea(new Rect(x1, y1, x2, y2));

        } else {
            return 0;
        }
    }

    private float getSizeFactor() {
        return mapOptions.getEventLabelTextSize().getSizeFactor();
    }

    /**
     * Total overlap of the event's label at its current centre with every reserved label; 0 means
     * the label fits. An empty reserved list gives 0.
     */
    private float hasSpace(MapEvent eventselectedEvent,
                           List<MapEvent> reservedSpace) {

        if (reservedSpace.isEmpty()) {
            Rect eventselectedLabelRect = calculateLabelRect(eventselectedEvent, mapPosition, viewSize);
            return 0;

        } else {
            float conflict_points = 0;

            for (MapEvent event : reservedSpace) {
                Rect eventselectedLabelRect = calculateLabelRect(eventselectedEvent, mapPosition, viewSize);
                Rect labelRect = calculateLabelRect(event, mapPosition, viewSize);
                conflict_points = conflict_points + conflicts(eventselectedLabelRect, labelRect);
            }
            return conflict_points;
        }
    }

    /**
     * Edges count as on screen; only coordinates strictly outside 0..width or 0..height return
     * true.
     */
    private boolean isOutofScreen(MapEvent eventselectedEvent) {
        FloatPoint screenPos = WorldMapHelperNew.getScreenPos(eventselectedEvent.getEvent().getPosition(), mapPosition, viewSize);
        if (screenPos.getX() < 0 || screenPos.getX() > viewSize.getWidth()) return true;
        if (screenPos.getY() < 0 || screenPos.getY() > viewSize.getHeight()) return true;
        return false;
    }

    /**
     * Tries each direction in shuffled order and returns true at the first one with no overlap,
     * leaving the label centred there. If every direction overlaps, the label is moved to the
     * candidate with the smallest overlap sum and false is returned.
     */
    private boolean placeAtFreeSpace(MapEvent eventselectedEvent, List<MapEvent> reservedSpace) {

        Collections.shuffle(pointsInCircle, random);

        float best_conflict = -1;

        EventLabel eventLabel = eventselectedEvent.getEventLabel();

        FloatPoint eventPoint = null;
        FloatPoint eventLabelCenter = null;

        for (Pair<Integer, FloatPoint> point : pointsInCircle) {

            // Randpunkt bezogen anpassen
            FloatPoint origin = GeometryFunctions.getPointOnRect(eventLabel.getLabelSize(), point.first);

            //translate

            FloatPoint center = point.second.plus(origin);
            // temporaer einsetzen
            eventLabel.setLabelCenter(center);

            // test free space
            float conflict = hasSpace(eventselectedEvent, reservedSpace);
            if (conflict == 0) {
                return true;
            }
            // A best_conflict of -1 means no candidate has been seen yet. The strict greater-than
            // keeps the earliest of equally bad candidates in shuffled order. Reaching the end of
            // the loop means every conflict was positive, so the first iteration has set
            // eventPoint.
            if (best_conflict == -1 || best_conflict > conflict) {
                best_conflict = conflict;
                eventPoint = point.second;
                eventLabelCenter = origin;
            }
        }
        eventLabel.setLabelCenter(eventPoint.plus(eventLabelCenter));
        calculateLabelRect(eventselectedEvent, mapPosition, viewSize);
        return false;
    }

    /**
     * Reverses the caller's list in place, so the last events get first claim on space. Returns
     * the reserved events in the order they were placed; hidden events are not included.
     */
    public List<MapEvent> positionLabels(List<MapEvent> mapEventsToShow) {
        List<MapEvent> reservedSpace = new ArrayList<MapEvent>();
        Collections.reverse(mapEventsToShow);
        for (MapEvent event : mapEventsToShow) {
            // actual label visibility - needed for timed transitions on removed labels
            // and to prevent infinity looping if no free space is available for label
            boolean eventLabelVisible = event.getEventLabel().isVisible();
            // selected or current labels are always added to the reservedspace
            boolean markedLabel = MapEventManager.isSelected(event) || MapEventManager.isCurrent(event);
            // A visible label that still fits, or any visible selected or current label, keeps its
            // centre from the previous layout instead of being moved.
            if (eventLabelVisible && (hasSpace(event, reservedSpace) == 0 || markedLabel)) {
                reservedSpace.add(event);
                continue;
            }
            // Selected or current labels stay visible and reserved even when the best position
            // still overlaps; other labels with no free spot are hidden.
            if (!placeAtFreeSpace(event, reservedSpace) && !markedLabel) {
                event.getEventLabel().setVisible(false);
                continue;
            }
            reservedSpace.add(event);
            event.getEventLabel().setVisible(true);
        }
        return reservedSpace;
    }

}
