/*
 * Reacts to Wi-Fi scan result broadcasts while the side drawer is open by relabeling camera rows
 * in the first camera group of the side menu. It is the same pass MenuHandler runs on a timer, but
 * without the hotspot path or rescheduling. The row whose SSID is the joined network becomes
 * connected, rows seen in the scan become switchable and the rest become not found. The list is
 * then reordered so that connected and switchable rows come first.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.util.ArrayList;
import java.util.List;

class WifiScanReceiver extends BroadcastReceiver
{

    final SideMenuFragment fragment;

    WifiScanReceiver(SideMenuFragment sidemenufragment)
    {
        super();
        fragment = sidemenufragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Acts only on scan results, and only while the drawer is open.
        if(intent.getAction().equals("android.net.wifi.SCAN_RESULTS") && fragment.drawerLayout.isDrawerOpen(fragment.drawerContent))
        {
            for(int i = 0; i < fragment.groupItems.size(); i++)
            {
                if(((MenuItem)fragment.groupItems.get(i)).type == 0)
                {
                    if(fragment.menuList.isGroupExpanded(i))
                    {
                        ArrayList<String> foundSsids = new ArrayList<String>();
                        String connectedSsid = fragment.wifiManager.isConnected() ? fragment.wifiManager.getConnectedSsid() : "";
                        List scanResults = fragment.wifiManager.getScanResults();
                        if(scanResults != null)
                        {
                            // Quotes are stripped from each scanned SSID, so quoted and unquoted
                            // forms compare equal to a row's ssid.
                            for(ScanResult scanresult : (List<ScanResult>)scanResults)
                            {
                                String ssid = scanresult.SSID;
                                if(ssid != null)
                                    foundSsids.add(ssid.replace("\"", ""));
                            }
                        }
                        ArrayList arraylist = (ArrayList)fragment.childItems.get(i);
                        // Camera availability is read once per broadcast, and a row is marked
                        // connected only when it is true and the SSID matches.
                        boolean flag = CameraStatus.isAvailable(false);
                        // j counts the rows already moved to the front, so the next switchable row
                        // goes right after them. For example, [A, B, C] with B scanned and C
                        // connected becomes [B, A, C], then [C, B, A].
                        int j = 0;
                        // Connected camera first, then reachable ones
                        for(int k = 0; k < arraylist.size(); k++)
                        {
                            MenuItem menuitem = (MenuItem)arraylist.get(k);
                            if(menuitem.type == 0)
                            {
                                if(flag && menuitem.ssid.equals(connectedSsid))
                                {
                                    menuitem.status = fragment.activity.getString(R.string.item_connected);
                                    arraylist.remove(k);
                                    arraylist.add(0, menuitem);
                                    j++;
                                } else
                                if(foundSsids.contains(menuitem.ssid))
                                {
                                    menuitem.status = fragment.activity.getString(R.string.item_switchable);
                                    arraylist.remove(k);
                                    arraylist.add(j, menuitem);
                                    j++;
                                } else
                                {
                                    menuitem.status = fragment.activity.getString(R.string.item_not_found);
                                }
                            }
                        }

                        // Notifying the adapter is what makes the new statuses and order visible.
                        fragment.menuAdapter.notifyDataSetChanged();
                    }
                    // Returns after the first camera group, whether or not that group is expanded.
                    return;
                }
            }
        }
    }
}
