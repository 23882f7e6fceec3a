/*
 * Formats month values as two zero-padded digits; the picker passes 1–12, so 3 shows as "03".
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

class MonthFormatter
    implements NumberPicker.Formatter
{

    MonthFormatter(PickerDialog pickerdialog)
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
