/*
 * Formats day values as two zero-padded digits, so 7 shows as "07" and 31 as "31".
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

class DayFormatter
    implements NumberPicker.Formatter
{

    DayFormatter(PickerDialog pickerdialog)
    {
        dialog = pickerdialog;
    }

    @Override
    public String format(int i)
    {
        return String.format("%02d", new Object[] {
            Integer.valueOf(i)
        });
    }

    final PickerDialog dialog;
}
