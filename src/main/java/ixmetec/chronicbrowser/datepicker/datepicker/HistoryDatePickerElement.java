/*
 * One digit wheel of the year picker, for the place given by its position attribute (1 is the ones
 * place). Its 43 entries form two halves around MIDDLE_INDEX: indices below it count as a positive
 * year and the rest as negative. This is how the sign is read from the wheels. On each scroll the
 * wheel reports carries or borrows to the HistoryDatePicker as a whole-year step, then asks it to
 * refresh, which repositions every wheel through setStateFromDate.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.HistoryDate;

public class HistoryDatePickerElement extends NumberPicker
{

    /**
     * Shown in the middle slot of the ones wheel instead of 0, since year 0 is skipped.
     */
    public static final String NULL_YEAR = "-";
    private int position;
    private DateChangeEvents dateChangeEvents;
    public static final int MIDDLE_INDEX = 21;


    public HistoryDatePickerElement(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, and only this one reads the position and sets up the
     * values and the listener.
     */
    public HistoryDatePickerElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HistoryDatePickerElement,
                0, 0);

        try {
            // Index 0 is the first attribute of the styleable; the value is -1 when the layout
            // omits it.
            position = a.getInteger(0, -1);

        } finally {
            a.recycle();
        }

        initNumberValues();

        setOnValueChangedListener(getOnValueChangedListener());
    }

    public HistoryDatePickerElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    private int getDigit(int historyDate0, int position)
    {
        int seed = (int)Math.pow(10, position - 1);
        // Takes the last decimal digit of the truncated quotient with any minus sign removed; e.g.
        // year -1950 at position 2: -195, then 195, then 5.
        return Integer.parseInt(Integer.toString( historyDate0/ seed).replace("-", "").substring( Integer.toString( historyDate0/ seed).replace("-", "").length()-1,   Integer.toString( historyDate0/ seed).replace("-", "").length()));
    }

    private List<String> getPickerValues() {

        String nullYear = position == 1 ? NULL_YEAR  : "0";

        // descending digits above the middle, ascending below it
        return Arrays.asList("1", "0", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0", "9", "8", "7", "6", "5", "4", "3", "2", "1", nullYear, "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1");
    }

    private void initNumberValues() {

        List<String> numbers = getPickerValues();

        setDisplayedValues(numbers.toArray(new String[0]));

        setMinValue(0);
        setMaxValue(numbers.size() - 1);
        setWrapSelectorWheel(true);


    }

    public void checkNullYear(int oldVal, String newDisplayValue) {
        if (newDisplayValue.equals(NULL_YEAR))
        {
            // Landing on the null slot jumps past year 0. Coming from the positive half (index
            // below 21, e.g. year 1) gives -1; otherwise it gives 1.
            if (oldVal < HistoryDatePickerElement.MIDDLE_INDEX )
                dateChangeEvents.setYear(-1);
            else
                dateChangeEvents.setYear( 1);
        }
    }

    public int getIntValue()
    {

        int value = Integer.valueOf(getDisplayedValues()[getValue()]);

        // The magnitude comes from the displayed digit and the sign from which half the index lies
        // in.
        return isPositivElement() ? value : -value;
    }



    public OnValueChangeListener getOnValueChangedListener() {
        return
          new OnValueChangeListener()
          {
              @Override
              public void onValueChange(NumberPicker picker, int oldVal, int newVal)
              {


                  String oldDisplayValue = getDisplayedValues()[oldVal];
                  String newDisplayValue = getDisplayedValues()[newVal];

                  // takes care of null year
                  checkNullYear(oldVal, newDisplayValue );

                  boolean isPositivElement = isPositivElement();

                  // Rolling 9 to 0 is a carry into the next place: on the positive half it adds
                  // 10^position years, on the negative half it subtracts them. E.g. 1959 with the
                  // ones wheel now at 0 reads 1950 and becomes 1960.
                  if (oldDisplayValue.equals("9") && newDisplayValue.equals("0")) {
                        //up

                        if (isPositivElement)
                            dateChangeEvents.parentGoUp(HistoryDatePickerElement.this.position + 1);
                        else
                            dateChangeEvents.parentGoDown(HistoryDatePickerElement.this.position + 1);

                  }

                  // Rolling 0 to 9 is the matching borrow, stepping the next place the other way.
                  if (oldDisplayValue.equals("0") && newDisplayValue.equals("9")) {
                        if (isPositivElement)
                            dateChangeEvents.parentGoDown(HistoryDatePickerElement.this.position + 1);
                      else
                          dateChangeEvents.parentGoUp(HistoryDatePickerElement.this.position + 1);

                  }

                  // Runs after any jump, so all wheels are rewritten for the final year.
                  dateChangeEvents.refresh();
              }
          };
    }

    public int getPosition() {
        return position;
    }

    public boolean isPositivElement()
    {
        // The middle index counts as negative.
        return getValue() < MIDDLE_INDEX;
    }

    public boolean noZerosBefore(int historyDate0)
    {
        // True when this wheel is at or above the year's leading digit; e.g. for 150 it holds at
        // position 3 (150 < 1000) but not at position 2.
        return (Math.abs(historyDate0) < Math.pow(10, position));
    }

    public void setContext(DateChangeEvents context)
    {
        dateChangeEvents = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStateFromDate(HistoryDate historyDate)
    {
        boolean isPositive = historyDate.getYear() >= 0;
        boolean noZerosBefore = noZerosBefore(historyDate.getYear());

        int digit = getDigit(historyDate.getYear(), position);

        // Wheels at or above the leading digit sit next to the middle (indices 20 down to 12 for
        // digits 1 to 9 positive, 22 to 30 negative), so scrolling through the middle changes the
        // sign. Lower wheels use the blocks 2 to 11 or 31 to 40, where 0 and 9 are neighbours and
        // roll over. E.g. year 150 at position 2 gives index 11 - 5 = 6.
        if (isPositive)
            if (noZerosBefore)
                setValue(MIDDLE_INDEX - digit);
            else
                setValue(11 - digit);
        else
            if (noZerosBefore)
                setValue(MIDDLE_INDEX + digit);
            else
                setValue(31 + digit);
    }


}
