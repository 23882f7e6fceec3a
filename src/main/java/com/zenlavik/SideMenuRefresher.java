package com.zenlavik;

/**
 * Runnable that only calls drawerToggle.syncState() when it runs.
 */
class SideMenuRefresher implements Runnable {

    final SideMenuFragment fragment;

    SideMenuRefresher(SideMenuFragment sidemenufragment)
    {
        super();
        fragment = sidemenufragment;
    }

    @Override
    public void run()
    {
        fragment.drawerToggle.syncState();
    }
}
