/*
 * Copies the date chosen in the picker into the Calendar shared with ClockSetListener, then
 * retitles the picker with that date.
 */
package com.zenlavik.widget;

import android.text.format.DateUtils;

import java.util.Calendar;

class DateChangeListener implements OnDateSetListener
{

    DateChangeListener(ClockSetListener clocksetlistener, Calendar calendar1)
    {
        parent = clocksetlistener;
        calendar = calendar1;
    }

    @Override
    public void onDateSet(PickerDialog pickerdialog, int i, int j, int k)
    {
        // j is a zero-based month, as Calendar expects and as DatePickerChangeListener passes it.
        calendar.set(Calendar.YEAR, i);
        calendar.set(Calendar.MONTH, j);
        calendar.set(Calendar.DAY_OF_MONTH, k);
        String s = DateUtils.formatDateTime(pickerdialog.getContext(), calendar.getTimeInMillis(), 98326);
        pickerdialog.setTitleText(s);
    }

    final ClockSetListener parent;
    final Calendar calendar;
}
