/*
 * Formats hour values as two zero-padded digits, so 9 shows as "09" and 23 as "23".
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

class HourFormatter
    implements NumberPicker.Formatter
{

    HourFormatter(PickerDialog pickerdialog)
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
