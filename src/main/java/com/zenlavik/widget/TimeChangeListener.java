/*
 * Copies the hour and minute from the time picker into TimePickListener's Calendar, which
 * SyncTimeTask later sends to the camera.
 */
package com.zenlavik.widget;

import java.util.Calendar;

class TimeChangeListener implements OnTimeSetListener
{

    TimeChangeListener(TimePickListener timepicklistener)
    {
        parent = timepicklistener;
    }

    @Override
    public void onTimeSet(PickerDialog pickerdialog, int i, int j)
    {
        parent.calendar.set(Calendar.HOUR_OF_DAY, i);
        parent.calendar.set(Calendar.MINUTE, j);
    }

    final TimePickListener parent;
}
