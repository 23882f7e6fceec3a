/*
 * Message 0 drives a repeating refresh of camera rows in the side menu while the fragment's
 * loading flag is set, and each pass reschedules itself 5 seconds later. A pass starts a Wi-Fi
 * scan unless the hotspot is on and gathers SSIDs from hotspot clients or from scan results. It
 * then marks and reorders the rows of the first camera group, but only when the drawer is open and
 * that group is expanded. DrawerToggle sends message 0 when the drawer opens and removes pending
 * ones when it closes.
 */
package com.zenlavik;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MenuHandler extends Handler {
	final SideMenuFragment fragment;

	MenuHandler(SideMenuFragment sidemenufragment) {
		super();
		fragment = sidemenufragment;
	}

	@Override
	public void handleMessage(Message message) {
		// Does nothing at all unless the fragment is added.
		if (!fragment.isAdded())
			return;
		switch (message.what) {
		default:
			return;

		case 0:
			break;
		}
		if (fragment.loading) {
			// No scan is started while the hotspot is enabled, because that path reads SSIDs from
			// preferences instead.
			if (!fragment.wifiManager.isHotspotEnabled())
				fragment.wifiManager.startScan();
			if (fragment.drawerLayout.isDrawerOpen(fragment.drawerContent)) {
				for (int i = 0; i < fragment.groupItems.size(); i++) {
					if (((MenuItem) fragment.groupItems.get(i)).type == 0) {
						if (fragment.menuList.isGroupExpanded(i)) {
							ArrayList<String> arraylist = new ArrayList<String>();
							String s = "";
							// With the hotspot on, SSIDs come from preferences keyed by each
							// client's map value. The connected one is found by comparing the map
							// key with the camera's ip.
							if (fragment.wifiManager.isHotspotEnabled()) {
								HashMap hashmap = fragment.wifiManager
										.getCameraMacs();
								// SSIDs remembered for the hotspot clients
								for (Object key : hashmap.keySet()) {
									String ssid = MyApplication.getPreferences()
											.getString(
													(String) hashmap.get(key),
													null);
									if (ssid != null) {
										arraylist.add(ssid);
										if (CameraSettings.ip != null
												&& CameraSettings.ip.equals(key))
											s = ssid;
									}
								}

							} else if (fragment.wifiManager.isWifiEnabled()) {
								if (fragment.wifiManager.isConnected())
									s = fragment.wifiManager.getConnectedSsid();
								List scanResults = fragment.wifiManager
										.getScanResults();
								if (scanResults != null) {
									for (ScanResult scanresult : (List<ScanResult>) scanResults) {
										String ssid = scanresult.SSID;
										if (ssid != null)
											arraylist.add(ssid.replace("\"", ""));
									}
								}
							}
							ArrayList arraylist1 = (ArrayList) fragment.childItems
									.get(i);
							boolean cameraAvailable = CameraStatus.isAvailable(false);
							int k = 0;
							for (int j = 0; j < arraylist1
									.size(); j++) {
								MenuItem menuitem = (MenuItem) arraylist1
										.get(j);
								// Connected rows go to index 0, and reachable ones go to index k,
								// after the rows already moved. For example, [A, B, C] with C
								// connected and B scanned becomes [B, A, C], then [C, B, A].
								if (menuitem.type == 0)
									if (cameraAvailable && menuitem.ssid.equals(s)) {
										menuitem.status = fragment.activity
												.getString(R.string.item_connected);
										arraylist1.remove(j);
										arraylist1.add(0, menuitem);
										k++;
									} else if (arraylist.contains(menuitem.ssid)) {
										menuitem.status = fragment.activity
												.getString(R.string.item_switchable);
										arraylist1.remove(j);
										arraylist1.add(k, menuitem);
										k++;
									} else {
										menuitem.status = fragment.activity
												.getString(R.string.item_not_found);
									}
							}

							fragment.menuAdapter.notifyDataSetChanged();
						}
						// Only the first camera group is refreshed.
						break;
					}
				}

			}
			// Rescheduled only while loading, so clearing the flag ends the loop after the current
			// pass.
			sendEmptyMessageDelayed(0, 5000L);
		}
	}
}
