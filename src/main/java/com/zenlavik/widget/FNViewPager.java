/*
 * Gates both touch entry points of a ViewPager on one flag. With the flag cleared, the pager
 * neither steals a drag from its children nor pages by itself.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose paging by swipe can be switched off. */
public class FNViewPager extends ViewPager {
	private boolean canSelect = true;

	public FNViewPager(Context context) {
		super(context);
	}

	public FNViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false stops swiping between pages; setCurrentItem still works. */
	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false lets child views keep the gesture instead of the pager taking it over.
		return canSelect && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canSelect && super.onTouchEvent(event);
	}
}
