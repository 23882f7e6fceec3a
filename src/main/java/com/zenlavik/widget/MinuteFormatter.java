/*
 * Formats minute values as two zero-padded digits, so 5 shows as "05" and 59 as "59".
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

class MinuteFormatter
    implements NumberPicker.Formatter
{

    MinuteFormatter(PickerDialog pickerdialog)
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
