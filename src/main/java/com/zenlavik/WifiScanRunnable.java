package com.zenlavik;

class WifiScanRunnable implements Runnable {

    final SideMenuFragment fragment;

    WifiScanRunnable(SideMenuFragment sidemenufragment)
    {
        super();
        fragment = sidemenufragment;
    }

    @Override
    public void run()
    {
        // Closes the drawer only if the fragment is added and the layout exists.
        if(fragment.isAdded() && fragment.drawerLayout != null)
            fragment.drawerLayout.closeDrawer(fragment.drawerContent);
    }
}
