/*
 * Tab selection listener whose callback does nothing, so selecting a tab has no effect.
 */
package com.zenlavik.widget;

import android.view.View;

class EmptyTabListener
    implements OnTabSelectListener
{

    EmptyTabListener(FNTabLayout fntablayout)
    {
        host = fntablayout;
    }

    @Override
    public void onTabSelected(View view, int i)
    {
    }

    final FNTabLayout host;
}
