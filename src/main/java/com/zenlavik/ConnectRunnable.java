/*
 * Runs on a worker thread started by GroupClickListener. It drops the camera connection and resets
 * the joined Wi-Fi network if there is one, then posts ConnectCheckRunnable through runOnMain to
 * refresh the UI.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class ConnectRunnable implements Runnable {
    final GroupClickListener owner;

    ConnectRunnable(GroupClickListener groupclicklistener)
    {
        super();
        owner = groupclicklistener;
    }

    @Override
    public void run()
    {
        CameraController.disconnect();
        if(owner.fragment.wifiManager.isConnected())
            owner.fragment.wifiManager.resetConnection(owner.fragment.wifiManager.getConnectedSsid());
        owner.fragment.runOnMain(new ConnectCheckRunnable(this));
    }
}
