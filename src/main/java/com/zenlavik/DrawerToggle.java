package com.zenlavik;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.a.a;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer callbacks: a(view) marks the drawer as learned and starts the menu refresh, and b(view)
 * stops it.
 */
class DrawerToggle extends a
{

    final SideMenuFragment fragment;

    DrawerToggle(SideMenuFragment sidemenufragment, Activity activity, DrawerLayout drawerlayout, int i, int j, int k)
    {
        super(activity, drawerlayout, i, j, k);
        fragment = sidemenufragment;
    }

    @Override
    public void a(View view)
    {
        super.a(view);
        if(!fragment.f())
            return;
        // The preference is written only once, the first time a(view) runs.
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
    public void b(View view)
    {
        super.b(view);
        if(!fragment.f())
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
