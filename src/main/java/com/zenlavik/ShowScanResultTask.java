/*
 * Sets the activity's title, on the UI thread, to the map value for key, which is the SSID of the
 * candidate being tried.
 */
package com.zenlavik;

import java.util.HashMap;

class ShowScanResultTask implements Runnable
{
    final ScanTask parent;
    final HashMap map;
    final String key;

    ShowScanResultTask(ScanTask parent, HashMap map, String key) {
        this.parent = parent;
        this.map = map;
        this.key = key;
    }

    @Override
    public void run() {
        parent.activity.titleView.setText( (CharSequence) map.get( key ) );
    }
}
