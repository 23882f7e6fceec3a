package com.zenlavik.widget;

class TimeChangeListener implements OnTimeSetListener
{

    TimeChangeListener(TimePickListener timepicklistener)
    {
        parent = timepicklistener;
    }

    @Override
    public void onTimeSet(PickerDialog pickerdialog, int i, int j)
    {
        // Writes into the shared calendar that SyncTimeTask later sends. The hour is 0 to 23.
        parent.calendar.set(11, i);
        parent.calendar.set(12, j);
    }

    final TimePickListener parent;
}
