/*
 * Backs the quick-search drop-down list. The constructor wraps every event, phase, theme and
 * summary event in an unmarked HistoryEntityMarked and sorts them once by date. ItemsFilter turns
 * the typed text into a result list through getFilteredEvents, which tests each entry with toAdd
 * and uses the mark flags left by the previous search to narrow a search that extends it. getView
 * draws either a plain row (date, title, icon) or a summary row whose linked text comes from
 * TextCacher or is built and cached on a later UI pass. Clicks on summary rows go to the activity
 * passed to setInteractActivityNew, so it must be set before rows are clicked.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.caching.TextCacher;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.helpers.StringUtil;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextLink;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;

public class QuicksearchAdapter extends ArrayAdapter<HistoryEntityMarked>
{
    public static final String TAG = "QuicksearchAdapter";
    /**
     * Character limit passed to StringUtil.limit for summary text before links are generated into
     * it.
     */
    public static final int TEXT_LIMIT = 250;
    /**
     * Caps the result list on the API N+ path; reaching it appends the notice row.
     */
    public static final int MAX_SIZE = 200;
    
    private static Integer QUICK_SEARCH_ROW_RESOURCE = null;
    private static Integer QUICK_SEARCH_SUMMARY_ROW_RESOURCE = null;
    /**
     * Key prefix for summary-row HTML stored in TextCacher, with the entity's row id as the key.
     */
    public final static String CACHEPREFIXTEXT = "QSTEXT";
    private final Context context;
    private ItemsFilter mFilter;
    /**
     * Previous search text, used to detect a refined search; it starts empty, so the first search
     * is never refined.
     */
    private String lastSearchString = "";
    private DateFormatterService dateFormatterService;
    /**
     * Rows currently shown. publishResults sets this to null when the input is too short, and
     * getCount treats null as empty.
     */
    private List<HistoryEntityMarked> filteredTimelineObjects;
    /**
     * All entities in date order. The mark flags on these wrappers carry match state from one
     * search to the next.
     */
    private List<HistoryEntityMarked> entriesSorted;
    /**
     * Layout id most recently inflated by this adapter. A convertView is reused only when this
     * equals the layout needed now.
     */
    private Integer lastInflated;
    private InteractActivityNew interactActivityNew;
    
    public QuicksearchAdapter(Context context, List<Event> events, List<Phase> phases, List<Theme> themes,
                              List<SummaryEvent> summaryEvents)
    {
        super(context, 0);
        this.context = context;
        dateFormatterService =
            new DateFormatterService(context, AppProperties.getInstance().getAppLanguage());
        filteredTimelineObjects = new ArrayList<>();
        Event dummy = new Event();
        List<Event> dummyList = new ArrayList<>();
        dummyList.add(dummy);
        // Collections.sort is stable, so entries with equal dates keep this insertion order:
        // events, phases, themes, then summary events. Only summaryEvents may be null; the other
        // lists are iterated directly.
        entriesSorted = new ArrayList<>();
        addMarks(events);
        addMarks(phases);
        addMarks(themes);
        if(summaryEvents != null)
            addMarks(summaryEvents);
        sortEvents(entriesSorted);
    }

    private void markerAdd(List<HistoryEntity> events, List<HistoryEntityMarked> internalEvents)
    {
        for (HistoryEntity currentEvent : events)
        {
            internalEvents.add(new HistoryEntityMarked(currentEvent, false));
        }
    }

    private void addMarks(List<? extends HistoryEntity>entries)
    {
        for(HistoryEntity e : entries)
        {
            entriesSorted.add(new HistoryEntityMarked(e,false));

        }
    }
    
    /**
     * Non-clickable entities get placeholders: "???" for events and "??? - ???" for other types.
     * Phases show a "from - to" range, and all other types show their single date.
     */
    private String getDateLabelText(HistoryEntity currentEvent)
    {
        HistoryDate historyDate = currentEvent.getDate();
        if (!currentEvent.isClickable())
        {
            if (currentEvent.getHistoryEntityType() == HistoryEntityType.EVENT)
            {
                return "???";
            }
            return "??? - ???";
        }
        else if (currentEvent.getHistoryEntityType() == HistoryEntityType.EVENT)
        {
            return dateFormatterService.getDateLabelShort(historyDate);
        }
        else if (currentEvent.getHistoryEntityType() == HistoryEntityType.PHASE)
        {
            Phase phase = (Phase)currentEvent;
            return dateFormatterService.getDateLabelShort(phase.getDateFrom()) + " - " +
                dateFormatterService.getDateLabelShort(phase.getDateTo());
        }
        else
        {
            return dateFormatterService.getDateLabelShort(historyDate);
        }
    }
    
    private Spanned getEventTitle(HistoryEntity currentEvent)
    {
        // In demo builds, entities outside the demo range have each ASCII letter and digit
        // replaced by '?', so "Rome 753" becomes "???? ???", keeping length and punctuation.
        // Otherwise underscores become spaces. Both results go through Html.fromHtml, so markup in
        // titles is rendered.
        if(VersionService.isDemoVersion() && !VersionService.isInDemoRange(currentEvent))
        {
            String replacedString = currentEvent.getTitle().replaceAll("[a-zA-Z0-9]", "?");
            return Html.fromHtml(replacedString);
        }
        else
            return Html.fromHtml(currentEvent.getTitle().replace("_", " "));
    }
    
    private View getEventView(View convertView, HistoryEntity currentEvent, ViewGroup parent)
    {
        QUICK_SEARCH_ROW_RESOURCE = R.layout.quick_search_row;
        View rowView = convertView;
        // A fresh row is inflated when there is no convertView or when the last inflation used the
        // summary layout. This keeps a summary row view from being filled as a plain row.
        if ((rowView == null) || lastInflated != QUICK_SEARCH_ROW_RESOURCE)
        {
            rowView =
                LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_ROW_RESOURCE;
        }
        TextView tvEventYear = (TextView)rowView.findViewById(R.id.quick_search_row_eventyear);
        TextView tvEventText = (TextView)rowView.findViewById(R.id.quick_search_row_eventtext);
        ImageView eventIcon = (ImageView)rowView.findViewById(R.id.quick_search_row_icon);
        tvEventYear.setText(getDateLabelText(currentEvent));
        tvEventText.setText(getEventTitle(currentEvent));
        // The entity's wiki id is used as the image key. The notice row's id is its message text,
        // and a failed fetch falls back to setDefaultIcon.
        setIcon(currentEvent.getWikiId(), eventIcon, currentEvent);
        return rowView;
    }
    
    private List<HistoryEntityMarked> getFilteredEvents(final String searchString)
    {
        long start = System.currentTimeMillis();
        List<HistoryEntityMarked> filteredEvents = new ArrayList<>();
        // After searching "rom", typing "roma" is a refined search, and toAdd rechecks only the
        // entries marked during "rom". Typing "ram" is not refined, so every entry is tested
        // again.
        boolean isRefinedSearch = !searchString.trim().isEmpty() && !lastSearchString.isEmpty() && searchString.startsWith(lastSearchString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The filter calls toAdd on every entry, which updates the marks on all of them.
            // Collecting preserves the date order of entriesSorted, and only afterwards is the
            // list cut to MAX_SIZE.
            List<HistoryEntityMarked> resultList =
                entriesSorted
                    .parallelStream()
                    .filter(event -> toAdd(searchString, event, isRefinedSearch))
                    .collect(Collectors.toList())
                    .stream()
                    .limit(MAX_SIZE)
                    .collect(Collectors.toList());

            filteredEvents.addAll(resultList);
            // When the kept count equals MAX_SIZE, a notice row is appended. It is a DUMMY,
            // non-clickable entity whose title carries the message. Its null date is never
            // compared, because it is not in entriesSorted.
            if(resultList.size()==MAX_SIZE)
            {
                filteredEvents.add(new HistoryEntityMarked(new HistoryEntity()
                {
                    @Override
                    public void copy(HistoryEntity historyEntity)
                    {

                    }

                    @Override
                    public void setTitle(String title)
                    {

                    }

                    @Override
                    public void setWikiId(String wikiId)
                    {

                    }

                    @Override
                    public String getTitle()
                    {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public String getWikiId()
                    {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public HistoryEntityType getHistoryEntityType()
                    {
                        return HistoryEntityType.DUMMY;
                    }

                    @Override
                    public HistoryDate getDate()
                    {
                        return null;
                    }

                    @Override
                    public String getGroupName()
                    {
                        return "";
                    }

                    @Override
                    public boolean isClickable()
                    {
                        return false;
                    }

                    @Override
                    public String getImageName()
                    {
                        return null;
                    }
                },false));
            }
        }
        else
        {
            // Below API N, the same toAdd test runs sequentially in date order, with no MAX_SIZE
            // cut and no notice row.
            for (HistoryEntityMarked currentEvent : entriesSorted)
            {
                if (toAdd(searchString, currentEvent, isRefinedSearch))
                {
                    filteredEvents.add(currentEvent);
                }
            }
        }
        long diff =    System.currentTimeMillis() - start;
        Log.v(TAG,"searchString : " + searchString + " -> " + diff);
        // Stored after filtering so the next call can tell whether it extends this search.
        lastSearchString = searchString;
        Log.i(TAG,"getFilteredEvents: " + filteredEvents.size());
        return filteredEvents;
    }
    
    /**
     * Returns the image id of the first link that ImageFetcher reports it holds, or null when no
     * link qualifies or the list is empty.
     */
    private String getImageWikiId(List<TextLink> fetchLinks)
    {
        for (TextLink htmlLink : fetchLinks)
        {
            if (ImageFetcher.getInstance().contains(htmlLink.getImageWikiId()))
            {
                return htmlLink.getImageWikiId();
            }
        }
        return null;
    }
    
    private View getSummaryEventView(View convertView, final SummaryEvent currentEvent, ViewGroup parent)
    {
        QUICK_SEARCH_SUMMARY_ROW_RESOURCE = R.layout.quick_search_summary_row;
        View rowView = convertView;
        // The same shared lastInflated check as in getEventView, but for the summary layout.
        if ((rowView == null) || lastInflated != QUICK_SEARCH_SUMMARY_ROW_RESOURCE)
        {
            rowView =
                LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_SUMMARY_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_SUMMARY_ROW_RESOURCE;
        }
        TextViewerWithLinks tvEventLink = (TextViewerWithLinks)rowView.findViewById(R.id.search_summaryevent_text);
        // The row's text view forwards link clicks to the activity, so the view needs the
        // reference each time the row is bound.
        tvEventLink.setInteractActivityNew(interactActivityNew);
        TextView tvEventYear = (TextView)rowView.findViewById(R.id.quick_search_row_eventyear);
        ImageView eventIcon = (ImageView)rowView.findViewById(R.id.quick_search_row_icon);
        setCorrectIcon(currentEvent, eventIcon);
        tvEventYear.setText(dateFormatterService.getDateLabelShort(currentEvent.getDate()));
        Long id = currentEvent.getRowId();
        String s;
        // Summaries without a row id get their text built directly from getText, cut to TEXT_LIMIT
        // and never cached. Summaries with an id read previously built HTML from TextCacher.
        if(id == null)
            s = HtmlManipulator.generateLinks(StringUtil.limit(currentEvent.getText(),
                                                                                    TEXT_LIMIT),SourceType.OFFLINE);
        else
            s=TextCacher.getInstance().get(CACHEPREFIXTEXT, id.toString());

        // On a cache miss, the text is built later through the view's message queue, after getView
        // has returned. onSummaryTextFetched then fills the view and caches the HTML, so the next
        // bind of this row reads it from the cache.
        if(s == null && id != null)
        {
            tvEventLink.post(()->onSummaryTextFetched(currentEvent, tvEventLink,id));
        }
        else
        {
            // The String overload of TextViewerWithLinks.setText is called here; it turns the HTML
            // links into clickable spans.
            tvEventLink.setText(s);
            tvEventLink.setOnClickListener((view)->onSummaryTextClicked(currentEvent, view));
        }
        return rowView;
    }
    
    /**
     * Demo builds outside the demo range get fake text generated from the date. Otherwise the
     * title is returned with links generated into it.
     */
    private String getSummaryTitle(HistoryEntity currentEvent)
    {
        if(VersionService.isDemoVersion() && !VersionService.isInDemoRange(currentEvent))
        {
            return FakeTextCreator.getSummaryEventText(currentEvent.getDate());
        }
        else
        {
            return HtmlManipulator.generateLinks(currentEvent.getTitle(),SourceType.OFFLINE);
        }
    }
    
    private float getTextSize(Context context, int resource)
    {
        return context.getResources().getDimension(resource);
    }
    
    /**
     * Returns -1, 0 or 1 using equals and isLessThen on the two dates. Both entities must have a
     * non-null date, because da.equals is called directly.
     */
    static int compareByDate(HistoryEntityMarked a, HistoryEntityMarked b)
    {
        int result = 0;
        HistoryEntity ea = a.getHistoryEntity();
        HistoryEntity eb = b.getHistoryEntity();
        HistoryDate da = ea.getDate();
        HistoryDate db = eb.getDate();
        if (da.equals(db))
        {
            result = 0;
        }
        else if (da.isLessThen(db))
        {
            result = -1;
        }
        else
        {
            result = 1;
        }
        return result;
    }
    
    /**
     * A summary event's icon comes from the first entity linked in its title whose image
     * ImageFetcher knows about. With no such link, the default icon is used.
     */
    private void setCorrectIcon(SummaryEvent currentEvent, ImageView eventIcon)
    {
        List<TextLink> fetchLinks = HtmlManipulator.getTextLinks(currentEvent.getTitle());
        String imageWikiId = getImageWikiId(fetchLinks);
        if (imageWikiId != null)
        {
            setIcon(imageWikiId, eventIcon, currentEvent);
        }
        else
        {
            setDefaultIcon(currentEvent, eventIcon);
        }
    }
    
    /**
     * The icon is chosen by entity type. A real event gets no resource set in this method.
     */
    private void setDefaultIcon(HistoryEntity currentEvent, ImageView eventIcon)
    {
        if (currentEvent.getHistoryEntityType() == HistoryEntityType.DUMMY)
        {
            eventIcon.setImageResource(R.drawable.ic_chronology);
        }
        else if (HistoryEntityType.isMapthem(currentEvent))
        {
            eventIcon.setImageResource(R.drawable.ic_map);
        }
        else if (HistoryEntityType.isEvent(currentEvent))
        {
            Event e = (Event)currentEvent;
            if (!e.isRealEvent())
            {
                eventIcon.setImageResource(R.drawable.ic_calendar);
            }
        }
        else if (HistoryEntityType.isSummaryevent(currentEvent))
        {
            eventIcon.setImageResource(R.drawable.ic_chronology);
        }
        else
        {
            eventIcon.setImageResource(R.drawable.ic_search);
        }
    }
    
    /**
     * The TIMELINEEVENTS cache is checked first. On a miss, the image is fetched at the
     * quicksearch_image_size dimension as a SMALL image, and the result is added to the cache. A
     * null bitmap falls back to the type-based default icon.
     */
    private void setIcon(String imageWikiId, ImageView eventIcon, HistoryEntity currentEvent)
    {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();
        int imageSize =
            (int)context.getResources().getDimension(R.dimen.quicksearch_image_size);
        Bitmap bitmap;
        if (bitmapCacher.contains(CACHECONTENT.TIMELINEEVENTS, imageWikiId))
        {
            bitmap = bitmapCacher.getBitmap(CACHECONTENT.TIMELINEEVENTS, imageWikiId);
        }
        else
        {
            Log.v(TAG,"setIcon fetch : " + imageWikiId);
            bitmap = imageFetcher.getBitmap(imageWikiId, imageSize, WebImageType.SMALL);
            bitmapCacher.addBitmap(CACHECONTENT.TIMELINEEVENTS, imageWikiId, bitmap);
        }
        if(bitmap!=null)
            eventIcon.setImageBitmap(bitmap);
        else
            setDefaultIcon(currentEvent, eventIcon);
    }
    
    private void sortEvents(List<HistoryEntityMarked> events)
    {
        Collections.sort(events, (a, b) ->
        {
            return compareByDate(a, b);
        });
    }
    
    /**
     * Returns whether an entry belongs in the results and updates its mark. A text match marks the
     * entry; every other path clears the mark, so phases and themes never match, and unmatched
     * entries are left out of later refined searches.
     */
    private boolean toAdd(String searchString, HistoryEntityMarked currentEvent, boolean isRefinedSearch)
    {
        boolean hasNumbers = HBFunctions.isNumeric(searchString);
        HistoryEntity e = currentEvent.getHistoryEntity();
        // a refined search only re-checks entries that matched the previous search
        boolean processed = !isRefinedSearch || currentEvent.getMarked();

        // A numeric search matches only events, by absolute year: "44" matches both 44 and -44.
        // This path ignores the refined-search flag.
        if (hasNumbers && HistoryEntityType.isEvent(e))
        {
            int year = ((Event)e).getEventDate().getYear();
            if (Math.abs(year) == Integer.valueOf(searchString))
            {
                return true;
            }
        }
        else
        {
            if (processed && HistoryEntityType.isEvent(e))
            {
                // Events match on a case-insensitive substring of the title: "rom" matches "Roman
                // Empire".
                if ((e.getTitle().toLowerCase()).contains(searchString.toLowerCase()))
                {
                    currentEvent.setMarked(true);
                    return  true;
                }
            }
            else if ((processed) && HistoryEntityType.isSummaryevent(e))
            {
                if( matchExactWord(searchString, e.getTitle()))
                {
                    currentEvent.setMarked(true);
                    return true;
                }
                currentEvent.setMarked(false);
                return  false;
            }
        }
        currentEvent.setMarked(false);
        return false;
    }
    
    @Override
    public int getCount()
    {
        // Null means the last filter pass had input that was null or shorter than three
        // characters.
        if (filteredTimelineObjects == null)
        {
            return 0;
        }
        return filteredTimelineObjects.size();
    }
    
    @Override
    public android.widget.Filter getFilter()
    {
        // The filter is created lazily, and this one instance is reused for every call.
        if (mFilter == null)
            mFilter = new ItemsFilter();
        return mFilter;
    }
    
    @Override
    public HistoryEntityMarked getItem(int i)
    {
        return filteredTimelineObjects.get(i);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HistoryEntityMarked currentEvent = getItem(position);
        // Summary events get the linked-text layout; every other entity, including the notice row,
        // gets the plain row.
        if (currentEvent.getHistoryEntity() instanceof SummaryEvent)
        {
            return getSummaryEventView(convertView, (SummaryEvent)currentEvent.getHistoryEntity(),
                                       parent);
        }
        return getEventView(convertView, currentEvent.getHistoryEntity(), parent);
    }
    
    /**
     * The boolean is passed to toAdd as its refined-search flag, and the entry's mark is updated
     * as a side effect.
     */
    public boolean matchesFilter(String searchString, boolean processed, HistoryEntityMarked currentEvent)
    {
        return toAdd(searchString, currentEvent, processed);
    }
    
    public void onSummaryTextClicked(SummaryEvent summaryEvent, View view)
    {
        interactActivityNew.quickSearchItemClicked(summaryEvent);
    }
    
    public void onSummaryTextFetched(final SummaryEvent currentEvent,
                                     final TextViewerWithLinks tvEventLink,
                                     final Long id)
    {
        // The text is built from getSummaryTitle, not from getText as on the uncached path. It is
        // limited to TEXT_LIMIT, gets links generated, and is stored under CACHEPREFIXTEXT plus
        // the row id.
        String searchResultText = HtmlManipulator.generateLinks(StringUtil.limit(getSummaryTitle(currentEvent),
                                                                                 TEXT_LIMIT),SourceType.OFFLINE);
        tvEventLink.setText(searchResultText);
        tvEventLink.setOnClickListener((view)->onSummaryLinkClicked(currentEvent, view));
        TextCacher.getInstance().addText(CACHEPREFIXTEXT,id.toString(), searchResultText);
        Log.v(TAG,"getSummaryEventView fetched text : " + currentEvent.getWikiId());
    }
    
    public void onSummaryLinkClicked(SummaryEvent currentEvent, View view)
    {
        interactActivityNew.quickSearchItemClicked(currentEvent);
    }

    /**
     * Returns true when the lower-cased title contains the lower-cased search text as a substring:
     * "rom" matches "Romans".
     */
    boolean matchExactWord(String searchString, String title)
    {
        String lowerSearchString = searchString.toLowerCase();
        String lowerTitle = title.toLowerCase();
        return lowerTitle.contains(lowerSearchString);
    }
    public void setInteractActivityNew(InteractActivityNew interactActivityNew)
    {
        this.interactActivityNew = interactActivityNew;
    }
    
    private class ItemsFilter extends android.widget.Filter
    {
        /**
         * Returns a subList view of the first i entries when the list is longer than i; otherwise
         * it returns the list itself.
         */
        private List<HistoryEntityMarked> onlyTop(List<HistoryEntityMarked> filteredEvents,
                                    int i)
        {
            if (filteredEvents.size() > i)
            {
                return filteredEvents.subList(0, i);
            }
            return filteredEvents;
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence chars)
        {
            FilterResults filterResults;
            List<HistoryEntityMarked> events;
            filterResults = new FilterResults();
            if (chars != null)
            {
                int searchlen = chars.length();

                if(searchlen>=3)
                {
                    events = (getFilteredEvents(chars.toString()));
                    filterResults.values = events;
                    filterResults.count = events.size();

                }
            }
            
            return filterResults;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results)
        {
            // Android runs this on the UI thread. An empty result invalidates the list, and any
            // other result only notifies that the data changed.
            filteredTimelineObjects = (List<HistoryEntityMarked>)results.values;
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
