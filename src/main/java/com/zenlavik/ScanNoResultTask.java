/*
 * UI-thread step for a scan that found no candidates: shows the disconnect state with the scan's
 * dialog and SSID.
 */
package com.zenlavik;

class ScanNoResultTask implements Runnable
{
    final ScanTask parent;

    ScanNoResultTask(ScanTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showDisconnect( parent.dialog, parent.ssid );
    }
}
