package com.zenlavik;

import android.support.v4.h.dq;

class PageChangeListener2 implements dq {
	final PreviewFragment preview;

	PageChangeListener2(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void a(int position) {
		// Passes the page position to selectPage, keeping the list and action bar in step.
		preview.selectPage(position);
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void b(int state) {
	}
}
