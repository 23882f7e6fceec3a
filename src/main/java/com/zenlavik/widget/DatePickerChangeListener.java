package com.zenlavik.widget;

import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Keeps the day, month and year pickers consistent with one calendar whenever any of them changes.
 */
class DatePickerChangeListener
    implements NumberPicker.OnValueChangeListener
{

    DatePickerChangeListener(PickerDialog pickerdialog, Calendar calendar1, OnDateSetListener ondatesetlistener)
    {
        dialog = pickerdialog;
        calendar = calendar1;
        listener = ondatesetlistener;
    }

    @Override
    public void onValueChange(NumberPicker numberpicker, int i, int j)
    {
        if (numberpicker == dialog.dayPicker)
        {
            // Read before the date changes, so k is the current month's length and matches the day
            // picker's maximum.
            int k = calendar.getActualMaximum(5);
            // A jump from the last day to 1 is the picker wrapping, so the date moves one day
            // forward into the next month. For example, Jan 31 becomes Feb 1. A jump from 1 to the
            // last day steps back one day.
            if (i == k && j == 1)
                calendar.add(5, 1);
            else
            if (i == 1 && j == k)
                calendar.add(5, -1);
            else
                calendar.add(5, j - i);
            // wrap the year around within 1900..2100
            if (calendar.get(1) > 2100)
                calendar.set(1, 1900);
            else
            if (calendar.get(1) < 1900)
                calendar.set(1, 2100);
        } else
        if (numberpicker == dialog.monthPicker)
        {
            // Months wrap the same way: going from 12 to 1 moves to January of the next year.
            if (i == 12 && j == 1)
                calendar.add(2, 1);
            else
            if (i == 1 && j == 12)
                calendar.add(2, -1);
            else
                calendar.add(2, j - i);
            if (calendar.get(1) > 2100)
                calendar.set(1, 1900);
            else
            if (calendar.get(1) < 1900)
                calendar.set(1, 2100);
        } else
        if (numberpicker == dialog.yearPicker)
            calendar.set(1, j);
        // The day range is reset because the month length may have changed. The month picker is
        // 1-based, while Calendar.MONTH is 0-based.
        dialog.dayPicker.setMaxValue(calendar.getActualMaximum(5));
        dialog.dayPicker.setMinValue(calendar.getActualMinimum(5));
        dialog.dayPicker.setValue(calendar.get(5));
        dialog.monthPicker.setValue(1 + calendar.get(2));
        dialog.yearPicker.setValue(calendar.get(1));
        // The listener receives the zero-based month.
        if (listener != null)
            listener.onDateSet(dialog, calendar.get(1), calendar.get(2), calendar.get(5));
    }

    final PickerDialog dialog;
    final Calendar calendar;
    final OnDateSetListener listener;
}
