/*
 * Shows the year picker as a dialog. onCreate inflates the layout, loads the short month names and
 * the two era labels for the app language, and builds a HistoryDatePicker on the dialog's views,
 * starting at the current date. The picker reports each chosen date back through setDate, which
 * forwards it to the hosting Context, so that Context must implement DateChangable.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import ixmetec.chronicbrowser.ActualDate;
import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.HistoryDate;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.R;

public class DatePickerDialog extends Dialog implements DateChangable, View.OnClickListener
{

    public Context context;
    public Dialog d;
    private HistoryDatePicker datePicker;
    private DateChangable dateChangable;
    private AppProperties appProperties;


    public DatePickerDialog(Context context, AppProperties appProperties)
    {
        super(context, R.style.DatePickerDialogStyle);
        this.context = context;

        // The cast throws ClassCastException when the Context does not implement DateChangable.
        dateChangable = (DateChangable) context;
        this.appProperties = appProperties;

    }

    @Override
    public void onClick(View v)
    {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.datepicker);

        // The resource is picked by language suffix and holds the month names separated by
        // semicolons.
        String[] monthes = IndependentVersionTransitionHelper.getStringResourceByName(context, "monthshort_" + appProperties.getAppLanguage()).split(";");
        String beforeChrist = IndependentVersionTransitionHelper.getStringResourceByName(context, "bc_" + appProperties.getAppLanguage());
        String afterChrist = IndependentVersionTransitionHelper.getStringResourceByName(context, "ad_" + appProperties.getAppLanguage());

        // This must run after setContentView, because the picker looks up its wheels on this
        // dialog. The arguments are the start date, the upper bound 2025 and the lower bound
        // -12001.
        datePicker = new HistoryDatePicker(this, new HistoryDate(ActualDate.value()), new HistoryDate(2025), new HistoryDate(-12001), Arrays.asList(monthes),afterChrist, beforeChrist );
    }



    @Override
    public void setDate(HistoryDate historyDate) {
        dateChangable.setDate(historyDate);
    }
}
