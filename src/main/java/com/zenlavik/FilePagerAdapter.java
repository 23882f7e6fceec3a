/*
 * Pager adapter backed directly by FileListFragment's fileList, with no copy, so getItem and
 * getCount always follow that list. POSITION_NONE and the fileMode-based id together make the
 * pager drop and rebuild its pages after fileList is replaced.
 */
package com.zenlavik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

/** Serves FileListFragment's tab pages to its pager. */
class FilePagerAdapter extends FragmentPagerAdapter {
	final FileListFragment owner;

	FilePagerAdapter(FileListFragment owner, FragmentManager fm) {
		super(fm);
		this.owner = owner;
	}

	@Override
	public Fragment getItem(int position) {
		return owner.fileList.get(position);
	}

	@Override
	public int getCount() {
		return owner.fileList.size();
	}

	/** setFileMode replaces the pages, so none is kept at its position. */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/** The id changes with the file mode, so a new page is not mistaken for the old one under the same tag. */
	@Override
	public long getItemId(int position) {
		// Example: fileMode 0 gives ids 0 to 2 and fileMode 1 gives ids 3 to 5 for positions 0 to
		// 2. With more than three pages, ids of neighbouring modes would overlap.
		return owner.fileMode * 3 + position;
	}
}
