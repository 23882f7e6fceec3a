/*
 * Moves the host's ViewPager to the clicked item, using the list position directly as the page
 * index into host.items.
 */
package com.zenlavik;

import android.view.View;
import android.widget.AdapterView;

class PageClickListener implements AdapterView.OnItemClickListener {
    
    final PreviewFragment owner;

    PageClickListener(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        owner.viewPager.setCurrentItem(position);
    }
}
