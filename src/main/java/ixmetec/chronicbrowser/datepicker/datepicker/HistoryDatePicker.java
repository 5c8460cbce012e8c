/*
 * Combines a column of digit wheels and a month wheel into one year-month date, with an optional
 * era label. Changes arrive through the DateChangeEvents callbacks or the month listener. Each
 * change is turned into a HistoryDate by reading every wheel. It then goes back through setDate,
 * which repositions all wheels, clamps the date to the bounds, adjusts visibility and notifies the
 * dialog. The wheel views must already exist in the dialog when the constructor runs.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.HistoryDate;

public class HistoryDatePicker implements DateChangeEvents
{
    private final NumberPicker numberPickerMonth;
    private final TextView adbc;
    private List<String> monthes;
    private String BC_STRING;
    private String AD_STRING;
    private final DateChangable dateChangable;
    private HistoryDate minDate;
    private HistoryDate maxDate;
    /**
     * Digit wheels run from the highest place to the lowest. getYearNumber takes the sign from the
     * first non-zero wheel, so this order matters.
     */
    List<HistoryDatePickerElement> numberElements;

    private final HistoryDatePickerElement numberPickerYear;
    private final HistoryDatePickerElement numberPickerDecade;
    private final HistoryDatePickerElement numberPickerCentury;
    private final HistoryDatePickerElement numberPickerMill;
    private final HistoryDatePickerElement numberPickerMill2;


    /**
     * Years above this show the month wheel; at or below it the month wheel is hidden.
     */
    public static final int MONTH_YEAR_TO_SHOW = 1888;


    public HistoryDatePicker(DatePickerDialog context, HistoryDate _currentDate, HistoryDate _maxDate, HistoryDate _minDate, List<String> monthes, String afterChrist, String beforeChrist)
    {
        dateChangable = context;
        this.monthes = monthes;

        AD_STRING = afterChrist;
        BC_STRING = beforeChrist;

        numberElements = new ArrayList<>();

        numberPickerMill2 = context.findViewById(R.id.date_mill2);
        numberPickerMill = context.findViewById(R.id.date_mill);
        numberPickerCentury = context.findViewById(R.id.date_century);
        numberPickerDecade = context.findViewById(R.id.date_decade);
        numberPickerYear = context.findViewById(R.id.date_year);

        numberElements.addAll(Arrays.asList(numberPickerMill2, numberPickerMill, numberPickerCentury, numberPickerDecade, numberPickerYear));

        for (HistoryDatePickerElement element : numberElements)
            element.setContext(this);


        numberPickerMonth = context.findViewById(R.id.date_month);

        // The month wheel wraps. Passing from index 11 (month 1) to index 0 (month 12) moves to
        // the previous year, and the reverse wrap moves to the next year; other moves keep the
        // year.
        numberPickerMonth.setOnValueChangedListener((picker, oldVal, newVal) ->
        {

            HistoryDate historyDate = getSelectedHistoryDate();

            if (oldVal == 11 && newVal == 0)
                historyDate.setDate(historyDate.getYear()-1, 12, historyDate.getDay());
            else if (oldVal == 0 && newVal == 11)
                historyDate.setDate(historyDate.getYear()+1, 1, historyDate.getDay());
            setDate(historyDate);


        });

        adbc = context.findViewById(R.id.date_adbc);

        maxDate = _maxDate;
        minDate = _minDate;

        initMonthValues(numberPickerMonth);

        setDate(_currentDate);
    }

    /**
     * A date beyond a bound is clamped to one year inside it, e.g. past max 2025 gives 2024. It
     * then re-enters setDate so the wheels show the clamped date, and the caller continues with
     * the returned date.
     */
    private HistoryDate checkBounds(HistoryDate historyDate)
    {
        // check maxDate
        if (historyDate.isGreaterThen(maxDate)) {
            historyDate = new HistoryDate(maxDate);
            historyDate.minusYear();
            setDate(historyDate);
        }
        // check mindate

        if (historyDate.isLessThen(minDate)) {
            historyDate = new HistoryDate(minDate);
            historyDate.addYear();
            setDate(historyDate);
        }

        return historyDate;

    }


    /**
     * returns the selected historyDate of the wheels
     *
     * @return the date built from the year wheels and the month picker
     */
    private HistoryDate getSelectedHistoryDate()
    {
        // The month is 12 minus the wheel index because the names were reversed: index 0 gives 12
        // and index 11 gives 1. The day is always 1.
        int dayCount = 12 - numberPickerMonth.getValue();

        int yearNumber = getYearNumber();

        return new HistoryDate(yearNumber, dayCount, 1);
    }

    private int getYearNumber()
    {
        // This stays null until a non-zero wheel is read. The early return for an all-zero reading
        // keeps it from being unboxed while null.
        Boolean usePostiv = null;
        double yearValue = 0;

        for (HistoryDatePickerElement numberElement : numberElements) {
            int value = numberElement.getIntValue();

            if (value != 0 && usePostiv == null)
                usePostiv = value > 0;

            int position = numberElement.getPosition();
            // Each wheel adds its digit times 10^(position-1); e.g. digits 1, 9, 5, 0 at positions
            // 4 to 1 on the positive half give 1950.
            yearValue += Math.abs(value) * Math.pow(10, position - 1);
        }

        if (yearValue == 0)
            return 1;

        return usePostiv ? (int) yearValue : -(int) yearValue;
    }


    private void initMonthValues(NumberPicker monthPicker)
    {
        // Reverses the passed list in place, so display index 0 holds the last name. The
        // 12-minus-index mapping in getSelectedHistoryDate and setDate depends on this.
        Collections.reverse(monthes);

        String[] months = monthes.toArray(new String[0]);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);
        monthPicker.setWrapSelectorWheel(true);
    }


    private void setAdState(boolean b)
    {
        if (b) adbc.setText(AD_STRING);
        else
            adbc.setText(BC_STRING);
    }

    private void setDate(HistoryDate historyDate)
    {
        // The wheels are set before the bounds check. An out-of-range date is first applied and
        // then overwritten by the nested setDate in checkBounds, and the listener is notified by
        // both calls.
        for (HistoryDatePickerElement numberElement : numberElements)
            numberElement.setStateFromDate(historyDate);

        // month value
        int month = 12 - historyDate.getMonth();
        numberPickerMonth.setValue(month);

        historyDate = checkBounds(historyDate);
        showHideElements(historyDate);

        setAdState(historyDate.isAd());

        dateChangable.setDate(historyDate);
    }

    private void showHideElements(HistoryDate historyDate)
    {
        // The fifth wheel appears only for years of -10000 and below. The month wheel appears only
        // after 1888, and the era label only for years up to 300.
        if (historyDate.getYear() <= -10000) {
            numberPickerMill2.setVisibility(View.VISIBLE);
        } else {
            numberPickerMill2.setVisibility(View.INVISIBLE);
            numberPickerMill2.setVisibility(View.GONE);
        }

        if (historyDate.getYear() > MONTH_YEAR_TO_SHOW) {
            numberPickerMonth.setVisibility(View.VISIBLE);
            adbc.setVisibility(View.INVISIBLE);
            adbc.setVisibility(View.GONE);
        } else if (historyDate.getYear() > 300) {
            numberPickerMonth.setVisibility(View.INVISIBLE);
            numberPickerMonth.setVisibility(View.GONE);
            adbc.setVisibility(View.INVISIBLE);
            adbc.setVisibility(View.GONE);
        } else {
            numberPickerMonth.setVisibility(View.INVISIBLE);
            numberPickerMonth.setVisibility(View.GONE);
            adbc.setVisibility(View.VISIBLE);

        }
    }

    public void doStep(int step)
    {
        // Reads the wheels as they are now, so a wheel that just rolled over is already counted
        // before the step is added.
        HistoryDate currentDate = getSelectedHistoryDate();

        currentDate.addYears(step);
        setDate(currentDate);
    }

    // start DateChangeEvents Methods

    @Override
    public void refresh()
    {
        // Re-reads all wheels and writes them back, which moves each wheel to its canonical index
        // for the resulting year.
        setDate(getSelectedHistoryDate());
    }

    @Override
    public void setYear(int i)
    {
        setDate(new HistoryDate(i));
    }

    @Override
    public void parentGoDown(int position)
    {
        // position is the place above the wheel that rolled, so the step is 10^(position-1); e.g.
        // position 2 moves ten years.
        doStep(-getMoveStep(position));
    }

    @Override
    public void parentGoUp(int position)
    {
        doStep(getMoveStep(position));
    }

    // end DateChangeEvents Methods


    public int getMoveStep(int position)
    {
        // Position 1 gives 1 and position 3 gives 100.
        return (int) Math.pow(10, position - 1);
    }
}
