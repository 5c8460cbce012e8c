/*
 * Builds and drives an Android activity's app bar. The constructor looks up the toolbar, the view
 * icon and three date text views, and makes each date view open the calendar. It then fills a
 * TabLayout with one tab per available view type. Selecting a tab saves the current view to access
 * history, changes the icon and asks the view switcher to show that view. Callers use update,
 * showDateField, hideDateField and focusOnTab, and the activity passed in is cast to
 * AppCompatActivity, ButtonActions and InteractActivityNew, so it must be all three.
 */
package ixmetec.chronicbrowser.toolbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.IViewSwitcher;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.buttons.ButtonActions;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class ToolbarController {
    /**
     * These two fields are static, so building a second controller replaces them for every
     * instance; the static addTab reads the language from appProperties.
     */
    private static AppProperties appProperties;
    private static TabLayout tabLayout;
    private IViewSwitcher viewSwitcher;
    private Activity context;
    private Toolbar appToolbar;
    private TextView appbarYear;
    private TextView appbarMonthDay;
    private TextView appbarYearAdditional;
    private ImageView appbarIcon;
    private CustomTabLayoutView textTab;
    private DateFormatterService dateFormatterService;
    private AccessHistoryService accessHistoryService;
    private DatabaseFunctions databaseFunctions;

    public ToolbarController(Activity interactActivityNew, IViewSwitcher viewSwitcher, AppProperties appProperties
            , DateFormatterService dateFormatterService, AccessHistoryService accessHistoryService, DatabaseFunctions databaseFunctions) {
        this.context = interactActivityNew;
        this.viewSwitcher = viewSwitcher;
        ToolbarController.appProperties = appProperties;

        this.dateFormatterService = dateFormatterService;
        this.accessHistoryService = accessHistoryService;
        this.databaseFunctions = databaseFunctions;

        // initToolbar runs first because the tab listener later relies on appbarIcon.
        initToolbar();
        initializeTabs();
    }

    private static CustomTabLayoutView addTab(Activity context, ViewType viewType, String textResourceName) {
        // The resource name is the prefix plus the app language, so "tab_timeline_" with language
        // "en" looks up "tab_timeline_en".
        String text = ResourceHelper.getStringResourceByName(context, textResourceName + appProperties.getAppLanguage());
        // The layout is inflated with no parent, and its root must be a CustomTabLayoutView or the
        // cast throws.
        CustomTabLayoutView customView = (CustomTabLayoutView) context.getLayoutInflater().inflate(R.layout.toolbar_tab_item_layout, null);
        customView.setViewType(viewType);
        ((TextView) customView.findViewById(R.id.tab_item_text)).setText(text);
        return customView;
    }

    private void createTabs() {
        List<CustomTabLayoutView> tabs = getTabs();
        for (View tab : tabs) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(tab));
        }
    }

    /**
     * Looks up the year view and makes a click on it open the calendar through the activity's
     * ButtonActions; the other two date getters do the same for their views.
     */
    private TextView getAppbarYear() {
        TextView textView = (TextView) this.context.findViewById(R.id.appbar_yearonly);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ButtonActions) context).showCalendar();
            }
        });
        return textView;
    }

    private TextView getAppbarYearAdditional() {
        TextView textView = (TextView) this.context.findViewById(R.id.appbar_yearadditional);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ButtonActions) context).showCalendar();
            }
        });
        return textView;
    }

    /**
     * TIMELINE and any type not listed fall to the timeline icon.
     */
    private int getDrawableFromViewType(ViewType viewType) {
        switch (viewType) {
            case WORLDMAP:
                return R.drawable.ic_map;
            case TEXTVIEWER:
                return R.drawable.ic_book;
            case CHRONOLOGY:
                return R.drawable.ic_chronology;
            default:
                return R.drawable.ic_timeline;
        }
    }

    private TextView getMonthDay() {
        TextView textView = (TextView) this.context.findViewById(R.id.appbar_monthday);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ButtonActions) context).showCalendar();
            }
        });
        return textView;
    }

    /**
     * Tab order is timeline, world map (only when the build has a map and the map tables exist),
     * chronology, then text. Tab indexes therefore shift when the map is missing, which is why
     * focusOnTab matches by view type instead of by index.
     */
    private List<CustomTabLayoutView> getTabs() {
        List<CustomTabLayoutView> tabs = new ArrayList<>();
        tabs.add(addTab(context, ViewType.TIMELINE, "tab_timeline_"));
        if (VersionService.hasMap() && this.databaseFunctions.mapTablesExists()) {
            tabs.add(addTab(context, ViewType.WORLDMAP, "tab_worldmap_"));
        }

        tabs.add(addTab(context, ViewType.CHRONOLOGY, "tab_chronology_"));
        // Besides being added to the list, the text viewer tab is also kept in textTab.
        tabs.add(textTab = addTab(context, ViewType.TEXTVIEWER, "tab_text_"));
        return tabs;
    }

    private void initToolbar() {
        // Enables vector drawables from resources before any icon is set on the toolbar.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        appToolbar = context.findViewById(R.id.app_toolbar);
        appbarIcon = context.findViewById(R.id.current_view_icon);
        appbarYear = getAppbarYear();
        appbarYearAdditional = getAppbarYearAdditional();
        appbarMonthDay = getMonthDay();
        ((AppCompatActivity) context).setSupportActionBar(appToolbar);

        appToolbar.inflateMenu(R.menu.main_menu);

    }

    private void initializeTabs() {
        tabLayout = context.findViewById(R.id.myTabLayout);
        this.createTabs();
        // The listener is added only after the tabs exist, so TabLayout's automatic selection of
        // the first added tab does not switch views or write history.
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void updateIcon(ViewType viewtype) {
        int iconResource = getDrawableFromViewType(viewtype);
        appbarIcon.setImageResource(iconResource);

    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ViewType viewType = ((CustomTabLayoutView) tab.getCustomView()).getViewType();
            updateIcon(viewType);

            // The bookmark is taken before switching, so it records the view being left; when
            // there is no current view, nothing is stored.
            Bookmark bookmark = ((InteractActivityNew) context).getCurrentViewAsBookmark();
            if (bookmark != null)
                accessHistoryService.rememberView(bookmark);

            // Each tab's type maps to the same type on the switcher; any other type selects no
            // view.
            switch (viewType) {
                case WORLDMAP:
                    viewSwitcher.switchTo(ViewType.WORLDMAP);
                    break;
                case TEXTVIEWER:
                    viewSwitcher.switchTo(ViewType.TEXTVIEWER);
                    break;
                case CHRONOLOGY:
                    viewSwitcher.switchTo(ViewType.CHRONOLOGY);
                    break;
                case TIMELINE:
                    viewSwitcher.switchTo(ViewType.TIMELINE);
                    break;

            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    public void focusOnTab(ViewType viewType) {
        // The listener is detached while selecting, so a programmatic select neither records
        // history nor switches views again. It is re-added afterwards, and if no tab matches, the
        // selection stays as it was.
        tabLayout.removeOnTabSelectedListener(tabListener);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            CustomTabLayoutView ctlv = (CustomTabLayoutView) tabLayout.getTabAt(i).getCustomView();
            if (ctlv.getViewType() == viewType) tabLayout.getTabAt(i).select();
        }
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * INVISIBLE keeps the views' space in the layout, so the toolbar does not shift when the date
     * is hidden.
     */
    public void hideDateField() {
        this.appbarYear.setVisibility(View.INVISIBLE);
        this.appbarYearAdditional.setVisibility(View.INVISIBLE);
        this.appbarMonthDay.setVisibility(View.INVISIBLE);
    }

    public void showDateField() {
        this.appbarYear.setVisibility(View.VISIBLE);
        this.appbarYearAdditional.setVisibility(View.VISIBLE);
        this.appbarMonthDay.setVisibility(View.VISIBLE);
    }

    public void update(HistoryDate historyDate, ViewState viewState) {

        // A null date leaves the previous date text in place, but the title, subtitle and icon are
        // still refreshed.
        if (historyDate != null) {
            int year = historyDate.getYear();

            // Only the magnitude of the year is shown, and the sign is handed to getBcOnly. For
            // year -44 the year field shows 44 and the additional field shows getBcOnly(-44).
            appbarYear.setText(String.valueOf(Math.abs(year)));
            appbarYearAdditional.setText(dateFormatterService.getBcOnly(year));
            appbarMonthDay.setText(dateFormatterService.getMonthDayOnly(historyDate, appProperties.getAppLanguage()));
        }
        // Clears any title and subtitle on the toolbar so that only the custom date views and the
        // icon show.
        appToolbar.setTitle("");
        appToolbar.setSubtitle("");
        updateIcon(viewState.getViewType());
    }

}
