/*
 * Starts connecting with the stored SSID on the UI thread, but only if the dialog is still shown.
 */
package com.zenlavik;

class ShowDialogUiTask implements Runnable
{
    final ShowDialogTask parent;

    ShowDialogUiTask(ShowDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if ( parent.dialog.isDialogShown() )
            parent.activity.startConnecting( parent.dialog, parent.ssid );
    }
}
