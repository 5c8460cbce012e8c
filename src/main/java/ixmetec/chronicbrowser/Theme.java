/*
 * Describes a named theme with a from/to date range and a box given by min and max x and y values.
 * The dates are grouped with the x bounds. The dates are edited in place through setDate, so each
 * HistoryDate object lasts for the theme's whole life.
 */
package ixmetec.chronicbrowser;

/**
 * a theme with its date range and its coordinates.
 */
public class Theme {
    private String themeName = "";

    // x coordinates
    private HistoryDate dateFrom = new HistoryDate();
    private HistoryDate dateTo = new HistoryDate();
    /**
     * Each bound is set on its own; no code here ties ixmin to ixmax or iymin to iymax.
     */
    private int ixmin;
    private int ixmax;

    // y coordinates
    private int iymin;
    private int iymax;


    /**
     * Only the year is exposed here; month and day are reachable through getDateFrom and
     * getDateTo.
     */
    public int getYearFrom() {
        return dateFrom.getYear();
    }

    public int getYearTo() {
        return dateTo.getYear();
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getIxmax() {
        return ixmax;
    }

    public void setIxmax(int ixmax) {
        this.ixmax = ixmax;
    }

    public int getIxmin() {
        return ixmin;
    }

    public void setIxmin(int ixmin) {
        this.ixmin = ixmin;
    }

    public int getIymin() {
        return iymin;
    }

    public void setIymin(int iymin) {
        this.iymin = iymin;
    }

    public int getIymax() {
        return iymax;
    }

    public void setIymax(int iymax) {
        this.iymax = iymax;
    }

    public HistoryDate getDateTo() {
        return dateTo;
    }

    public HistoryDate getDateFrom() {
        return dateFrom;
    }

    /**
     * Updates the existing HistoryDate instead of replacing it. A reference taken earlier from
     * getDateFrom therefore shows the new date.
     */
    public void setDateFrom(int year, int month, int day) {
        this.dateFrom.setDate(year, month, day);
    }

    public void setDateTo(int year, int month, int day) {
        this.dateTo.setDate(year, month, day);
    }

    @Override
    public String toString() {
        return "Theme{" +
                "themeName='" + themeName + '\'' +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                ", ixmin=" + ixmin +
                ", ixmax=" + ixmax +
                ", iymin=" + iymin +
                ", iymax=" + iymax +
                '}';
    }
}
