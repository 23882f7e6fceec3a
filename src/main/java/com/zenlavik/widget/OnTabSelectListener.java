/*
 * Callback for a tab click, given the tab's view and its index in the layout.
 */
package com.zenlavik.widget;

import android.view.View;

public interface OnTabSelectListener
{

    public abstract void onTabSelected(View view, int i);
}
