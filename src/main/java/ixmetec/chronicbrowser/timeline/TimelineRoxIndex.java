/*
 * Sorts timeline objects into 120-year buckets covering about years -13000 to 2200, so objects
 * whose spans overlap a given object's span come from a few buckets rather than a full scan.
 * Adding and querying turn the year span from SpaceCalculator.getMaxRange into a bucket range by
 * the same formula.
 */
package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.TimeLineObject;
import ixmetec.chronicbrowser.helpers.SpaceCalculator;

public class TimelineRoxIndex {
    private int yearRaster;
    private int minYear;
    private int iYearTo;
    List<TimeLineObject>[] indexes;

    public TimelineRoxIndex()
    {
        yearRaster = 120;
        minYear = -13000;
        iYearTo = 2200;

        // 15200 / 120 truncates to 126; ten spare buckets make 136, indexes 0 to 135.
        indexes = new ArrayList[(iYearTo-minYear)/yearRaster +10];

        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = new ArrayList<>();
        }
    }

    public void addtoIndex(List<TimeLineObject> iListRows) {
        for(TimeLineObject tlo:iListRows)
            addtoIndex(tlo);
    }

    public void addtoIndex(TimeLineObject object) {

        // Bucket = year / 120 + 108 (13000 / 120 truncated): year 1500 gives 120 and year -500
        // gives 104; division truncates toward zero, so years -119 to 119 all land in bucket 108.
        int indexMin = Math.max(0, getVisualDateMin(object)/yearRaster +minYear*-1/yearRaster);
        int indexMax = getVisualDateMax(object)/yearRaster+minYear*-1/yearRaster;

        // A start index below 0 is raised to 0; end indexes above 135 exceed the array.
        while(indexMin>=0&&indexMin<=indexMax) {
            indexes[indexMin++].add(object);
        }
    }

    public List<TimeLineObject> getTimelineObjectsInDaterange(TimeLineObject iTimelineObject) {
        List<TimeLineObject> result = new ArrayList();

        int indexMin = Math.max(0, getVisualDateMin(iTimelineObject)/yearRaster +minYear*-1/yearRaster);       //-13000 => 0 nur mit Min Jahr Umrechnen , damit nicht auf negativer Array Index entsteht
        int indexMax = getVisualDateMax(iTimelineObject) /yearRaster+minYear*-1/yearRaster;

        // An object stored in several of the read buckets is added once per bucket, so it can
        // repeat in the result.
        while(indexMin>=0&&indexMin<=indexMax){
            List<TimeLineObject> currentIndex = indexes[indexMin++];
            for(int i=0;i<currentIndex.size();i++)
                result.add(currentIndex.get(i));
        }
        return result;
    }

    private int getVisualDateMin(TimeLineObject iTimelineObject) {
        return SpaceCalculator.getMaxRange(iTimelineObject).getDateFrom().getYear();
    }

    private int getVisualDateMax(TimeLineObject iTimelineObject) {
        return SpaceCalculator.getMaxRange(iTimelineObject).getDateTo().getYear();
    }
}
