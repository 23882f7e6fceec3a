package com.zenlavik;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer callbacks: onDrawerOpened marks the drawer as learned and starts the menu refresh, and
 * onDrawerClosed stops it.
 */
class DrawerToggle extends ActionBarDrawerToggle
{

    final SideMenuFragment fragment;

    DrawerToggle(SideMenuFragment sidemenufragment, Activity activity, DrawerLayout drawerlayout, int i, int j, int k)
    {
        super(activity, drawerlayout, i, j, k);
        fragment = sidemenufragment;
    }

    @Override
    public void onDrawerOpened(View view)
    {
        super.onDrawerOpened(view);
        if(!fragment.isAdded())
            return;
        // The preference is written only once, the first time the drawer opens.
        if(!fragment.drawerLearned)
        {
            fragment.drawerLearned = true;
            PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit().putBoolean("navigation_drawer_learned", true).apply();
        }
        // Sends message 0 at once instead of waiting for the next delayed one.
        if(fragment.loading)
            fragment.mainHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
        if(!fragment.isAdded())
        {
            return;
        } else
        {
            // Drops any pending message 0 so that no refresh runs after this.
            fragment.mainHandler.removeMessages(0);
            return;
        }
    }
}
