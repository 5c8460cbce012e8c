package ixmetec.chronicbrowser.worldmap.mapevents;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.ScreenCoords;

/*
 * This class is responsible for reading and calcuation of map elements.
 */
public class MapEventManager {

    //Margin der Eventsbox im Verhältnis zum Text der Box. (0.3 = 30% von der Textsize ist der Margin-Wert)
    public static final float TEXTMARGIN_FACTOR = 0.3F;

    //MapOptions
    private MapOptions mapOptions;

    //MapEventdata.
    private float eventsDefaultTextSize;
    private float eventsTextMargin;
    private float eventsBoxMaxWidth;
    private float eventsImageSize;

    //Resources der Activity. Wird zur Bestimmung der Dimension Values benötigt.
    private Resources resources;

    /**
     * default ctor
     * @param resources resources-class for picking dimensions.
     * @param mapOptions mapOptions.
     */
    public MapEventManager(Resources resources, MapOptions mapOptions) {
        this.resources = resources;
        this.mapOptions = mapOptions;
    }

    /**
     * Create a map-event distinct the styles and computes the event label text size and x/y
     * values as well.
     *
     * @param event event
     * @param textPaint textPaint object.
     *
     * @return the map event object
     */
    private MapEvent createMapEvent(Event event, Paint textPaint) {
        // get text wrapped in list of lines with the size of the block.
        Pair<Size, List<String>> wrappedText = getWrappedText(event.getTitle(),
                                                              textPaint);

        //Size of the wrappedText Block.
        Size textSize = wrappedText.first;

        //The wrappedText lines
        List<String> lines = wrappedText.second;

        //local picture size. We take at least as this will be at last the map-marker image-xy size
        float sizeY = eventsImageSize + 2 * eventsTextMargin;

        //Check if with 1 line, one of both sizes of (image or text) is smaller than other.
        //If so, we take majeur for background
        if (textSize.getHeight() > sizeY)
            sizeY = textSize.getHeight();

        //Calculate the size of the whole label (text and image).
        Size labelSize = new Size(textSize.getWidth() + eventsTextMargin +
                                  eventsImageSize, sizeY);

        //return create a map template of it.
        return new MapEvent(event, lines, textSize, labelSize);
    }

    /**
     * gets the countdown
     * @param mapEvents map-events ordered by date
     * @param countdown startevent specific back counter
     * @return countdown clamped to a valid index in mapEvents (at least 0)
     */
    private int getBackCounter(List<MapEvent> mapEvents, int countdown) {
        //If the next position is greater then the list. Just take the last event of the list.
        if (countdown >= mapEvents.size()) {
            // For an empty list this yields -1, which the next check raises to 0.
            countdown = mapEvents.size() - 1;
        }

        // if from the next point already the cound down is smaller than
        // the idx position, just continue at the postition 0 (that will
        // be the first entry.)
        if (countdown < 0)
            countdown = 0;

        return countdown;
    }

    /**
     * Days how long to show exactly.
     * @return days in days to show.
     */
    private int getDayRangeEvents(int year) {
        // The WWII version uses year-based windows around 1939 to 1946 instead of the long-range
        // steps below.
        if (VersionService.isWWII()) {
            if (year < 1939) {
                return getDays(1.00f); //Years
            } else if (year < 1946) {
                return getDays(0.15f); //Years
            } else {
                return getDays(1.0f); // Years
            }
        } else {
            // less then -5000 3400years*...
            if (year < -5000) {
                return getDays(175); //per 175 years
            } else if (year < -3000) { //3000-year
                return getDays(100); //per 100 years
            } else if (year < -1000) { // 2000years
                return getDays(50); //per 50years
            } else if (year < -500) { //500years
                return getDays(30); //per 30years
            } else if (year < 0) { //500years
                return getDays(20); //per 20years
            } else if (year < 1000) { //1000years
                return getDays(10); //per 10 years
            } else if (year < 1500) { //500 years
                return getDays(8); //per 8 years
            } else if (year < 1800) { //300 years
                return getDays(6); //per 6 years
            } else if (year < 1900) { //100 years
                return getDays(4); // per 4 years
            } else if (year < 1939) { //38 years
                return getDays(3); // per 3 years
            } else {
                return getDays(1.5f); //1.5years
            }
        }
    }

    /**
     * Days how long to show exactly.
     * @return days in days to show.
     */
    private int getDayRangeMainPicture(int year) {
        if (VersionService.isWWII()) {
            if (year < 1939) {
                return getDays(1.00f); //Year
            } else if (year < 1946) {
                return getDays(.35f); //Year
            } else {
                return getDays(1.0f); // Year
            }
        } else {

            // less then -5000 3400years*...
            if (year < -5000) {
                return getDays(500); //per 500 years
            } else if (year < -3000) { //3000-year
                return getDays(300); //per 300 years
            } else if (year < -1000) { // 2000years
                return getDays(150); //per 150 years
            } else if (year < -500) { //500years
                return getDays(100); //per 100 years
            } else if (year < 0) { //500years
                return getDays(80); //per 80 years
            } else if (year < 1000) { //1000years
                return getDays(40); //per 40 years
            } else if (year < 1500) { //500 years
                return getDays(28); //per 28 years
            } else if (year < 1800) { //300 years
                return getDays(20); //per 20 years
            } else if (year < 1900) { //100 years
                return getDays(15); // per 15 years
            } else if (year < 1939) { //38 years
                return getDays(10); // per 10 years
            } else {
                return getDays(10); //10years
            }
        }
    }

    /**
     * Truncates toward zero, e.g. 1.5 years gives 547 days (547.5) and 0.35 years gives 127
     * (127.75).
     */
    private int getDays(float years) {
        //gives day value in days.
        return (int) (years * 365);
    }

    /**
     * Calculate the rectangle of label box.
     *
     * @param eventTextList the wrapped text.
     * @param textWidth longest line
     * @param textHeight single line height
     * @return Size of the label box
     */
    private Size getLabelSize(List<String> eventTextList, float textWidth,
                              float textHeight) {

        //Force Headertext
        int linesCount = eventTextList.size() + 1;


        // Width is the widest line plus a margin on each side. Height gives every line, plus the
        // header line, its height and a margin, then one closing margin; e.g. 2 lines of height 10
        // with margin 3 give 3 * 13 + 3 = 42.
        Size wordBox = new Size(textWidth + 2 * eventsTextMargin,
                               (textHeight + eventsTextMargin) * (float) linesCount + eventsTextMargin);
        return wordBox;
    }


    /**
     * get max events to show for reading
     * @param mapPosition mapPosition
     * @return maxamount
     */
    private int getMainCount(MapPosition mapPosition) {
        //Base AmountEvents**
        int amountEvents = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());

        double scale = mapPosition.getScale().floatValue();

        //If there are no any events defined, return 1
        if (amountEvents == 0)
            return 1;

        if (scale < 1.5)
            return amountEvents * 2;

        if (scale < 4.0)
            return amountEvents;

        if (scale < 8.0)
            return amountEvents;

        return amountEvents * 2;
    }

    /**
     * get max events to show for reading
     * @param mapPosition mapPosition
     * @return maxamount
     */
    private int getNormalCount(MapPosition mapPosition) {
        //Base AmountEvents**
        int amountEvents = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());

        double scale = mapPosition.getScale().floatValue();

        //If there are no any events defined, return 1
        if (amountEvents == 0)
            return 1;

        // Caps normal events by zoom: below 1.5 the cap is 24 times the base amount, below 4 it is
        // 14 times, below 8 it is 8 times, and otherwise 24 times again; e.g. base 5 at scale 3
        // gives 70.
        if (scale < 1.5)
            return amountEvents * 24;

        if (scale < 4.0)
            return amountEvents * 14;

        if (scale < 8.0)
            return amountEvents * 8;

        return amountEvents * 24;
    }

    /**
     * Generates a paint object using the configured text size.
     *
     * @param textSize textsize ctor
     */
    private Paint getPaintForMeasering(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Get the current word height.
     *
     * @param word current word.
     * @param textPaint textpaint object with text data.
     *
     * @return word height
     */
    private float getWordHeight(String word, Paint textPaint) {
        //Measure text bounds
        Rect bounds = TextMeasureHelper.getTextBounds(word, textPaint);
        //Only return the height for calculation.
        return bounds.height();
    }

    /**
     * Get the current word width.
     *
     * @param word current word.
     * @param textPaint textpaint object with text data.
     *
     * @return word width
     */
    private float getWordWith(String word, Paint textPaint) {
        //Measure text bounds
        Rect bounds = TextMeasureHelper.getTextBounds(word, textPaint);

        //Only return the width for calculation.
        return bounds.width();
    }

    /**
     * Splits the long text in a list of lines. The lines were splitted at the blanks.
     *
     * @param text the header text from event label.
     * @param textPaint the textPaint object
     *
     * @return the list of lines.
     */
    private Pair<Size, List<String>> getWrappedText(String text, Paint textPaint) {
        //List of lines.
        List<String> eventTextList = new ArrayList<>();

        // Get the words to process.
        List<String> words = Arrays.asList(text.split(" "));

        //Get a stringbuilder
        StringBuilder currentString = new StringBuilder();

        float maxTextWidth = 0;
        float wordWith = 0.0f;
        // The height of "X" is used for every line, so descenders are not counted in the label
        // height.
        float wordHeight = getWordHeight("X", textPaint); //only get a wordheight for on line to multiplyy it with the LineCount.

        //Iterate over the words.
        for (String word : words) {

            //If we already over one word
            if (currentString.length() == 0) {
                currentString.append(word);
            } else {
                // A blank goes before every word except the first of a line.
                currentString.append(" ").append(word);
            }

            //Calculate the word width.
            wordWith = getWordWith(currentString.toString(), textPaint);

            //Maximum to maxTextWidth for the size calculation of the textbox. (this must be the existing the line with
            //the most characters!)
            if (wordWith > eventsBoxMaxWidth) {
                // Keep the widest line as calculation base.
                if (wordWith > maxTextWidth) {
                    // A line is cut only after it exceeds eventsBoxMaxWidth, so the stored line
                    // includes the overflowing word and can be wider than the box.
                    maxTextWidth = wordWith;
                }

                //Store single wording
                eventTextList.add(currentString.toString().trim());

                //Zurücksetzen des String Builders.
                currentString = new StringBuilder();
                // The reset keeps a stale width from reaching the remainder check below.
                wordWith = 0.0f;
            }
        }

        //If still there are 1 or lines left, add as well.
        if (currentString.length() != 0) {
            //Maximum to maxTextWidth.
            maxTextWidth = wordWith > maxTextWidth ? wordWith : maxTextWidth;
            // The remainder is stored untrimmed. An empty title leaves the builder empty, so no
            // line is added, but getLabelSize still reserves the header line.
            eventTextList.add(currentString.toString());
        }

        Size size = getLabelSize(eventTextList, maxTextWidth, wordHeight);
        return new Pair<>(size, eventTextList);
    }

    /**
     * gets if mapevent is current object (is history-date left or later than this)
     *
     * @param mapEvent current mapEvent to check
     *
     * @return true if current object
     */
    public static boolean isCurrent(MapEvent mapEvent) {
        // Compares against the current object, while isSelected compares against the selected
        // object.
        return isEqual(mapEvent, HistoryState.getCurrentObject());
    }

    /**
     * returns if passed mapevent is equal given historyEntity
     *
     * @param mapEvent     mapEvent to check
     * @param historyEntity historyentity to check
     *
     * @return true if equal, else false
     */
    public static boolean isEqual(MapEvent mapEvent, HistoryEntity
            historyEntity) {
        if (historyEntity == null)
            return false;
        // The && short-circuits, so the cast is reached only for entities of type EVENT.
        return historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT
                && mapEvent.getEvent()
                .equals((Event) historyEntity);
    }

    /**
     * gets if mapevent is closest left event object (is history-date equal given date)
     *
     * @param mapEvent current mapEvent to check
     *
     * @return true if current object
     */
    public static boolean isSelected(MapEvent mapEvent) {
        return isEqual(mapEvent, HistoryState.getSelectedObject());
    }

    /**
     * Calculates all map Events.
     *
     * @param events the events of the chronologie.
     *
     * @return return the events ordered by startdate.
     */
    public List<MapEvent> getMapEvents(List<Event> events) {

        // Dimensions are loaded here rather than in the constructor. createMapEvent and
        // getWrappedText read these fields, so they must be set before the loop.
        eventsDefaultTextSize = resources.getDimension(R.dimen.map_event_default_text_size);
        // For example, a text size of 20 px gives a margin of 6 px.
        eventsTextMargin = eventsDefaultTextSize * TEXTMARGIN_FACTOR;

        eventsBoxMaxWidth = resources.getDimension(R.dimen.map_event_max_box_width);
        eventsImageSize = resources.getDimension(R.dimen.map_event_default_image_size);

        Paint textpaint = getPaintForMeasering(eventsDefaultTextSize);

        List<MapEvent> mapEvents = new ArrayList<>();

        //Only real events are shown on the map.
        for (Event event : events) {
            // The result holds only REALEVENT entries, so its indices differ from those of events.
            if (event.getEventType() == EventType.REALEVENT) {
                mapEvents.add(createMapEvent(event, textpaint));
            }
        }

        return mapEvents;
    }

    /**
     * calculate all events to show depends on zoom scale and startDate.
     * @param mapEvents map-events to display
     * @param startElementIdx start index to look at
     * @param mapQuad mapQuad
     * @param mapPosition mapPosition
     * @return the events
     */
    public List<MapEvent> getMapEventsToShow(List<MapEvent> mapEvents,
                                             final int startElementIdx,
                                             ScreenCoords mapQuad,
                                             MapPosition mapPosition) {

        int indexaccumulator;
        boolean loop;
        boolean mapQuadCondition;

        List<MapEvent> mapevents_ret = new ArrayList<>();
        int backCounter = getBackCounter(mapEvents, startElementIdx);
        int normalCount = getNormalCount(mapPosition);

        //set starttime position
        HistoryDate historyDate = HistoryState.getDate();

        //Day ranges for the current year
        int todayYear = historyDate.getYear();
        // Normal events use the shorter window, picture events the longer one; for example, year
        // 1200 outside the WWII version gives 2920 and 10220 days.
        int daysToShowFuther = getDayRangeEvents(todayYear);
        int daysToShowPast = getDayRangeMainPicture(todayYear);

        //Special bring all events with same daysId to the screen.
        indexaccumulator = startElementIdx + 1;
        loop = true;
        while (loop) {
            if ((indexaccumulator < mapEvents.size()) && (mapEvents.get(
                    startElementIdx).getEvent()
                    .getDayId() == mapEvents.get(indexaccumulator).getEvent()
                    .getDayId())) {
                mapevents_ret.add(mapEvents.get(indexaccumulator));
                indexaccumulator = indexaccumulator + 1;
            } else {
                loop = false;
            }
        }

        //back to the years number backcount.
        indexaccumulator = 0;
        int normalEventCount = 0;
        loop = true;
        while (loop) {
            // Walks backward from backCounter down to index 0, so the input must be ordered by
            // date for the range stop to be valid.
            if (((backCounter - indexaccumulator) >= 0) && !mapEvents.isEmpty()) {
                MapEvent mapevent_testevent = mapEvents.get(
                        backCounter - indexaccumulator);

                //Current event.
                Event event = mapevent_testevent.getEvent();

                //We add forced the first element from the backcounter as fallback list
                //if there is not any event visible on the mapbox.
                mapQuadCondition = isEventOnScreen(event, mapQuad) ||
                        backCounter - indexaccumulator == backCounter;

                if (mapQuadCondition && event.isRealEvent()) {
                    //set eventDate
                    HistoryDate eventDate = event.getDate();
                    // Days from the event back to the current date; positive means the event lies
                    // in the past. An event after the current date gives a negative count and
                    // always passes both range checks.
                    int daycount = historyDate.getDayId() - eventDate
                            .getDayId();

                    //Stop normal events if out of range or enough are already shown.
                    boolean breakCondition = (daycount > daysToShowFuther ||
                            normalEventCount >= normalCount);

                    //outside of the main picture range
                    boolean outsideRange = daycount > daysToShowPast;

                    // Events without a map picture are limited by both the count cap and the
                    // shorter window. Picture events are limited only by the longer window.
                    if (!event.isShowPictureOnMap()) {
                        if (!breakCondition) {
                            mapevents_ret.add(mapevent_testevent);
                            normalEventCount++;
                        }
                    } else {
                        if (!outsideRange) {
                            mapevents_ret.add(mapevent_testevent);
                        }
                    }
                    // The scan stops only when the event is past both windows and the normal cap
                    // is reached, so picture events further back are still collected. Events
                    // skipped by the screen or real-event test never end the scan.
                    if (breakCondition && outsideRange)
                        loop = false;
                }
                indexaccumulator = indexaccumulator + 1;
            } else {
                loop = false;
            }
        }
        return mapevents_ret;
    }

    /**
     * checks if event is on mapQuad (getVisibleRect)
     *
     * @param mapEvent mapEvent
     * @param mapQuad mapQuad to check against
     *
     * @return true if event is on screen, else false
     */
    public boolean isEventOnScreen(Event mapEvent, ScreenCoords mapQuad) {

        // Events without a location are never on screen; this check also comes before getPosition
        // is read.
        if (!mapEvent.hasLocation())
            return false;

        //Get point from event.
        float mx = mapEvent.getPosition().getX();
        float my = mapEvent.getPosition().getY();

        //Check if the ordinates on the screen.
        // Event must not be on border of map.
        return mx > mapQuad.getMinX() && mx < mapQuad.getMaxX() &&
                my > mapQuad.getMinY() && my < mapQuad.getMaxY();
    }

    /**
     * Check if any events was clicked on it
     *
     * @param visibleMapEvents  map-events which are visible in the map coordinates screen.
     * @param motionEvent motionEvent.
     *
     * @return collection of map-event where at least 1 was clicked.
     */
    public List<MapEvent> mapEventsClicked(List<MapEvent> visibleMapEvents, MotionEvent motionEvent) {
        List<MapEvent> mapEventsClicked = new ArrayList<>();
        for (MapEvent mapEvent : visibleMapEvents) {
            // Touch coordinates are truncated to int. Overlapping labels are all returned, and the
            // list is empty when nothing is hit.
            if (mapEvent.getEventLabel().getScreenLabelRect().contains((int) motionEvent.getX(), (int) motionEvent.getY()))
                mapEventsClicked.add(mapEvent);
        }

        //returns none or events that contains the point of the motion event.
        return mapEventsClicked;
    }
}
