/*
 * Opens the side drawer if it is closed, then expands the first menu group whose MenuItem type
 * equals the stored index. If no group matches, the drawer stays open with nothing expanded.
 */
package com.zenlavik;

class ExpandGroupRunnable implements Runnable
{
    final SideMenuFragment fragment;

    /**
     * Compared with group MenuItem types, not with list positions.
     */
    final int index;

    ExpandGroupRunnable(SideMenuFragment sidemenufragment, int i)
    {
        super();
        fragment = sidemenufragment;
        index = i;
    }

    @Override
    public void run()
    {
        if(!fragment.isAdded())
            return;
        if(!fragment.drawerLayout.isDrawerOpen(fragment.drawerContent))
            fragment.drawerLayout.openDrawer(fragment.drawerContent);
        int i = 0;
        do
        {
            if(i >= fragment.groupItems.size())
                return;
            if(((MenuItem)fragment.groupItems.get(i)).type == index)
            {
                fragment.menuList.expandGroup(i, true);
                return;
            }
            i++;
        } while(true);
    }
}
