/*
 * Holds one select-list row's text and icon views, so a reused row skips the lookups.
 */
package com.zenlavik.widget;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
{

    ItemViewHolder(PickerDialog pickerdialog)
    {
        dialog = pickerdialog;
    }

    final PickerDialog dialog;
    TextView text;
    ImageView icon;
}
