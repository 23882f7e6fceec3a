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
        // Calls drawerLayout.i(drawerContent) only if f() holds and the layout exists.
        if(fragment.f() && fragment.drawerLayout != null)
            fragment.drawerLayout.i(fragment.drawerContent);
    }
}
