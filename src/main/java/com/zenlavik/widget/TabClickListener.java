/*
 * Finds the clicked view's index among the host's first tabCount click views and passes each match
 * to the host's tab listener.
 */
package com.zenlavik.widget;

import android.view.View;

class TabClickListener
    implements View.OnClickListener
{

    TabClickListener(FNTabLayout fntablayout)
    {
        host = fntablayout;
    }

    @Override
    public void onClick(View view)
    {
        for (int i = 0; i < host.tabCount; i++)
            if (view.equals(host.tabClickViews[i]))
                host.tabListener.onTabSelected(view, i);

    }

    final FNTabLayout host;
}
