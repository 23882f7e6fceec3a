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
            // A change from 59 to 0 is the picker wrapping, so one minute is added and the hour
            // carries; for example, 10:59 becomes 11:00. A change from 0 to 59 steps back the same
            // way.
            if (i == 59 && j == 0)
                calendar.add(12, 1);
            else
            if (i == 0 && j == 59)
                calendar.add(12, -1);
            else
                calendar.add(12, j - i);
        } else
        if (numberpicker == dialog.hourPicker)
            calendar.set(11, j);
        // Both pickers are reread from the calendar because a minute step can change the hour.
        dialog.minutePicker.setValue(calendar.get(12));
        dialog.hourPicker.setValue(calendar.get(11));
        if (listener != null)
            listener.onTimeSet(dialog, calendar.get(11), calendar.get(12));
    }

    final PickerDialog dialog;
    final Calendar calendar;
    final OnTimeSetListener listener;
}
