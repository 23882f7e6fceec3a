/*
 * Keeps a Calendar and the hour and minute pickers in step, then passes the new hour and minute to
 * the optional listener.
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

import java.util.Calendar;

class TimePickerChangeListener
    implements NumberPicker.OnValueChangeListener
{

    TimePickerChangeListener(PickerDialog pickerdialog, Calendar calendar1, OnTimeSetListener ontimesetlistener)
    {
        dialog = pickerdialog;
        calendar = calendar1;
        listener = ontimesetlistener;
    }

    @Override
    public void onValueChange(NumberPicker numberpicker, int i, int j)
    {
        if (numberpicker == dialog.minutePicker)
        {
            // A jump from 59 to 0 counts as a forward scroll and adds one minute, carrying into
            // the next hour: 10:59 becomes 11:00. A jump from 0 to 59 subtracts one minute, and
            // other changes add j - i.
            if (i == 59 && j == 0)
                calendar.add(Calendar.MINUTE, 1);
            else
            if (i == 0 && j == 59)
                calendar.add(Calendar.MINUTE, -1);
            else
                calendar.add(Calendar.MINUTE, j - i);
        } else
        if (numberpicker == dialog.hourPicker)
            calendar.set(Calendar.HOUR_OF_DAY, j);
        // Both pickers are rewritten from the Calendar because a minute wrap can change the hour.
        // Hour changes are set directly, so 23 to 0 keeps the same date.
        dialog.minutePicker.setValue(calendar.get(Calendar.MINUTE));
        dialog.hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        if (listener != null)
            listener.onTimeSet(dialog, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    final PickerDialog dialog;
    final Calendar calendar;
    final OnTimeSetListener listener;
}
