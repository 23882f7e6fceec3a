/*
 * Formats years with at least four digits, zero-padded, so 2100 stays "2100" and 999 becomes
 * "0999".
 */
package com.zenlavik.widget;

import android.widget.NumberPicker;

class YearFormatter
    implements NumberPicker.Formatter
{

    YearFormatter(PickerDialog pickerdialog)
    {
        dialog = pickerdialog;
    }

    @Override
    public String format(int i)
    {
        return String.format("%04d", new Object[] {
            Integer.valueOf(i)
        });
    }

    final PickerDialog dialog;
}
