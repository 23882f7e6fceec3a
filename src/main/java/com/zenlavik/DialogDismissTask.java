/*
 * Closes every picker dialog and selects side-menu item 0, but only if the given dialog is still
 * shown, so a late run changes nothing.
 */
package com.zenlavik;

import com.zenlavik.widget.PickerDialog;

class DialogDismissTask implements Runnable
{
    final MainActivity activity;
    final PickerDialog dialog;

    DialogDismissTask(MainActivity activity, PickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if ( dialog.isDialogShown() ) {
            PickerDialog.dismissAll();
            SideMenuFragment.selectItem( 0 );
        }
    }
}
