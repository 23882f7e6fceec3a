/*
 * Cancel action for the progress dialog: choosing it selects side-menu item 0, whatever dialog or
 * button index is passed in.
 */
package com.zenlavik;

import com.zenlavik.widget.OnSelectListener;
import com.zenlavik.widget.PickerDialog;

class CancelClickListener implements OnSelectListener
{
    final DialogHandler handler;

    CancelClickListener(DialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSelect( PickerDialog dialog, int which ) {
        SideMenuFragment.selectItem( 0 );
    }
}
