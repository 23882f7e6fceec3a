/*
 * On confirm in the time picker, starts SyncTimeTask on a new thread to send the chosen date and
 * time.
 */
package com.zenlavik.widget;

class TimeConfirmListener implements OnSelectListener
{

    TimeConfirmListener(TimePickListener timepicklistener)
    {
        parent = timepicklistener;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        (new Thread(new SyncTimeTask(this))).start();
    }

    final TimePickListener parent;
}
