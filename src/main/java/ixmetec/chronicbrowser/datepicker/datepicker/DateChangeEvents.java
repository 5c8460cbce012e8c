package ixmetec.chronicbrowser.datepicker.datepicker;

/**
 * What a digit wheel tells its date picker: read the wheels again, jump to a year, or carry a step
 * into the wheel at position.
 */
public interface DateChangeEvents
{
    void refresh();

    void setYear(int year);

    void parentGoDown(int position);

    void parentGoUp(int position);
}
