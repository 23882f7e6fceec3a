/*
 * Handles taps on side-menu child rows: the tapped MenuItem's type picks the action, and most
 * types just open a SettingDialog with a dialog number. Camera rows (type 0) instead branch on
 * their status text, which the menu refresh code sets to one of three localized strings, so what a
 * tap does depends on that refresh having run. The listener reads the fragment's childItems,
 * activity and wifiManager, and a connected row asks the fragment to update the menu.
 */
package com.zenlavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.SettingDialog;

import java.util.ArrayList;

class ChildClickListener implements ExpandableListView.OnChildClickListener
{
    final SideMenuFragment fragment;

    ChildClickListener(SideMenuFragment sidemenufragment)
    {
        super();
        fragment = sidemenufragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l)
    {
        // childItems holds one ArrayList per group, with i as the group position and j as the
        // child position, so the row is childItems[i][j]. An out-of-range pair throws from
        // ArrayList.get.
        MenuItem item = (MenuItem)((ArrayList)fragment.childItems.get(i)).get(j);
        switch(item.type)
        {
        case 0:
            // Status is matched against the localized strings, so a status that is none of the
            // three falls through to the final break with no action.
            if(item.status.equals(fragment.activity.getString(R.string.item_connected)))
            {
                fragment.updateMenu();
                break;
            }
            if(item.status.equals(fragment.activity.getString(R.string.item_switchable)))
            {
                // A switchable camera whose SSID is already the joined network is switched to
                // directly. Any other reachable SSID opens dialog 1 with the SSID in the bundle
                // under "ssid".
                if(item.ssid.equals(fragment.wifiManager.getConnectedSsid()))
                {
                    MainActivity.instance.startCameraSwitch(item.ssid, false);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ssid", item.ssid);
                SettingDialog.open(fragment.activity, 1, bundle);
                break;
            }
            // A camera not seen in the scan opens dialog 2, which also carries its SSID.
            if(item.status.equals(fragment.activity.getString(R.string.item_not_found)))
            {
                Bundle bundle = new Bundle();
                bundle.putString("ssid", item.ssid);
                SettingDialog.open(fragment.activity, 2, bundle);
            }
            break;

        // Type 1 opens the system Wi-Fi settings screen through the platform action string.
        case 1:
            fragment.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            break;

        // From here each type maps to a fixed dialog number. Types 2 and 3 open dialogs 3 and 4.
        // Types 4 and 5 have no case, so they fall to default and do nothing.
        case 2:
            SettingDialog.open(fragment.activity, 3, null);
            break;

        case 3:
            SettingDialog.open(fragment.activity, 4, null);
            break;

        // Types 6 through 32 open the dialog one lower: type 6 opens 5, and type 32 opens 31.
        case 6:
            SettingDialog.open(fragment.activity, 5, null);
            break;

        case 7:
            SettingDialog.open(fragment.activity, 6, null);
            break;

        case 8:
            SettingDialog.open(fragment.activity, 7, null);
            break;

        case 9:
            SettingDialog.open(fragment.activity, 8, null);
            break;

        case 10:
            SettingDialog.open(fragment.activity, 9, null);
            break;

        case 11:
            SettingDialog.open(fragment.activity, 10, null);
            break;

        case 12:
            SettingDialog.open(fragment.activity, 11, null);
            break;

        case 13:
            SettingDialog.open(fragment.activity, 12, null);
            break;

        case 14:
            SettingDialog.open(fragment.activity, 13, null);
            break;

        case 15:
            SettingDialog.open(fragment.activity, 14, null);
            break;

        case 16:
            SettingDialog.open(fragment.activity, 15, null);
            break;

        case 17:
            SettingDialog.open(fragment.activity, 16, null);
            break;

        case 18:
            SettingDialog.open(fragment.activity, 17, null);
            break;

        case 19:
            SettingDialog.open(fragment.activity, 18, null);
            break;

        case 20:
            SettingDialog.open(fragment.activity, 19, null);
            break;

        case 21:
            SettingDialog.open(fragment.activity, 20, null);
            break;

        case 22:
            SettingDialog.open(fragment.activity, 21, null);
            break;

        case 23:
            SettingDialog.open(fragment.activity, 22, null);
            break;

        case 24:
            SettingDialog.open(fragment.activity, 23, null);
            break;

        case 25:
            SettingDialog.open(fragment.activity, 24, null);
            break;

        case 26:
            SettingDialog.open(fragment.activity, 25, null);
            break;

        case 27:
            SettingDialog.open(fragment.activity, 26, null);
            break;

        case 28:
            SettingDialog.open(fragment.activity, 27, null);
            break;

        case 29:
            SettingDialog.open(fragment.activity, 28, null);
            break;

        case 30:
            SettingDialog.open(fragment.activity, 29, null);
            break;

        case 31:
            SettingDialog.open(fragment.activity, 30, null);
            break;

        case 32:
            SettingDialog.open(fragment.activity, 31, null);
            break;

        // Types 33 through 45 open the dialog with the same number.
        case 33:
            SettingDialog.open(fragment.activity, 33, null);
            break;

        case 34:
            SettingDialog.open(fragment.activity, 34, null);
            break;

        case 35:
            SettingDialog.open(fragment.activity, 35, null);
            break;

        case 36:
            SettingDialog.open(fragment.activity, 36, null);
            break;

        case 37:
            SettingDialog.open(fragment.activity, 37, null);
            break;

        case 38:
            SettingDialog.open(fragment.activity, 38, null);
            break;

        case 39:
            SettingDialog.open(fragment.activity, 39, null);
            break;

        case 40:
            SettingDialog.open(fragment.activity, 40, null);
            break;

        case 41:
            SettingDialog.open(fragment.activity, 41, null);
            break;

        case 42:
            SettingDialog.open(fragment.activity, 42, null);
            break;

        case 43:
            SettingDialog.open(fragment.activity, 43, null);
            break;

        case 44:
            SettingDialog.open(fragment.activity, 44, null);
            break;

        case 45:
            SettingDialog.open(fragment.activity, 45, null);
            break;

        // Type 46 opens dialog 32, the one number the ranges above skip, and type 47 opens 46.
        case 46:
            SettingDialog.open(fragment.activity, 32, null);
            break;

        case 47:
            SettingDialog.open(fragment.activity, 46, null);
            break;

        default:
            break;
        }
        // Returning false reports the click as not consumed, so the ExpandableListView still runs
        // its own child-click handling.
        return false;
    }
}
