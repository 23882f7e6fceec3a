/*
 * Keeps a Calendar and the day, month and year pickers in step. A day or month change is applied
 * as a Calendar step, so it can roll into the next field; a year change is set directly. Afterward
 * every picker is rewritten from the Calendar, and the optional listener then gets the new date.
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

import java.util.Calendar;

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
        // Pickers are matched by identity with the dialog's fields; any other picker still
        // triggers the resync below.
        if (numberpicker == dialog.dayPicker)
        {
            int k = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Going from the last day to 1 (old i, new j) counts as scrolling past the end. In a
            // 30-day month, 30 to 1 adds one day and moves into the next month, and 1 to 30 goes
            // back one day. Any other change adds j - i days.
            if (i == k && j == 1)
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            else
            if (i == 1 && j == k)
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            else
                calendar.add(Calendar.DAY_OF_MONTH, j - i);
            // wrap the year around within 1900..2100
            if (calendar.get(Calendar.YEAR) > 2100)
                calendar.set(Calendar.YEAR, 1900);
            else
            if (calendar.get(Calendar.YEAR) < 1900)
                calendar.set(Calendar.YEAR, 2100);
        } else
        if (numberpicker == dialog.monthPicker)
        {
            // Same rule for months: 12 to 1 moves forward one month into the next year, and 1 to
            // 12 moves back. Otherwise the difference is added.
            if (i == 12 && j == 1)
                calendar.add(Calendar.MONTH, 1);
            else
            if (i == 1 && j == 12)
                calendar.add(Calendar.MONTH, -1);
            else
                calendar.add(Calendar.MONTH, j - i);
            // Month steps can also leave the 1900–2100 span, so the year is wrapped here as well.
            if (calendar.get(Calendar.YEAR) > 2100)
                calendar.set(Calendar.YEAR, 1900);
            else
            if (calendar.get(Calendar.YEAR) < 1900)
                calendar.set(Calendar.YEAR, 2100);
        } else
        if (numberpicker == dialog.yearPicker)
            calendar.set(Calendar.YEAR, j);
        // The day range is reset first because the month may have changed; moving into February,
        // for example, lowers the maximum to 28 or 29.
        dialog.dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dialog.dayPicker.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        dialog.dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // The picker shows months 1–12, while Calendar keeps them as 0–11.
        dialog.monthPicker.setValue(1 + calendar.get(Calendar.MONTH));
        dialog.yearPicker.setValue(calendar.get(Calendar.YEAR));
        // The listener receives the zero-based month.
        if (listener != null)
            listener.onDateSet(dialog, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    final PickerDialog dialog;
    final Calendar calendar;
    final OnDateSetListener listener;
}
