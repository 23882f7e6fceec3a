/*
 * Starts the time step after a date is confirmed. It sets the shared Calendar's hour and minute to
 * now and its seconds to zero. It then opens a time picker titled with the chosen date; changes go
 * to TimeChangeListener and the confirm goes to TimeConfirmListener.
 */
package com.zenlavik.widget;

import com.zenlavik.eeyelog.R;

import java.util.Calendar;

class TimePickListener implements OnSelectListener
{

    TimePickListener(ClockSetListener clocksetlistener, Calendar calendar1)
    {
        parent = clocksetlistener;
        calendar = calendar1;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        Calendar calendar1 = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE));
        // The picker sets only hour and minute, so zeroing seconds makes the sent time end in :00.
        calendar.set(Calendar.SECOND, 0);
        (new PickerDialog(parent.activity)).setTitleText(pickerdialog.getTitleText()).setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), new TimeChangeListener(this)).setNegativeAction(parent.host.context.getString(R.string.btn_ok), new TimeConfirmListener(this), true).setPositiveAction(parent.host.context.getString(R.string.btn_cancel), null, true).show();
    }

    final ClockSetListener parent;
    final Calendar calendar;
}
