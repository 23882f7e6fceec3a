/*
 * Cancel button of the reconnect dialog: if the dialog was built with retry set, a camera switch
 * restarts without an SSID; otherwise nothing happens.
 */
package com.zenlavik;

import com.zenlavik.widget.OnSelectListener;
import com.zenlavik.widget.PickerDialog;

class ReconnectCancelListener implements OnSelectListener
{
    final ReconnectDialogTask parent;

    ReconnectCancelListener(ReconnectDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSelect( PickerDialog dialog, int which ) {
        if ( parent.retry )
            parent.activity.startCameraSwitch( null, false );
    }
}
