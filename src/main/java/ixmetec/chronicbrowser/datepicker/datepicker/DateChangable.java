package ixmetec.chronicbrowser.datepicker.datepicker;

import ixmetec.chronicbrowser.HistoryDate;

/**
 * Takes the date chosen on the date picker's wheels.
 */
public interface DateChangable
{
    void setDate(HistoryDate historyDate);
}
